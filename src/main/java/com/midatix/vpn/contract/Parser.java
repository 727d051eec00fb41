/*
 * Declares a parser that takes a content string and returns a boolean result.
 */
package com.midatix.vpn.contract;

public interface Parser {
    boolean onParser(String content);
}
