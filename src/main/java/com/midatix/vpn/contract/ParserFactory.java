/*
 * Abstract factory that returns a Parser chosen by an integer file type.
 */
package com.midatix.vpn.contract;

public abstract class ParserFactory {
    public abstract Parser createNewParser(int fileType);
}
