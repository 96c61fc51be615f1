/* Stand-in for ONE store's billing client, which cannot be had here: there is no ONE store service on this
   machine, so nothing is owned and the purchase screen (PurchaseActivity) can only be cancelled. Listeners are
   called at once, on the caller's thread. Only tests fill `owned` (answers paid) or put a failure in `errors`. */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseClient {

    /** In-app purchases the user owns and has not consumed. */
    public static final List<PurchaseData> owned = new ArrayList<>();
    /** Next failure of a call ("connect", "query", "purchase", "consume"), used once: "remote", "security",
     *  "update" or the name of an IapResult. A connect failure is always "update". */
    public static final Map<String, String> errors = new HashMap<>();

    private boolean connected;
    private PurchaseFlowListener pending;

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface ErrorListener {
        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult result);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public PurchaseClient(Activity activity, String publicKey) {
    }

    public void connect(ServiceConnectionListener listener) {
        if (errors.remove("connect") != null) {
            listener.onErrorNeedUpdateException();
            return;
        }
        connected = true;
        listener.onConnected();
    }

    public void terminate() {
        connected = false;
        pending = null;
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
        activity.startActivity(new Intent(activity, PurchaseActivity.class)
                .putExtra("message", "ONE store needs to be installed or updated"));
    }

    private boolean failed(String call, ErrorListener listener) {
        String error = connected ? errors.remove(call) : "remote";
        if (error == null) {
            return false;
        }
        if (error.equals("remote")) {
            listener.onErrorRemoteException();
        } else if (error.equals("security")) {
            listener.onErrorSecurityException();
        } else if (error.equals("update")) {
            listener.onErrorNeedUpdateException();
        } else {
            listener.onError(IapResult.valueOf(error));
        }
        return true;
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        if (!failed("query", listener)) {
            boolean inApp = IapEnum.ProductType.IN_APP.getType().equals(productType);
            listener.onSuccess(inApp ? new ArrayList<>(owned) : new ArrayList<PurchaseData>(), productType);
        }
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        if (failed("consume", listener)) {
            return;
        }
        for (PurchaseData p : owned) {
            if (p.getOrderId().equals(purchaseData.getOrderId())) {
                owned.remove(p);
                listener.onSuccess(purchaseData);
                return;
            }
        }
        listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String developerPayload,
                                        String userId, boolean option, PurchaseFlowListener listener) {
        if (failed("purchase", listener)) {
            return;
        }
        pending = listener;
        activity.startActivityForResult(new Intent(activity, PurchaseActivity.class)
                .putExtra("message", "ONE store cannot sell " + productName + " here")
                .putExtra("productId", productId).putExtra("developerPayload", developerPayload), requestCode);
    }

    /** The purchase screen's result: extras "purchaseData" and "signature" when bought, none when cancelled. */
    public boolean handlePurchaseData(Intent data) {
        PurchaseFlowListener listener = pending;
        pending = null;
        if (listener == null) {
            return false;
        }
        String json = data == null ? null : data.getStringExtra("purchaseData");
        if (json == null) {
            listener.onError(IapResult.RESULT_USER_CANCELED);
            return true;
        }
        PurchaseData purchaseData = new PurchaseData(json, data.getStringExtra("signature"));
        owned.add(purchaseData);
        listener.onSuccess(purchaseData);
        return true;
    }
}
