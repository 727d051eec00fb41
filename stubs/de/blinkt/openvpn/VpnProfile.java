// Small stand-in for the OpenVPN for Android library's VpnProfile class.
package de.blinkt.openvpn;

import de.blinkt.openvpn.core.Connection;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    public static final String INLINE_TAG = "[[INLINE]]";

    private final UUID mUuid = UUID.randomUUID();
    public String mName;
    public Connection[] mConnections = {new Connection()};
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;
    public String mPKCS12Filename;
    public String mCrlFilename;
    public String mUsername;
    public String mPassword;

    public static boolean isEmbedded(String data) {
        // Only the inline prefix counts here; the library also accepts its display-name prefix.
        return data != null && data.startsWith(INLINE_TAG);
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}
