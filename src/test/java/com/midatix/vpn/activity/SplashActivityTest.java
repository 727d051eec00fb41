/*
 * Checks SplashActivity's hand-over to MainActivity. When the Play Store's billing never answers,
 * it waits exactly three seconds; when a billing binder answers the inventory query, it opens
 * MainActivity as soon as the answer arrives, and the user is not VIP. On a zh-language device it
 * shows a region refusal dialog, never opens MainActivity, and finishes when OK is pressed.
 */
package com.midatix.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;
import com.midatix.vpn.Host;
import com.midatix.vpn.utils.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.vpnService();
    }

    private static Object nextStarted() {
        // peek leaves the intent queued, so Host.next can still take it.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void opensMainAfterThreeSecondsWhenBillingDoesNotAnswer() {
        Host.playStore(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // After 2900 ms nothing has started; after another 100 ms, 3000 in all, MainActivity has
        // started with the "splash" extra set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(Host.next(MainActivity.class).getIntent().getBooleanExtra("splash", false));
    }

    @Test
    public void opensMainWhenTheInventoryAnswers() throws Exception {
        // This binder serves the billing bind; the test expects the user not to be VIP afterwards.
        Host.playStore(new UnpaidBillingService());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The inventory query runs on a worker thread, so waitFor's sleeps are needed for its
        // answer to be posted.
        Host.waitFor(() -> nextStarted() != null);
        Host.next(MainActivity.class);
        assertFalse(Utils.isVip());
    }

    @Test
    @Config(qualifiers = "zh")
    public void refusesAChineseLanguageDevice() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not support your region", shadowOf(dialog).getMessage().toString());
        // Five seconds is past the three-second hand-over, and still nothing starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextStarted());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
