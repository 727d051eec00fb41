/*
 * Reaches VpnListActivity the way a user does, through MainActivity's server row, and tests its
 * free and VIP tabs, its refresh button and back navigation. setUp waits until the main screen
 * shows a server name before clicking. It then takes the started list from Host.next and idles the
 * main looper, so the RecyclerView has bound its rows. The rows(), row() and tap() helpers all act
 * on that shared list field. row() only works for positions that are already bound, because
 * findViewHolderForAdapterPosition returns null for the others.
 */
package com.midatix.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatix.vpn.Host;
import com.midatix.vpn.R;
import com.midatix.vpn.utils.Utils;
import com.midatix.vpn.utils.VpnConfigParser;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VpnListActivityTest {
    private VpnListActivity list;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.vpnService();
        // the main screen's server row opens the list
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("splash", true)).setup().get();
        // This waits until the server row shows a name, so the click below acts on a main screen
        // whose line is already filled in.
        Host.waitFor(() -> ((TextView) main.findViewById(R.id.vpn_name)).getText().length() > 0);
        main.findViewById(R.id.lines).performClick();
        // Opening the list finishes the main screen. That is why the free-pick test later takes a
        // new MainActivity from Host.next.
        assertTrue(main.isFinishing());
        list = Host.next(VpnListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView rows() {
        return list.findViewById(R.id.vpn_list);
    }

    private View row(int position) {
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sends a raw down and up touch at (0,0) instead of calling performClick, so views that react
     * to touch events receive them. It then idles the main looper so the result is applied before
     * any assertion.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freePickIsSavedAndMainReconnectsToIt() throws Exception {
        // Seven free lines are loaded, and the first is marked as selected. The wait for a stored
        // profile UUID makes sure a profile exists before row 1 is picked.
        assertEquals(7, rows().getAdapter().getItemCount());
        assertEquals("Hyper Speed", ((TextView) row(0).findViewById(R.id.vpn_name)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.vpn_selected).getVisibility());
        Host.waitFor(() -> ProfileManager.getInstance(list).getProfileUUID(list) != null);

        // Picking row 1 saves it as the current line and reopens MainActivity showing that line.
        row(1).performClick();
        assertEquals("United States", Utils.getCurUsingVpnConfig().linename);
        MainActivity main = Host.next(MainActivity.class);
        assertEquals("United States", ((TextView) main.findViewById(R.id.vpn_name)).getText().toString());
        // Answers the first activity MainActivity started for a result with -1, which is
        // Activity.RESULT_OK. The service it then starts must carry a profile that points at the
        // picked line's host.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, -1, null);
        VpnProfile profile = (VpnProfile) Host.startedService().getSerializableExtra(OpenVPNService.EXTRA_PROFILE);
        assertEquals("us.vpnhost.example", profile.mConnections[0].mServerName);
    }

    @Test
    public void vipTabListsVipLinesThatNonVipUsersMustBuy() {
        // On the VIP tab a non-VIP user's pick opens VipPayActivity, and the list stays open
        // behind it.
        tap(list.findViewById(R.id.tab_item1));
        assertEquals(14, rows().getAdapter().getItemCount());
        assertEquals("VIP - Hyper Speed", ((TextView) row(0).findViewById(R.id.vpn_name)).getText().toString());
        row(2).performClick();
        Host.next(VipPayActivity.class);
        assertFalse(list.isFinishing());
    }

    @Test
    public void refreshReloadsAndBackReturnsWithoutConnecting() throws Exception {
        ImageView refresh = list.findViewById(R.id.rightImage);
        // the list's own load has ended
        Host.waitFor(() -> shadowOf(refresh.getDrawable()).getCreatedFromResId() == R.drawable.ic_autorenew_white_24dp);
        // The free list is emptied first, so a count of 7 afterwards can only come from the
        // refresh.
        VpnConfigParser.getInstance().getFreeVpnList().clear();
        refresh.performClick();
        Host.waitFor(() -> rows().getAdapter().getItemCount() == 7);

        // Back must hand MainActivity the no_connect extra. The loop below drains every
        // started-for-result intent, so none of them can hide a code 70 request.
        list.onBackPressed();
        MainActivity main = Host.next(MainActivity.class);
        assertTrue(main.getIntent().getBooleanExtra("no_connect", false));
        // no VPN permission request (code 70): no connect
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(70, started.requestCode);
        }
    }
}
