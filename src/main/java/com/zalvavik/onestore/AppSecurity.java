/*
 * Reads the key on every call, through the context held by U8SDK, so U8SDK must be initialized
 * before any purchase is verified.
 */
package com.zalvavik.onestore;

import android.content.Context;
import android.util.Base64;

import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.GameUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

// Checks that ONE store signed the purchase data, with the public key in the onestore_key string.
public class AppSecurity {

    public static boolean verifyPurchase(String purchaseData, String signature) {
        try {
            Context context = U8SDK.getInstance().getContext();
            String key = context.getString(GameUtil.getStringId(context, "onestore_key"));
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            // SHA512withRSA here, unlike the SHA1withRSA that IabHelper uses for Play purchases.
            Signature sig = Signature.getInstance("SHA512withRSA");
            sig.initVerify(publicKey);
            sig.update(purchaseData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, a missing resource, bad key, bad base64 or null argument, yields false,
            // and nothing is logged.
            return false;
        }
    }
}
