/*
 * Turns one purchase JSON from the billing service into fields, keeping the JSON and its signature
 * as received. Only malformed JSON throws; a missing key yields an empty string or zero through
 * the opt methods.
 */
package com.zalvavik.google.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase as the billing service reports it: its JSON and the signature over it. */
public class Purchase {
    String mOrderId, mPackageName, mSku, mDeveloperPayload, mToken, mOriginalJson, mSignature;
    long mPurchaseTime;
    int mPurchaseState;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        // The JSON is kept verbatim because the signature covers its exact text, which
        // re-serializing the parsed object could change.
        mOriginalJson = json;
        mSignature = signature;
    }

    public String getOrderId() { return mOrderId; }
    public String getPackageName() { return mPackageName; }
    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
