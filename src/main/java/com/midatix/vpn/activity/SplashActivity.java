/*
 * Shows a full-screen splash screen, starts loading the VPN configuration, and reads Google Play
 * purchases before opening MainActivity. When the locale's language ends in "zh", a dialog is
 * shown whose OK button finishes the activity, and billing setup and the timer are skipped.
 * Otherwise billing setup starts and a 3000 ms runnable is posted as a fallback. The inventory
 * callback cancels that runnable, copies monthly and yearly purchase data into the Vip singleton,
 * then calls gotoMain. Config loading in onResume is independent: cached lines are parsed
 * directly, otherwise the presenter fetches them and calls back onLoad.
 */
package com.midatix.vpn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.midatix.vpn.R;
import com.midatix.vpn.app.FlashVpnApplication;
import com.midatix.vpn.bean.Vip;
import com.midatix.vpn.contract.LoadVpnConfigContract;
import com.midatix.vpn.presenter.LoadVpnConfigPresenterImpl;
import com.midatix.vpn.utils.GooglePayManager;
import com.midatix.vpn.utils.Log;
import com.midatix.vpn.utils.Utils;
import com.midatix.vpn.utils.billing.IabResult;
import com.midatix.vpn.utils.billing.Inventory;
import com.midatix.vpn.utils.billing.Purchase;

import java.util.Locale;

import org.json.JSONException;

public class SplashActivity extends Activity implements LoadVpnConfigContract.View,
        GooglePayManager.QueryInventoryObserver {
    private Handler handler = new Handler();
    /**
     * Fallback navigation that fires if onQueryInventoryFinished has not removed it first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("hyperVpn", "runnable gotomain.");
            gotoMain();
        }
    };

    private GooglePayManager googlePayManager;

    private static final int LOADING_TIMEOUT = 256;

    private LoadVpnConfigContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean isZh = isZh();
        // Under the "zh" check the dialog only offers finish(), while the layout is still set
        // below and billing is never started.
        if (isZh) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Sorry!!");
            dialog.setMessage("Not support your region");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            dialog.show();
        }
        setContentView(R.layout.splash_layout);
        // Registers with the application's activity stack; onDestroy pops it.
        FlashVpnApplication.getInstance().push(this);

        googlePayManager = new GooglePayManager(this);
        googlePayManager.setQueryInventoryObserver(this);
        if (!isZh) {
            googlePayManager.startSetup();
            // Bounds the splash to 3 seconds when the billing query is slow or never answers.
            handler.postDelayed(runnable, 3000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new presenter is built on every resume, so returning to this screen triggers a fresh
        // cache check or load.
        presenter = new LoadVpnConfigPresenterImpl(this);
        if (presenter != null) {
            // Cached config lines skip the network and go straight to parsing, the same path a
            // completed load takes.
            if (Utils.getVpnConfigLinesFromCache() != null) {
                onLoad();
            } else {
                presenter.load("https://server.example/android.json", true);
            }
        }
    }

    @Override
    public void onLoad() {
        Utils.parserJsonline();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending fallback from starting MainActivity after this activity is gone.
        handler.removeCallbacks(runnable);
        FlashVpnApplication.getInstance().pop(this);
        // Safe to repeat after gotoMain, because releaseGooglePlayM nulls the manager.
        releaseGooglePlayM();
        super.onDestroy();
    }

    @Override
    public void showLoading(boolean pullToRefresh) {

    }

    @Override
    public void showErrorMessage() {

    }

    /**
     * Compares only the language part of the locale. For example, "zh" gives true, and "en" gives
     * false.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    private void gotoMain() {
        // Billing is released before leaving, which also detaches this activity as inventory
        // observer.
        releaseGooglePlayM();
        Intent intent = new Intent(this, MainActivity.class);
        // The "splash" extra tells MainActivity it was launched from here.
        intent.putExtra("splash", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onQueryInventoryFinished(IabResult result,
                                         Inventory inventory) {
        // Once the inventory answer arrives, the timer must not also navigate, so it is cancelled
        // and dropped.
        handler.removeCallbacks(runnable);
        runnable = null;
        Log.i("hyperVpn", "onQueryInventoryFinished...");
        // A failed query, or a missing result or inventory, still proceeds to the main screen
        // without touching Vip.
        if (result != null && result.isFailure()) {
            gotoMain();
        } else if (result == null || inventory == null) {
            gotoMain();
        } else {
            Vip vip = Vip.getInstance();
            // Each SKU is parsed in its own try block, so malformed JSON in the monthly purchase
            // does not stop the yearly one from being recorded.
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
            gotoMain();
        }
    }

    /**
     * Disposes the manager, clears its observer and nulls the field, so later calls such as the
     * one in onDestroy do nothing.
     */
    private void releaseGooglePlayM() {
        if (googlePayManager != null) {
            googlePayManager.dispose();
            googlePayManager.setQueryInventoryObserver(null);
            googlePayManager = null;
        }
    }
}
