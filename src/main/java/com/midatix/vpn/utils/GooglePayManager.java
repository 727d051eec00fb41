package com.midatix.vpn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.midatix.vpn.utils.billing.IabHelper;
import com.midatix.vpn.utils.billing.IabResult;
import com.midatix.vpn.utils.billing.Inventory;
import com.midatix.vpn.utils.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps IabHelper for subscription purchases. startSetup must run before launchPurchaseFlow, and
 * dispose ends use of the helper.
 */
public class GooglePayManager {
    private final static String TAG = "GooglePayManager";
    private Context context;
    // The helper object
    private IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    private List<String> skuList = new ArrayList<String>();

    // Developer payload sent with the purchase flow currently in progress
    private String pendingPayload = null;

    public interface PurchaseCompletedListener {
        void onPurchaseCompleted(IabResult result, Purchase purchase);
    }

    private PurchaseCompletedListener purchaseCompletedListener = null;

    public interface QueryInventoryObserver {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private QueryInventoryObserver queryInventoryObserver = null;

    public GooglePayManager(Context context) {
        this.context = context;
    }

    public void startSetup() {
        // App-specific public key from the Google Play developer console
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
                .trim();

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");

        // Without Play services the observer is called synchronously with (null, null), so set it
        // before calling startSetup.
        if (!Utils.isGooglePlayServiceAvailable(context)) {
            if (queryInventoryObserver != null) {
                queryInventoryObserver.onQueryInventoryFinished(null, null);
            }
        } else {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    // A failed setup notifies no observer.
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d(TAG, "Problem setting up in-app billing: " + result);
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Inventory is queried only if no other async helper operation is running.
                    // Otherwise setup ends without a query.
                    if (!mHelper.isAsyncInProgress() && result.isSuccess()) {
                        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                        Log.d(TAG, "Setup successful. Querying inventory.");
                        // These are the same SKU strings the purchase callback matches. dispose
                        // clears the list so a later setup does not add them twice.
                        skuList.add("yigeyue");
                        skuList.add("nianfei");
                        mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
                    }
                }
            });
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Failure and success both pass the result and inventory on to the observer. A null
        // inventory returns early without notifying it.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null || inventory == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);

                if (queryInventoryObserver != null) {
                    queryInventoryObserver.onQueryInventoryFinished(result, inventory);
                }
                return;
            } else {
                Log.d(TAG, "Query inventory was successful.");
                if (queryInventoryObserver != null) {
                    queryInventoryObserver.onQueryInventoryFinished(result, inventory);
                }
            }

            Log.d(TAG, "Query inventory finished.");
        }
    };

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        // A purchase is accepted only if its payload equals the one sent by the latest
        // launchPurchaseFlow call and ends with "_" plus its SKU. Launching "nianfei" at timestamp
        // 123 sends "123_nianfei", which a purchase with SKU "nianfei" passes.
        if (p == null) {
            return false;
        }
        String payload = p.getDeveloperPayload();
        String expected = pendingPayload;
        if (payload == null || expected == null || !payload.equals(expected)) {
            return false;
        }
        String sku = p.getSku();
        return sku != null && payload.endsWith("_" + sku);
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Failed or unverified purchases return without calling purchaseCompletedListener.
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }
            Log.d(TAG, "Purchase successful.");

            // getSku is non-null here, because verifyDeveloperPayload rejected a null SKU.
            if (purchase.getSku().equals("yigeyue")) {
                Log.d(TAG, "Infinite monthly vip subscription purchased.");
                Log.d(TAG, "Thank you for subscribing to infinite monthly vip !");
            } else if (purchase.getSku().equals("nianfei")) {
                Log.d(TAG, "Infinite yearly vip subscription purchased.");
                Log.d(TAG, "Thank you for subscribing to infinite yearly vip !");
            }

            if (purchaseCompletedListener != null) {
                purchaseCompletedListener.onPurchaseCompleted(result, purchase);
            }
        }
    };

    public void launchPurchaseFlow(String productID, Activity activity, PurchaseCompletedListener purchaseCompletedListener) {
        if (mHelper == null || !mHelper.subscriptionsSupported()) {
            Log.d(TAG, "Subscriptions not supported on your device yet. Sorry!");
            return;
        }

        // Each launch replaces the listener and the pending payload, so only the latest flow's
        // purchase passes verification.
        this.purchaseCompletedListener = purchaseCompletedListener;

        String payload = Long.toString(Utils.getTimeStamp()) + "_" + productID;
        pendingPayload = payload;
        Log.d(TAG, "Launching purchase flow for infinite yearly vip subscription.");
        // RC_REQUEST identifies this flow when its result comes back through handleActivityResult.
        // "subs" is the subscription item type.
        mHelper.launchPurchaseFlow(activity, productID, "subs", RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Returns false when no helper exists, so the caller handles the result itself.
        if (mHelper == null) {
            return false;
        }

        // Pass on the activity result to the helper for handling
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void dispose() {
        Log.d(TAG, "Destroying helper.");
        // The pending callbacks check for a null mHelper to quit after disposal.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
            skuList.clear();
        }
    }

    public void setQueryInventoryObserver(QueryInventoryObserver queryInventoryObserver) {
        this.queryInventoryObserver = queryInventoryObserver;
    }
}
