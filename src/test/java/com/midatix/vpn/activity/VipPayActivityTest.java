/*
 * Drives VipPayActivity under Robolectric against several billing-service answers and checks the
 * toast it shows, whether a purchase screen is started for a result, and the VIP flag read through
 * Utils. open() builds the activity and then waits for the loading dialog shown during setup to
 * close, so each test begins after the startup purchase query has ended. The last two tests set
 * the Vip singleton's purchase times and renewal flags directly, then check that a status set
 * before MainActivity is destroyed is still read after Host.newProcess().
 */
package com.midatix.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.UnpaidBillingService;
import com.midatix.vpn.Host;
import com.midatix.vpn.R;
import com.midatix.vpn.bean.Vip;
import com.midatix.vpn.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipPayActivityTest {
    /**
     * One day in milliseconds. The L keeps the arithmetic long: 31 * DAY is 2,678,400,000, which
     * is beyond the int maximum of 2,147,483,647.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    private static VipPayActivity open() throws Exception {
        VipPayActivity pay = Robolectric.buildActivity(VipPayActivity.class).setup().get();
        // The latest dialog right after setup must be the one the activity opened while starting;
        // if none was shown it is null and the wait below throws.
        Dialog loading = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !loading.isShowing());
        return pay;
    }

    /**
     * Host.playStore is never called here, so a buy click only produces this toast.
     */
    @Test
    public void withoutThePlayStorePurchasesAreNotSupported() throws Exception {
        VipPayActivity pay = open();
        pay.findViewById(R.id.monthly_fee).performClick();
        assertEquals("Not support Google service.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * UnpaidBillingService answers every buy with RESPONSE_CODE 4, so neither button may start a
     * purchase screen. Restore then gets an empty owned list, which still counts as complete but
     * leaves VIP off.
     */
    @Test
    public void unpaidPlayStoreRefusesTheBuyAndRestores() throws Exception {
        Host.playStore(new UnpaidBillingService());
        VipPayActivity pay = open();
        pay.findViewById(R.id.monthly_fee).performClick();
        pay.findViewById(R.id.yearly_fee).performClick();
        assertNull(shadowOf(pay).getNextStartedActivityForResult());
        assertFalse(Utils.isVip());

        pay.findViewById(R.id.restore_fee).performClick();
        // Restore opens its own loading dialog, and it must already be showing before the wait for
        // it to close.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Host.waitFor(() -> !loading.isShowing());
        assertEquals("Restored purchase complete.", ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.isVip());
    }

    /**
     * A non-zero RESPONSE_CODE from getPurchases must end the restore with no toast. Because
     * open() runs the same failing query, assertNull also shows that startup produced no toast.
     */
    @Test
    public void failedRestoreIsNotReportedComplete() throws Exception {
        Host.playStore(new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle refused = new Bundle();
                refused.putInt("RESPONSE_CODE", 6); // error
                return refused;
            }
        });
        VipPayActivity pay = open();
        pay.findViewById(R.id.restore_fee).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !loading.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * An owned item with productId yigeyue is returned with a signature that must fail
     * verification. The query in open() has to reject it, so no monthly token is stored and VIP
     * stays off.
     */
    @Test
    public void ownedPurchaseWhoseSignatureFailsIsNotOwned() throws Exception {
        Host.playStore(new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
                owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"yigeyue\","
                        + "\"purchaseTime\":1,\"purchaseToken\":\"token\",\"autoRenewing\":true}");
                owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("c2lnbmVk");
                return owned;
            }
        });
        open();
        assertEquals("", Vip.getInstance().purchaseMonthlyToken);
        assertFalse(Utils.isVip());
    }

    @Test
    public void vipStatusRules() {
        Vip vip = Vip.getInstance();
        long now = System.currentTimeMillis();
        // Bought 8.5 days ago with auto-renew on counts as VIP.
        vip.setPurchaseMonthlyTime(now - 8 * DAY - DAY / 2);
        vip.setAutoMonthlyRenewing(true);
        assertTrue(vip.isVip());
        // renewal cancelled after the trial week: VIP until the month ends
        vip.setAutoMonthlyRenewing(false);
        // At 9.5 days with renewal off, the purchase is still within its month.
        vip.setPurchaseMonthlyTime(now - 9 * DAY - DAY / 2);
        assertTrue(vip.isVip());
        // At 31 days with renewal off the month is over, and VIP ends.
        vip.setPurchaseMonthlyTime(now - 31 * DAY);
        assertFalse(vip.isVip());
        // The monthly purchase stays expired, so VIP here comes from the yearly plan alone; either
        // plan is enough.
        vip.setPurchaseYearlyTime(now - 100 * DAY);
        vip.setAutoYearlyRenewing(true);
        assertTrue(vip.isVip());
    }

    @Test
    public void vipStatusSavedWhenMainClosesIsReadInANewProcess() throws Exception {
        Host.vpnService();
        Vip.getInstance().setAutoYearlyRenewing(true);
        // MainActivity is created with the splash extra and destroyed at once. Its teardown must
        // persist the yearly renewal flag so that Utils.isVip() is true after the next
        // Host.newProcess().
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("splash", true)).setup().destroy();
        Host.newProcess();
        assertTrue(Utils.isVip());
    }
}
