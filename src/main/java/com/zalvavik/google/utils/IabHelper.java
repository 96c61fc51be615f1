/*
 * Runs in-app purchases through one helper object whose calls must come in order: startSetup binds
 * the billing service and marks setup done only when isBillingSupported answers OK, and each later
 * operation checks that flag. queryInventoryAsync and consumeAsync make their service calls on a
 * new thread and post the listener call to the main looper, while launchPurchaseFlow opens the
 * purchase screen on the caller's thread and finishes in handleActivityResult, which the host must
 * feed its activity results. A single mAsyncOp name lets one operation run at a time, and dispose
 * unbinds and silences reports still on their way.
 */
package com.zalvavik.google.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Play Store's billing service (API version 3): binds it, checks support,
 * lists owned purchases, starts the purchase screen, verifies what comes back against
 * the app's public key and consumes purchases. Service calls run on a worker thread and
 * report on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0 to 3 come from the billing service; the negative codes are made here for failures
     * the service never reported, so IabResult.isSuccess is true only for 0.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    static final String TAG = "IabHelper";

    /**
     * Async reports are posted to the main thread, but a failed bind and a failed purchase launch
     * call their listener directly on the thread that made the request.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an operation is asked for while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    /**
     * mAsyncOp names the running operation and is null when idle; mSetupDone is true only after
     * the service said billing is supported; mDisposed, once set, is never cleared and stops every
     * later report.
     */
    Context mContext;
    String mPublicKey;
    boolean mDebug, mSetupDone, mDisposed, mBound;
    String mAsyncOp;
    IInAppBillingService mService;
    ServiceConnection mConnection;
    Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * mRequestCode and mPurchaseListener describe the purchase screen in flight; the listener is
     * non-null only from a successful launch until its result is handled or the helper is
     * disposed.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so the binding is not tied to the activity passed in;
        // dispose unbinds through this same context.
        mContext = ctx.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { mDebug = enable; }

    void log(String msg) { if (mDebug) Log.d(TAG, msg); }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // mConnection is never cleared, not even by dispose, so a helper can be set up only once.
        if (mConnection != null) throw new IllegalStateException("IAB helper is already set up.");
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, and the listener is then never
                // called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(binder);
                int code = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) code = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    code = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any code other than 0, including -1001 from a failed call or 3 from a null
                // interface, leaves setup undone and is passed to the listener.
                mSetupDone = code == BILLING_RESPONSE_RESULT_OK;
                log("Billing service connected, in-app billing support: " + code);
                listener.onIabSetupFinished(new IabResult(code, mSetupDone ? "Setup successful." : "In-app billing not supported."));
            }

            public void onServiceDisconnected(ComponentName name) { mService = null; }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        try {
            // bindService answers false when no matching service exists; a SecurityException is
            // treated the same way.
            mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            mBound = false;
        }
        // With no binding the listener is called before startSetup returns, and onServiceConnected
        // never runs.
        if (!mBound) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public void dispose() throws IabAsyncInProgressException {
        // The name is read first so the exception can report it; cleanup is complete before the
        // throw, and a worker still running will clear mAsyncOp when its report is posted but skip
        // the listener.
        String op = mAsyncOp;
        mDisposed = true;
        mSetupDone = false;
        if (mBound) mContext.unbindService(mConnection);
        mBound = false;
        mService = null;
        mPurchaseListener = null;
        if (op != null) throw new IabAsyncInProgressException("Disposed while " + op + " was in progress; its result is dropped.");
    }

    void checkSetupDone(String op) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform " + op);
    }

    /**
     * Setup is checked before busyness, so an unset helper throws IllegalStateException; e.g.
     * queryInventory while consume runs throws "Can't start queryInventory because consume is in
     * progress."
     */
    void flagStart(String op) throws IabAsyncInProgressException {
        checkSetupDone(op);
        if (mAsyncOp != null) throw new IabAsyncInProgressException("Can't start " + op + " because " + mAsyncOp + " is in progress.");
        mAsyncOp = op;
        log("Starting " + op);
    }

    void flagEnd() { mAsyncOp = null; }

    /** Runs work on a worker thread and its report on the main thread, unless disposed by then. */
    void async(final Work work) {
        // The service is read on the calling thread; the worker keeps this reference even if
        // onServiceDisconnected later nulls mService.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            public void run() {
                // Both Work implementations here catch their own failures and return a report,
                // because mAsyncOp is cleared only by the runnable posted below.
                final Runnable report = work.run(service);
                mMain.post(new Runnable() {
                    public void run() {
                        // The flag is cleared before the listener runs so the listener can start
                        // the next operation, such as consuming a purchase it just found, without
                        // IabAsyncInProgressException.
                        flagEnd();
                        if (!mDisposed) report.run();
                    }
                });
            }
        }).start();
    }

    /**
     * Does the service calls off the main thread and returns what should run on it afterwards.
     */
    interface Work {
        Runnable run(IInAppBillingService service);
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStart("queryInventory");
        async(new Work() {
            public Runnable run(IInAppBillingService service) {
                // Purchases come before details because details are looked up only for owned skus;
                // on failure the listener gets the error with whatever inv held by then, e.g.
                // purchases but no details.
                final Inventory inv = new Inventory();
                IabResult r = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    queryPurchases(service, inv);
                    querySkuDetails(service, inv);
                } catch (IabException e) {
                    r = e.getResult();
                }
                final IabResult result = r;
                return new Runnable() {
                    public void run() { listener.onQueryInventoryFinished(result, inv); }
                };
            }
        });
    }

    /**
     * Pages through owned items: the first request sends a null token and each answer's
     * continuation token is sent back until one comes back null or empty. Data and signature lists
     * are matched by index, items failing verify are logged and skipped rather than failing the
     * query, and a later item with the same sku replaces an earlier one.
     */
    void queryPurchases(IInAppBillingService service, Inventory inv) throws IabException {
        String token = null;
        try {
            do {
                Bundle b = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
                int code = b.getInt(RESPONSE_CODE);
                // A non-OK page aborts the query, while items from earlier pages stay in inv.
                if (code != BILLING_RESPONSE_RESULT_OK) throw new IabException(code, "Error querying owned items.");
                ArrayList<String> data = b.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> sigs = b.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                if (data == null || sigs == null) throw new IabException(IABHELPER_BAD_RESPONSE, "Owned items answer lacks its lists.");
                for (int i = 0; i < data.size(); i++) {
                    if (!verify(data.get(i), sigs.get(i))) {
                        log("Skipping owned item with a bad signature: " + data.get(i));
                        continue;
                    }
                    Purchase p = new Purchase(data.get(i), sigs.get(i));
                    inv.mPurchaseMap.put(p.getSku(), p);
                }
                token = b.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(token));
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception querying owned items.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad purchase data.", e);
        }
    }

    /** Looks up the product details of the owned items. */
    void querySkuDetails(IInAppBillingService service, Inventory inv) throws IabException {
        // No owned items means no request and an empty details map.
        if (inv.mPurchaseMap.isEmpty()) return;
        Bundle query = new Bundle();
        query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(inv.mPurchaseMap.keySet()));
        try {
            Bundle b = service.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int code = b.getInt(RESPONSE_CODE);
            ArrayList<String> list = b.getStringArrayList(DETAILS_LIST);
            if (code != BILLING_RESPONSE_RESULT_OK) throw new IabException(code, "Error querying product details.");
            if (list == null) throw new IabException(IABHELPER_BAD_RESPONSE, "Product details answer lacks its list.");
            for (String json : list) {
                SkuDetails d = new SkuDetails(json);
                inv.mSkuMap.put(d.mSku, d);
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception querying product details.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad product details.", e);
        }
    }

    /**
     * Runs on the caller's thread with the current mService. On success it returns with mAsyncOp
     * still set, so the operation ends only in handleActivityResult; on any failure it clears the
     * pending state and calls the listener, with a null purchase, before returning.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStart("launchPurchaseFlow");
        IabResult fail;
        try {
            Bundle b = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int code = b.getInt(RESPONSE_CODE);
            PendingIntent pi = b.getParcelable(BUY_INTENT);
            if (code == BILLING_RESPONSE_RESULT_OK && pi != null) {
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                log("Launching purchase screen for " + sku);
                // requestCode comes back to the activity's onActivityResult so
                // handleActivityResult can recognize this screen.
                act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            // An OK answer without a PendingIntent counts as a bad response, -1002; any other code
            // is passed on as the service gave it.
            fail = new IabResult(code == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : code, "Unable to buy item " + sku);
        } catch (RemoteException e) {
            fail = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception starting purchase.");
        } catch (IntentSender.SendIntentException e) {
            fail = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send purchase intent.");
        }
        mPurchaseListener = null;
        flagEnd();
        listener.onIabPurchaseFinished(fail, null);
    }

    /** Gives the purchase screen's result to the purchase listener; false when it is not ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is not ours when the code differs or no purchase is pending, so a stray or
        // repeated result returns false and the caller can route it elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The pending state is dropped before reporting so the listener may launch another
        // purchase.
        flagEnd();
        // A missing Intent or extra counts as code 0, leaving resultCode to decide.
        int code = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        Purchase p = null;
        IabResult r;
        // Worked: RESULT_CANCELED with code 0 becomes 1, user canceled; any other non-OK
        // resultCode with code 0 becomes -1006; a non-zero service code is reported unchanged
        // whatever resultCode says.
        if (resultCode != Activity.RESULT_OK || code != BILLING_RESPONSE_RESULT_OK) {
            if (code == BILLING_RESPONSE_RESULT_OK)
                code = resultCode == Activity.RESULT_CANCELED ? BILLING_RESPONSE_RESULT_USER_CANCELED : IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
            r = new IabResult(code, "Purchase not completed.");
        } else {
            String json = data == null ? null : data.getStringExtra(INAPP_PURCHASE_DATA);
            String sig = data == null ? null : data.getStringExtra(INAPP_DATA_SIGNATURE);
            // Success needs both extras, a valid signature and parseable JSON, checked in that
            // order, so unverified data is never parsed into a Purchase.
            if (json == null || sig == null) {
                r = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase result lacks data or signature.");
            } else if (!verify(json, sig)) {
                r = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    p = new Purchase(json, sig);
                    r = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    r = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
                }
            }
        }
        log("Purchase finished: " + r);
        listener.onIabPurchaseFinished(r, p);
        return true;
    }

    /**
     * Consumption is keyed by the purchase token, and the service's own code, not just 0 or -1001,
     * reaches the listener.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStart("consume");
        async(new Work() {
            public Runnable run(IInAppBillingService service) {
                IabResult r;
                try {
                    int code = service.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    r = new IabResult(code, code == BILLING_RESPONSE_RESULT_OK ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
                } catch (RemoteException e) {
                    r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception consuming " + purchase.getSku());
                }
                final IabResult result = r;
                return new Runnable() {
                    public void run() { listener.onConsumeFinished(purchase, result); }
                };
            }
        });
    }

    /** SHA1withRSA check of the purchase JSON against the app's X.509 base64 public key. */
    boolean verify(String data, String signature) {
        // The key is decoded on every call; any failure, from a malformed key or base64 to a null
        // argument, is logged even without debug logging and counts as not verified.
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(key);
            s.update(data.getBytes("UTF-8"));
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
