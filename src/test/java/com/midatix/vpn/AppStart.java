/*
 * Runs the launch path under Robolectric: it resets singletons, serves the VPN service binding,
 * starts SplashActivity, lets three seconds of main-looper time pass so the splash hands over,
 * then builds the MainActivity it started and prints and checks the server name and connect button
 * text.
 */
package com.midatix.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.midatix.vpn.activity.MainActivity;
import com.midatix.vpn.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the app from its launcher activity and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.newProcess();
        Host.vpnService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no Play Store installed, these are the three seconds after which the splash opens
        // MainActivity when billing does not answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = Host.next(MainActivity.class);
        TextView name = main.findViewById(R.id.vpn_name);
        // The server name is filled in asynchronously, so it is polled rather than read at once.
        Host.waitFor(() -> name.getText().length() > 0);
        String button = ((TextView) main.findViewById(R.id.vpn_connect_button)).getText().toString();
        System.out.println("Main screen: server \"" + name.getText() + "\", button \"" + button + "\"");
        assertEquals("Hyper Speed", name.getText().toString());
        assertEquals("Connect", button);
    }
}
