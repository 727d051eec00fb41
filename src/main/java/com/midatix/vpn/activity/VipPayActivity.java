/*
 * Runs the subscription screen for the SKUs "yigeyue" and "nianfei", plus a restore button, on top
 * of GooglePayManager. onCreate starts billing setup behind a progress dialog. The inventory query
 * result then dismisses the dialog and records any owned purchases into the Vip singleton. Clicks
 * are gated on Google Play services being available. Purchase buttons log an analytics event and
 * launch the purchase flow, whose result returns through onActivityResult to the manager and then
 * to onPurchaseCompleted. Restore reruns setup with isRestored set, and a failed inventory query
 * retries setup once.
 */
package com.midatix.vpn.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.midatix.vpn.R;
import com.midatix.vpn.app.BaseActivity;
import com.midatix.vpn.bean.Vip;
import com.midatix.vpn.utils.GooglePayManager;
import com.midatix.vpn.utils.Log;
import com.midatix.vpn.utils.Utils;
import com.midatix.vpn.utils.billing.IabResult;
import com.midatix.vpn.utils.billing.Inventory;
import com.midatix.vpn.utils.billing.Purchase;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;

public class VipPayActivity extends BaseActivity implements View.OnClickListener,
        GooglePayManager.PurchaseCompletedListener,
        GooglePayManager.QueryInventoryObserver {
    private static final String TAG = "VipPayActivity";
    private GooglePayManager googlePayManager = null;
    private ProgressDialog progressDialog = null;
    /**
     * Remaining setup retries after a failed inventory query; starting at 1 allows exactly one
     * retry.
     */
    private int reloadGooglePayCount = 1;
    private Button monthlyFee;
    private Button yearlyFee;
    private Button restoreFee;
    /**
     * Set by the restore button so the next successful inventory query shows a confirmation toast,
     * then cleared.
     */
    private boolean isRestored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionbar();
        getCustomActionbar().setParentActivity(this);
        googlePayManager = new GooglePayManager(this);
        googlePayManager.setQueryInventoryObserver(this);
        showLoading();
        // Setup result arrives in onQueryInventoryFinished, which dismisses the dialog shown just
        // above.
        googlePayManager.startSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initContentView() {
        monthlyFee = (Button) findViewById(R.id.monthly_fee);
        yearlyFee = (Button) findViewById(R.id.yearly_fee);
        restoreFee = (Button) findViewById(R.id.restore_fee);
        monthlyFee.setOnClickListener(this);
        yearlyFee.setOnClickListener(this);
        restoreFee.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_vip_pay;
    }

    /**
     * Any earlier dialog is dismissed first, so only one progress dialog is referenced and shown
     * at a time.
     */
    private void showLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void onMonthlyClick() {
        // The type and price values only label the analytics event; the purchase itself is
        // launched by SKU alone.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "yigeyue");
        map.put("price", "$1.99");
        MobclickAgent.onEvent(this, "monthly-purchase", map);
        googlePayManager.launchPurchaseFlow("yigeyue", this, this);
    }

    public void onYearlyClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "nianfei");
        map.put("price", "$10.99");
        MobclickAgent.onEvent(this, "yearly-purchase", map);
        googlePayManager.launchPurchaseFlow("nianfei", this, this);
    }

    /**
     * Restarts billing setup with this activity re-registered as observer; the resulting inventory
     * query refreshes Vip and, because isRestored is set, ends with a toast.
     */
    public void onRestorePurchaseClick() {
        showLoading();
        googlePayManager.setQueryInventoryObserver(this);
        googlePayManager.startSetup();
        isRestored = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (googlePayManager != null) {
            // The manager returns true when the result belongs to its purchase flow; anything else
            // goes to the superclass.
            boolean b_result = googlePayManager.handleActivityResult(requestCode, resultCode, data);
            if (!b_result) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("hyperVpn", "onDestroy...");
        if (progressDialog != null) {
            // Dismissing here avoids a dialog window outliving its activity.
            progressDialog.dismiss();
        }
        releaseGooglePlayM();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Without Google Play services, no billing action is attempted and the user only sees a
        // toast.
        if (!Utils.isGooglePlayServiceAvailable(this)) {
            Toast.makeText(this, "Not support Google service.", Toast.LENGTH_LONG).show();
        } else {
            switch (view.getId()) {
                case R.id.monthly_fee:
                    onMonthlyClick();
                    break;

                case R.id.yearly_fee:
                    onYearlyClick();
                    break;

                case R.id.restore_fee:
                    onRestorePurchaseClick();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onPurchaseCompleted(IabResult result, Purchase purchase) {
        // Only a successful result with a purchase counts; the SKU picks which counter in Vip is
        // increased, and any other SKU changes nothing.
        if (result.isSuccess() && purchase != null) {
            MobclickAgent.onEvent(this, purchase.getSku() + " completed");
            Vip vip = Vip.getInstance();
            if (purchase.getSku().equals("yigeyue")) {
                vip.increasePurchaseMonthlyCount();
            } else if (purchase.getSku().equals("nianfei")) {
                vip.increaseYearlyPurchaseCount();
            }
        }

        Log.i("hyperVpn", "onPurchaseCompleted...");
    }

    @Override
    public void onQueryInventoryFinished(IabResult result,
                                         Inventory inventory) {
        Log.i("hyperVpn", "VipPayActivity onQueryInventoryFinished....");
        // Traced cases: a null result and inventory dismiss the dialog; the first failure, with
        // reloadGooglePayCount at 1, disposes the manager, restarts setup and drops the count to
        // 0; a second failure only dismisses the dialog; a success dismisses it and records the
        // purchases.
        if (result == null && inventory == null) {
            progressDialog.dismiss();
        } else if (result.isFailure() && reloadGooglePayCount > 0) {
            googlePayManager.dispose();
            // The observer is set again before setup restarts, so the retry's answer comes back to
            // this method.
            googlePayManager.setQueryInventoryObserver(this);
            googlePayManager.startSetup();
            reloadGooglePayCount--;
        } else if (result.isFailure()) {
            progressDialog.dismiss();
        } else {
            progressDialog.dismiss();
            if(isRestored) {
                Toast.makeText(this, "Restored purchase complete.", Toast.LENGTH_SHORT).show();
                isRestored = false;
            }
            // Same extraction as on the splash screen: time, token and auto-renew flag are read
            // from each owned purchase's JSON into Vip.
            Vip vip = Vip.getInstance();
            Purchase monthlyPurchase = inventory
                    .getPurchase("yigeyue");
            if (monthlyPurchase != null) {
                try {
                    Log.i("hyperVpn", "monthlyPurchase: " + monthlyPurchase.toString());
                    vip.setPurchaseMonthlyTime(Utils.getPurchaseTime(monthlyPurchase
                            .getOriginalJson()));
                    vip.setPurchaseMonthlyToken(Utils.getpurchaseToken(monthlyPurchase
                            .getOriginalJson()));
                    vip.setAutoMonthlyRenewing(Utils.getAutoRenewing(monthlyPurchase
                            .getOriginalJson()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Purchase yearlyPurchase = inventory
                    .getPurchase("nianfei");
            if (yearlyPurchase != null) {
                try {
                    Log.i("hyperVpn", "yearlyPurchase: " + yearlyPurchase.toString());
                    vip.setPurchaseYearlyTime(Utils.getPurchaseTime(yearlyPurchase
                            .getOriginalJson()));
                    vip.setPurchaseYearlyToken(Utils.getpurchaseToken(yearlyPurchase
                            .getOriginalJson()));
                    vip.setAutoYearlyRenewing(Utils.getAutoRenewing(yearlyPurchase
                            .getOriginalJson()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            vip.isVip();
        }
    }

    /**
     * Disposes the manager, clears its observer and nulls the field, so repeated calls are no-ops.
     */
    private void releaseGooglePlayM() {
        if (googlePayManager != null) {
            googlePayManager.dispose();
            googlePayManager.setQueryInventoryObserver(null);
            googlePayManager = null;
        }
    }
}
