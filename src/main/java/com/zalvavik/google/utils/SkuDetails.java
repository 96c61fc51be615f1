package com.zalvavik.google.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's listing (id, price, title) as the billing service describes it. */
public class SkuDetails {
    String mSku, mJson;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mJson = json;
    }

    public String toString() { return "SkuDetails:" + mJson; }
}
