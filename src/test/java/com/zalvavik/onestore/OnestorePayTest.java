/*
 * Tests a purchase through the game's pay plugin under the mcc450 qualifier, with every purchase
 * built and signed by the test itself. Each test generates a new RSA key pair and publishes its
 * public half as the "onestore_key" test string. The outcome of signature checking therefore
 * depends only on which private key signed the purchase. A local PaymentServer on port 18090 keeps
 * the last order posted to it in lastOrder, which the tests read. The usual path runs pay() to
 * open the purchase screen, then payloadOfScreen() to read the payload the plugin built, then
 * purchase() to sign JSON carrying that payload, then buy() to hand the result back through
 * U8SDK.onActivityResult.
 */
package com.zalvavik.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.onestore.iap.api.PurchaseActivity;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.server.PaymentServer;
import com.zalvavik.PluginTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** Under mcc450 the test resources set SdkChannel to "onestore". */
@Config(qualifiers = "mcc450")
public class OnestorePayTest extends PluginTest {
    /**
     * Regenerated before every test: the public half is published as the store key and the private
     * half signs the purchases that should verify.
     */
    private KeyPair keys;
    private PaymentServer server;

    @Before
    public void setUp() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        testStrings.put("onestore_key", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // Stopped after every test, because the next test starts another server on the same fixed
        // port.
        server = PaymentServer.start(18090);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts a gem_100 purchase; spid 1001 and price 4.99 are the values later checked in the
     * payload and in the tracked revenue.
     */
    private void pay() {
        PayParams params = new PayParams();
        params.setProductId("gem_100");
        params.setProductName("100 gems");
        params.setFloatPrice("4.99");
        params.setServerId("s1");
        params.setSpid("1001");
        params.setCoinNum(100);
        game.pay.pay(params);
        idle();
    }

    /** The purchase screen's payload; the screen itself comes back cancelled. */
    private String payloadOfScreen() {
        // Needs pay() to have opened the purchase screen first. The payload read here is passed to
        // purchase(), so the signed data carries the payload the plugin built.
        PurchaseActivity screen = open(PurchaseActivity.class);
        String payload = screen.getIntent().getStringExtra("developerPayload");
        returnResult(screen);
        return payload;
    }

    /** A purchase with the given payload, signed by the test's own key (or by another key when forged). */
    private String[] purchase(String order, String payload, boolean forged) throws Exception {
        String json = new JSONObject().put("orderId", order).put("packageName", "com.zalvavik")
                .put("productId", "gem_100").put("developerPayload", payload).toString();
        Signature signer = Signature.getInstance("SHA512withRSA");
        // A forged purchase is signed with a freshly generated key, so the signature is valid RSA
        // but cannot verify against the published public key.
        signer.initSign(forged ? KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate() : keys.getPrivate());
        // The signature covers these exact UTF-8 bytes, so the returned JSON string must not be
        // rebuilt or reformatted after signing.
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new String[]{json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)};
    }

    private void buy(String[] purchase) {
        // Delivers the signed purchase as if the purchase screen had returned RESULT_OK for
        // request code 1001, with the JSON and the Base64 signature as extras.
        U8SDK.getInstance().onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("purchaseData", purchase[0]).putExtra("signature", purchase[1]));
        idle(800);
    }

    @Test
    public void unpaidPurchaseScreenComesBackCancelled() {
        start(true);
        pay();
        // The purchase event is tracked with no values as soon as pay() runs, before any payment.
        assertTrue(AppsFlyerLib.events.contains("af_purchase {}"));
        // The regex replaces the whole payload with the digits after "spid":, so
        // {"ui":"x","spid":"1001"} becomes 1001. With no match the payload stays whole and the
        // check fails.
        assertEquals("1001", payloadOfScreen().replaceAll(".*\"spid\":\"(\\d+)\".*", "$1"));
        idle(300);
        // A cancelled screen posts nothing to the payment server.
        assertNull(server.lastOrder);
    }

    @Test
    public void paidPurchaseIsVerifiedPostedAndConsumed() throws Exception {
        start(true);
        pay();
        String payload = payloadOfScreen();
        buy(purchase("ONE-1", payload, false));
        // A verified purchase is posted marked valid, tracked in KRW with the 4.99 price, and
        // leaves the owned list empty, which shows it was consumed.
        assertTrue(server.lastOrder.getBoolean("validPurchase"));
        assertTrue(AppsFlyerLib.events.contains("gem_100 {af_currency=KRW, af_revenue=4.99}"));
        assertTrue(PurchaseClient.owned.isEmpty());
    }

    @Test
    public void forgedSignatureIsPostedAsInvalid() throws Exception {
        start(true);
        pay();
        buy(purchase("ONE-2", payloadOfScreen(), true));
        // A failed signature check still posts the order, just with validPurchase false.
        assertFalse(server.lastOrder.getBoolean("validPurchase"));
    }

    @Test
    public void unconsumedOrderIsDeliveredWhenTheRoleEnters() throws Exception {
        start(true);
        // The order is already owned before the role enters, and its payload is written by hand
        // with ui gg_bob and spid 1001.
        String[] owned = purchase("ONE-3", "{\"ui\":\"gg_bob\",\"spid\":\"1001\",\"si\":\"s1\",\"ci\":\"100\",\"pty\":\"0\"}", false);
        PurchaseClient.owned.add(new PurchaseData(owned[0], owned[1]));
        UserExtraData role = new UserExtraData();
        // Only role data of type 3 is submitted; the test expects that alone to deliver the owned
        // order and consume it.
        role.setDataType(3);
        game.user.submitExtraData(role);
        idle(800);
        // The posted order carries the purchase JSON Base64-encoded in field d, and decoding it
        // must give back orderId ONE-3.
        assertEquals("ONE-3", new JSONObject(new String(Base64.decode(server.lastOrder.getString("d"), Base64.DEFAULT))).getString("orderId"));
        assertTrue(PurchaseClient.owned.isEmpty());
    }

    @Test
    public void listenerErrorsReachTheirHandlers() {
        start(true);
        for (String[] error : new String[][]{{"RESULT_NEED_LOGIN", "RESULT_NEED_LOGIN"},
                {"remote", "Unable to connect services"}, {"security", "Security Exception"}}) {
            // Each put replaces the previous error for the purchase call, so every pass tests one
            // error, and the latest toast must end with the matching message.
            PurchaseClient.errors.put("purchase", error[0]);
            pay();
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(error[1]));
        }
        PurchaseClient.errors.put("purchase", "update");
        pay();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        PurchaseClient.errors.put("connect", "update");
        // Re-running initialisation makes the connect call fail with the "update" error just set,
        // which again starts PurchaseActivity.
        OnestoreGn.getInstance().InitOnestore(game);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
