/*
 * Drives a Google Play purchase end to end: each test starts the game with permissions granted,
 * pays for gem_100 through game.pay, finds the purchase screen that BillingService opened, and
 * returns a result straight to U8SDK with request code 10001. Purchases are signed with a key pair
 * made per test, whose public half replaces the Google_key string, so they pass the signature
 * check unless altered. Outcomes are read from the payment server's last order, AppsFlyer's logged
 * events and BillingService.OWNED, where a consumed purchase disappears.
 */
package com.zalvavik.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.appsflyer.AppsFlyerLib;
import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.server.PaymentServer;
import com.zalvavik.PluginTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

public class GooglePayTest extends PluginTest {
    private KeyPair keys;
    private PaymentServer server;

    @Before
    public void setUp() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // NO_WRAP keeps the key on one line as a resource string; TestGame returns it for the
        // Google_key entry.
        testStrings.put("Google_key", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void pay() {
        PayParams params = new PayParams();
        params.setProductId("gem_100");
        params.setProductName("100 gems");
        params.setPrice(5);
        params.setOrderID("order-7");
        params.setServerId("s1");
        params.setSpid("1001");
        params.setCoinNum(100);
        params.setBuyNum(1);
        game.pay.pay(params);
        // Lets worker threads answer and their posted reports run before the test looks for the
        // purchase screen.
        idle(300);
    }

    /** The purchase screen that the billing stand-in opened, or null. */
    private Intent purchaseScreen() {
        Intent next;
        // Drains the started-activity queue, skipping other screens, so a second call sees only
        // screens started after the first.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (PurchaseActivity.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    /** A purchase of the screen's sku, paid and signed by the test's own key. */
    private String[] paid(Intent screen, String token) throws Exception {
        // The fields are those Purchase reads; sku and developer payload are copied from the
        // screen's extras so the purchase matches what was asked for.
        String json = new JSONObject().put("orderId", "GPA.1").put("packageName", "com.zalvavik")
                .put("productId", screen.getStringExtra("sku")).put("purchaseState", 0).put("purchaseTime", 1)
                .put("developerPayload", screen.getStringExtra("developerPayload")).put("purchaseToken", token).toString();
        // Same algorithm and UTF-8 bytes as IabHelper.verify, so an unaltered purchase verifies.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new String[]{json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)};
    }

    private void returnPurchase(String[] purchase) {
        // Bypasses the screen and GameActivity, handing U8SDK a paid result as the screen would
        // return it, with response code 0.
        U8SDK.getInstance().onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]));
        idle(800);
    }

    @Test
    public void unpaidPurchaseScreenComesBackCancelled() throws Exception {
        server = PaymentServer.start(18090);
        start(true);
        pay();
        assertTrue(AppsFlyerLib.events.contains("af_purchase {}"));
        Intent screen = purchaseScreen();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, screen).setup().get();
        // The unpaid screen's own result is forwarded, which must end in a Cancel toast and no
        // order posted.
        U8SDK.getInstance().onActivityResult(10001, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle(300);
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastOrder);
    }

    @Test
    public void paidPurchaseIsPostedWithItsOrderAndConsumed() throws Exception {
        server = PaymentServer.start(18090);
        start(true);
        pay();
        String[] purchase = paid(purchaseScreen(), "token-1");
        // Recording the purchase as owned lets the test see consumption as the list emptying.
        BillingService.OWNED.add(purchase);
        returnPurchase(purchase);
        assertEquals("order-7", server.lastOrder.getString("cpordernum"));
        assertEquals("gem_100", server.lastOrder.getString("productId"));
        assertTrue(AppsFlyerLib.events.contains("gem_100 {af_currency=KRW, af_revenue=5}"));
        assertTrue(BillingService.OWNED.isEmpty());
    }

    @Test
    public void unconsumedPurchaseIsDeliveredFirstThenBoughtAgain() throws Exception {
        server = PaymentServer.start(18090);
        start(true);
        pay();
        BillingService.OWNED.add(paid(purchaseScreen(), "token-2"));
        // Cancelling leaves the owned purchase unconsumed; the next pay must post it under its
        // GPA.1 order id and consume it, then open a new purchase screen.
        U8SDK.getInstance().onActivityResult(10001, Activity.RESULT_CANCELED, null);
        pay();
        idle(800);
        assertEquals("GPA.1", server.lastOrder.getString("OrderID"));
        assertTrue(BillingService.OWNED.isEmpty());
        assertEquals("gem_100", purchaseScreen().getStringExtra("sku"));
    }

    @Test
    public void badSignatureIsNeitherPostedNorConsumed() throws Exception {
        server = PaymentServer.start(18090);
        start(true);
        pay();
        String[] purchase = paid(purchaseScreen(), "token-3");
        // Changing the JSON after signing breaks the signature, so the purchase must be neither
        // posted nor consumed.
        purchase[0] = purchase[0].replace("GPA.1", "GPA.2");
        BillingService.OWNED.add(purchase);
        returnPurchase(purchase);
        assertNull(server.lastOrder);
        assertEquals(1, BillingService.OWNED.size());
    }

    @Test
    public void answerOtherThan0000IsShownAndNotConsumed() throws Exception {
        // Takes the payment server's port with a server whose /pay answers code 1001; its msg must
        // appear in an alert and the purchase stay owned.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        refusing.createContext("/pay", exchange -> {
            byte[] body = "{\"code\":\"1001\",\"msg\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            start(true);
            pay();
            String[] purchase = paid(purchaseScreen(), "token-4");
            BillingService.OWNED.add(purchase);
            returnPurchase(purchase);
            assertEquals("refused", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(1, BillingService.OWNED.size());
        } finally {
            // Stopped at once in finally so port 18090 is free for the next test.
            refusing.stop(0);
        }
    }
}
