// Small stand-in for the OpenVPN for Android library's OpenVPNService class.
// The tunnel is a device and is not rebuilt here: the service only opens a TCP
// socket to the server and reports the states through VpnStatus.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OpenVPNService extends VpnService implements OpenVPNManagement {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE";

    private final IBinder binder = new LocalBinder();
    private Socket socket;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    public OpenVPNManagement getManagement() {
        return this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as after a restart by the system, throws here; the library's service
        // instead falls back to the last connected profile.
        VpnProfile profile = (VpnProfile) intent.getSerializableExtra(EXTRA_PROFILE);
        Connection conn = profile.mConnections[0];
        VpnStatus.updateStateString("CONNECTING", "", 0,
                VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        Socket s = new Socket();
        synchronized (this) {
            closeSocket();
            socket = s;
        }
        new Thread(() -> connect(s, conn.mServerName, conn.mServerPort)).start();
        return START_NOT_STICKY;
    }

    private void connect(Socket s, String host, String port) {
        try {
            s.connect(new InetSocketAddress(host, Integer.parseInt(port)), 10000);
            VpnStatus.updateStateString("CONNECTED", "", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        } catch (IOException | IllegalArgumentException e) {
            VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    @Override
    public boolean stopVPN(boolean replaceConnection) {
        closeSocket();
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }

    @Override
    public void onDestroy() {
        closeSocket();
        super.onDestroy();
    }
}
