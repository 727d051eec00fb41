/*
 * Walks the About screen from MainActivity's title bar. The left layout opens AboutActivity
 * showing V9.0; privacy starts an http view intent; feedback starts a chooser wrapping
 * ACTION_SENDTO; support shows a toast because no store is installed; and about opens
 * AboutDetailActivity with the same version.
 */
package com.midatix.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.midatix.vpn.Host;
import com.midatix.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void aboutScreenFromTheMainTitleBar() throws Exception {
        Host.newProcess();
        Host.vpnService();
        // The "splash" extra is the one SplashActivity passes, so MainActivity is built as it
        // would be after the splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("splash", true)).setup().get();
        main.findViewById(R.id.left_layout).performClick();
        AboutActivity about = Host.next(AboutActivity.class);
        assertEquals("V9.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.privacy).performClick();
        // Each getNextStartedActivity call takes the intent out of the queue, so the next check
        // sees only the following click.
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http", browser.getData().getScheme());

        about.findViewById(R.id.feedback).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        about.findViewById(R.id.support).performClick();
        // Host.playStore is not called here, so no store is installed.
        assertEquals("Not found App Store.", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.about).performClick();
        AboutDetailActivity detail = Host.next(AboutDetailActivity.class);
        assertEquals("V9.0", ((TextView) detail.findViewById(R.id.version)).getText().toString());
    }
}
