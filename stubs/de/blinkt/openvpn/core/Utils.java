// Small stand-in for the OpenVPN for Android library's Utils class.
package de.blinkt.openvpn.core;

public class Utils {
    public enum FileType {
        PKCS12, CLIENT_CERTIFICATE, CA_CERTIFICATE, KEYFILE, TLS_AUTH_FILE, USERPW_FILE, CRL_FILE
    }
}
