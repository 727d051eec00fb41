// Small stand-in for the OpenVPN for Android library's OpenVPNManagement interface.
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    enum pauseReason {
        noNetwork
    }

    boolean stopVPN(boolean replaceConnection);
}
