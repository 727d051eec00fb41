/*
 * Drives MainActivity under Robolectric against a real OpenVPNService object, with a loopback
 * ServerSocket playing the server. The tests cover connecting, the disconnect confirmation panel,
 * instant disconnect for VIPs, falling back from a stored line that is no longer offered, and the
 * rate and upgrade dialogs. setUp resets singletons and registers the service binding before each
 * test; open builds the activity as if after the splash and idles the main looper so posted work
 * runs.
 */
package com.midatix.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatix.vpn.Host;
import com.midatix.vpn.R;
import com.midatix.vpn.bean.Vip;
import com.midatix.vpn.bean.VpnConfig;
import com.midatix.vpn.utils.Utils;
import com.midatix.vpn.utils.VpnConfigParser;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric does not run services on its own, so connectTo passes the app's start intent to
     * onStartCommand by hand.
     */
    private OpenVPNService service;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        service = Host.vpnService();
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("splash", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String button() {
        return ((TextView) main.findViewById(R.id.vpn_connect_button)).getText().toString();
    }

    // picks a line on this machine and taps Connect
    private void connectTo(int port) throws Exception {
        // Waits for the profile imported at application start to get a UUID, which connecting
        // depends on.
        Host.waitFor(() -> ProfileManager.getInstance(app()).getProfileUUID(app()) != null);
        VpnConfig line = new VpnConfig();
        line.linename = "Hyper Speed";
        // The loopback address and the port of the ServerSocket each test opens.
        line.host = InetAddress.getLoopbackAddress().getHostAddress();
        line.port = String.valueOf(port);
        line.icon = "us.png";
        // Saved as the current line before open, so MainActivity starts with it.
        Utils.saveCurUsingVpnConfig(line);
        open();
        main.findViewById(R.id.vpn_connect_button).performClick();
        // the user grants the VPN permission
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Passes the start the app asked for to the service by hand.
        service.onStartCommand(Host.startedService(), 0, 1);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void connectsToTheChosenServerAndDisconnectsFromThePanel() throws Exception {
        // Port 0 lets the system pick a free port, with a backlog of 1, bound to loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            connectTo(server.getLocalPort());
            assertEquals("Connecting", button());
            Host.waitFor(() -> button().equals("Disconnect"));
            ImageView state = main.findViewById(R.id.vpn_connect_state);
            assertEquals(R.drawable.connected, shadowOf(state.getDrawable()).getCreatedFromResId());

            // On a connected line, a tap opens the panel with disconnect and cancel; cancel closes
            // it and leaves the VPN connected.
            main.findViewById(R.id.vpn_connect_button).performClick();
            assertNotNull(main.findViewById(R.id.disconnect));
            main.findViewById(R.id.cancel).performClick();
            assertNull(main.findViewById(R.id.cancel));
            assertEquals("Disconnect", button());

            main.findViewById(R.id.vpn_connect_button).performClick();
            main.findViewById(R.id.disconnect).performClick();
            assertEquals("Connect", button());
        }
    }

    @Test
    public void vipDisconnectStopsAtOnce() throws Exception {
        // With monthly VIP renewing set, the tap disconnects at once with no panel.
        Vip.getInstance().setAutoMonthlyRenewing(true);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            connectTo(server.getLocalPort());
            Host.waitFor(() -> button().equals("Disconnect"));
            main.findViewById(R.id.vpn_connect_button).performClick();
            assertNull(main.findViewById(R.id.disconnect));
            assertEquals("Connect", button());
        }
    }

    @Test
    public void storedLineNoLongerOfferedGivesWayToTheFirstFreeLine() throws Exception {
        // A stored line with no host that the offered list does not contain; the screen should
        // fall back to Hyper Speed and store it instead.
        VpnConfig gone = new VpnConfig();
        gone.linename = "Gone";
        gone.icon = "us.png";
        Utils.saveCurUsingVpnConfig(gone);
        open();
        Host.waitFor(() -> ((TextView) main.findViewById(R.id.vpn_name)).getText().toString().equals("Hyper Speed"));
        assertEquals("Hyper Speed", Utils.getCurUsingVpnConfig().linename);
    }

    private Dialog dialogAfter(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    // the rate prompt was first asked for two days ago
    private Dialog ratePrompt(String flag) {
        // expireTime in the "hyperVpn" preferences is set to now minus 172,800,000 ms, which is
        // two days.
        app().getSharedPreferences("hyperVpn", 0).edit()
                .putLong("expireTime", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        // An empty flag means the prompt was never answered, "like" suppresses it, and "none" is
        // what No stores. Ten seconds of looper time leave room for the prompt to appear.
        Utils.setExpireflag(app(), flag);
        open();
        return dialogAfter(Duration.ofSeconds(10));
    }

    @Test
    public void ratePromptAfterItsDay() {
        Dialog rate = ratePrompt("");
        assertEquals("Do you like VPN Hotspot ?", message(rate));
        rate.findViewById(R.id.dialog_positive).performClick();
        // Yes on the first dialog opens a star dialog, whose positive button stores "like" and
        // tries to open the store; there is none, hence the toast.
        Dialog stars = ShadowDialog.getLatestDialog();
        assertFalse(rate.isShowing());
        assertTrue(stars.isShowing());
        stars.findViewById(R.id.dialog_positive).performClick();
        assertEquals("like", Utils.getExpireflag(main));
        assertEquals("Your system is not installed 'App Store' app.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratePromptNoIsRemembered() {
        ratePrompt("").findViewById(R.id.dialog_negative).performClick();
        assertEquals("none", Utils.getExpireflag(main));
    }

    @Test
    public void noRatePromptOnceLiked() {
        // ratePrompt returns the latest dialog shown, so null means none appeared at all.
        assertNull(ratePrompt("like"));
    }

    private Dialog upgradePrompt() throws Exception {
        open();
        Host.waitFor(() -> ((TextView) main.findViewById(R.id.vpn_name)).getText().length() > 0);
        // Parsed config with version 10.0, above the V9.0 the About screen shows, and one line in
        // each list; the upgrade dialog should appear within five seconds.
        VpnConfigParser.getInstance().onParser("{\"lines\":[" + LINE + "],\"vip\":[" + LINE + "],\"version\":\"10.0\"}");
        Dialog upgrade = dialogAfter(Duration.ofSeconds(5));
        assertEquals("New Version Available, Upgrade ?", message(upgrade));
        return upgrade;
    }

    @Test
    public void upgradePromptNoWaitsADay() throws Exception {
        upgradePrompt().findViewById(R.id.dialog_negative).performClick();
        // No puts the upgrade off, so it is no longer due; Yes leaves it due.
        assertFalse(Utils.isUpgradeDue());
    }

    @Test
    public void upgradePromptYesOpensTheStore() throws Exception {
        upgradePrompt().findViewById(R.id.dialog_positive).performClick();
        assertEquals("Not found App Store.", ShadowToast.getTextOfLatestToast());
        assertTrue(Utils.isUpgradeDue());
    }

    /**
     * One minimal line, used as both the free and the VIP entry.
     */
    static final String LINE = "{\"linename\":\"A\",\"host\":\"a.example\",\"password\":\"p\",\"port\":\"1\",\"icon\":\"us.png\"}";
}
