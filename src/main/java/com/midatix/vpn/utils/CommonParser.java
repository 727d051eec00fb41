/*
 * Maps a parser type code to a parser. Type 0 gives the shared VpnConfigParser singleton, and any
 * other code gives null, so callers must check the result.
 */
package com.midatix.vpn.utils;

import com.midatix.vpn.contract.Parser;
import com.midatix.vpn.contract.ParserFactory;

public class CommonParser extends ParserFactory {
    @Override
    public Parser createNewParser(int type) {
        Parser parser = null;
        switch (type) {
            // 解析器: 将服务器返回的线路配置文件解析成VpnList
            case 0:
                parser = VpnConfigParser.getInstance();
                break;
            default:
                break;
        }
        return parser;
    }
}
