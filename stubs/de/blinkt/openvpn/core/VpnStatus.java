// Small stand-in for the OpenVPN for Android library's VpnStatus class.
// The tunnel is a device and is not rebuilt here: this only keeps and broadcasts the state.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final String TAG = "OpenVPN";

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_NONETWORK,
        LEVEL_NOTCONNECTED,
        LEVEL_START,
        LEVEL_WAITING_FOR_USER_INPUT,
        UNKNOWN_LEVEL
    }

    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMsg = "";
    private static int lastResId = 0;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static synchronized void addStateListener(StateListener sl) {
        listeners.add(sl);
        sl.updateState(lastState, lastMsg, lastResId, lastLevel);
    }

    public static void removeStateListener(StateListener sl) {
        listeners.remove(sl);
    }

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        lastState = state;
        lastMsg = msg;
        lastResId = resid;
        lastLevel = level;
        for (StateListener sl : listeners) {
            sl.updateState(state, msg, resid, level);
        }
    }

    /**
     * The reason is ignored and every pause is reported as no network, whereas the library reports
     * screen-off and user pauses as paused states of their own.
     */
    public static void updateStatePause(OpenVPNManagement.pauseReason reason) {
        updateStateString("NONETWORK", "", 0, ConnectionStatus.LEVEL_NONETWORK);
    }

    public static synchronized boolean isVPNActive() {
        return lastLevel == ConnectionStatus.LEVEL_START
                || lastLevel == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
                || lastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static void logError(int resId) {
        Log.e(TAG, "Error, resource id " + resId);
    }

    public static void logException(String context, Exception e) {
        Log.e(TAG, context, e);
    }
}
