/*
 * Talks to the Play Store billing service for subscriptions only. startSetup binds the service and
 * reports whether subscriptions are supported; queryInventoryAsync pages through owned purchases
 * on a worker thread and posts the result to the main thread; launchPurchaseFlow opens the buy
 * screen, whose result must be passed back through handleActivityResult. Purchase data is kept
 * only when Security.verifyPurchase accepts its signature against the public key given to the
 * constructor. Setup must have connected before the query or purchase calls, as they use the bound
 * service, and dispose unbinds it and drops any pending purchase listener.
 */
package com.midatix.vpn.utils.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.midatix.vpn.utils.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Google Play in-app billing (API 3) for subscriptions; only verified purchases are reported. */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    /**
     * Billing API response codes; these four are the ones this class produces or compares against.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * Set true by queryInventoryAsync and cleared on the main thread just before its listener
     * runs, so callers can check it before starting another query.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Null until onServiceConnected runs, and again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    // the purchase flow waiting for its activity result
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        // The key is passed unchanged to Security on every verification.
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The listener is called from onServiceConnected on each connection, or right away from
        // startSetup if the bind is refused.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // Starting from "unavailable" means a null binder is reported as response 3.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                if (mService != null) {
                    try {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS);
                    } catch (RemoteException e) {
                        response = BILLING_RESPONSE_RESULT_ERROR;
                    }
                }
                // Only response 0 counts as supported; a RemoteException maps to 6 and so to
                // false.
                mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSubscriptionsSupported ? "Setup successful." : "Billing unavailable."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The service intent names the Play Store package explicitly; Android 5 and later refuse
        // to bind implicit service intents.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Clearing the connection when bindService returns false means dispose will not try to
            // unbind it.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable."));
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        mAsyncInProgress = true;
        // Service and package name are captured on the calling thread, and the worker uses this
        // snapshot rather than the field.
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Inventory inv = new Inventory();
            int response;
            try {
                response = queryPurchases(service, packageName, inv);
            } catch (RemoteException | JSONException e) {
                Log.e(TAG, "Error refreshing inventory: " + e);
                response = BILLING_RESPONSE_RESULT_ERROR;
            }
            // the caller ignores a null inventory, so a failure comes with an empty one
            final Inventory answer = response == BILLING_RESPONSE_RESULT_OK ? inv : new Inventory();
            final IabResult result = new IabResult(response, "Inventory refresh finished.");
            // Posting to the main looper makes the flag reset and the listener run on the UI
            // thread.
            handler.post(() -> {
                mAsyncInProgress = false;
                listener.onQueryInventoryFinished(result, answer);
            });
        }).start();
    }

    /**
     * Each getPurchases call returns one page plus a continuation token, and the loop follows
     * tokens until one is empty. Example: a first page with two entries and token "t", then a
     * second with one entry and no token, gives three candidates, of which only those with a valid
     * signature are added. A non-zero code on any page is returned at once, and the caller then
     * reports an empty inventory.
     */
    private int queryPurchases(IInAppBillingService service, String packageName, Inventory inv)
            throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_SUBS, continueToken);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> dataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // The data and signature lists are parallel: index i of one belongs to index i of the
            // other.
            for (int i = 0; i < dataList.size(); i++) {
                if (Security.verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
                    // Inventory is keyed by sku, so a later purchase of the same sku replaces an
                    // earlier one.
                    inv.addPurchase(new Purchase(ITEM_TYPE_SUBS, dataList.get(i)));
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching purchase flow for " + sku);
        int response;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
                // Stored only once a buy intent exists, so handleActivityResult can match the
                // request code when the result arrives.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                mPurchasingItemType = itemType;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (SendIntentException | RemoteException e) {
            Log.e(TAG, "Purchase flow failed: " + e);
            // The listener is cleared so that a later activity result is not mistaken for this
            // failed flow.
            mPurchaseListener = null;
            response = BILLING_RESPONSE_RESULT_ERROR;
        }
        // Reached on a non-OK response or an exception; the listener gets a null purchase.
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no flow is pending or the request code differs, leaving the result to
        // the caller's own handling. Clearing the listener before calling it means each result is
        // delivered once.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // Missing data counts as an error, while a missing RESPONSE_CODE extra counts as OK.
        // Example: code 0 with resultCode RESULT_CANCELED becomes 1, user canceled.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response == BILLING_RESPONSE_RESULT_OK && resultCode != Activity.RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        Purchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            // data is non-null here, because an OK response requires it.
            String json = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            try {
                if (Security.verifyPurchase(mSignatureBase64, json, signature)) {
                    purchase = new Purchase(mPurchasingItemType, json);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Bad purchase data: " + e);
            }
            // an unverified or unparsable purchase is not a purchase
            if (purchase == null) response = BILLING_RESPONSE_RESULT_ERROR;
        }
        listener.onIabPurchaseFinished(new IabResult(response,
                purchase != null ? "Success" : "Purchase failed."), purchase);
        return true;
    }

    public void dispose() {
        if (mServiceConn != null) {
            // mServiceConn is cleared afterwards, so a second dispose does not unbind again.
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
