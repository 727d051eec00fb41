// Small stand-in for the OpenVPN for Android library's Connection class.
package de.blinkt.openvpn.core;

import java.io.Serializable;

public class Connection implements Serializable {
    /**
     * Null by default here. The library presets a placeholder host.
     */
    public String mServerName;
    public String mServerPort = "1194";
}
