/* Stand-in for the Play Store's billing service, which cannot be had here. It answers unpaid:
   nothing is owned unless a test puts {purchaseJson, signature} pairs in OWNED, any sku has
   a made-up price, and the buy intent opens PurchaseActivity, which returns "user canceled". */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends Service {
    /** Owned purchases as {purchaseJson, signature}; empty unless a test fills it. */
    public static final List<String[]> OWNED = new ArrayList<String[]>();

    static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

    final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // Every requested sku gets the fixed price $0.99 and its own id as title, even if
                // it does not exist, unlike Play, which lists only configured products with their
                // real prices.
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type)
                        + ",\"price\":\"$0.99\",\"title\":" + JSONObject.quote(sku) + "}");
            }
            Bundle b = answer(OK);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent i = new Intent(BillingService.this, PurchaseActivity.class)
                    .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            Bundle b = answer(OK);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, i,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return b;
        }

        // continuationToken and type are ignored, and all owned pairs come back in one page.
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<String>(), sigs = new ArrayList<String>();
            synchronized (OWNED) {
                for (String[] p : OWNED) {
                    data.add(p[0]);
                    sigs.add(p[1]);
                }
            }
            Bundle b = answer(OK);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
            return b;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (OWNED) {
                for (String[] p : OWNED) {
                    if (purchaseToken != null && purchaseToken.equals(token(p[0]))) {
                        OWNED.remove(p);
                        return OK;
                    }
                }
            }
            return ITEM_NOT_OWNED;
        }
    };

    static String token(String purchaseJson) {
        try {
            return new JSONObject(purchaseJson).optString("purchaseToken");
        } catch (JSONException e) {
            return null;
        }
    }

    static Bundle answer(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
