/* Stand-in for the game's payment server behind the CallbackUrl string (http://127.0.0.1:18090/pay), which
   cannot be had here: it takes the order JSON the plug-in POSTs after a Google Play purchase
   (GooglePlayPurchase.googlepay_result) or a ONE store one (OnestoreGn.PaySuccess), rebuilds its cky as that
   class does, and answers code "0000" when it matches, "1001" when not, "1002" for a body it cannot read. */
package com.u8.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class PaymentServer {

    /** The last order accepted (the posted JSON), or null. */
    public volatile JSONObject lastOrder;
    private final HttpServer server;

    private PaymentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pay", exchange -> {
            byte[] out = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    /** Port 0 takes any free port; see port(). */
    public static PaymentServer start(int port) throws IOException {
        return new PaymentServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String body) {
        try {
            JSONObject o = new JSONObject(body);
            JSONObject d = new JSONObject(new String(Base64.getMimeDecoder().decode(o.getString("d")),
                    StandardCharsets.UTF_8));
            JSONObject p = new JSONObject(d.getString("developerPayload"));
            String cky;
            if (o.has("OrderID")) { // Google Play
                cky = o.getString("spid") + o.getString("packageName") + o.getString("time")
                        + o.getString("cpordernum") + o.getString("userid") + o.get("payType") + o.getString("OrderID")
                        + o.getString("productId") + o.getString("serverid") + p.optString("CoinNum");
            } else { // ONE store
                cky = p.optString("spid", "0") + d.optString("packageName") + o.getString("time")
                        + d.optString("orderId") + p.optString("ui") + p.optString("pty", "0")
                        + p.optString("si", "0") + o.getString("sign") + p.optString("ci", "0");
            }
            if (!md5(cky).equals(o.getString("cky"))) {
                return "{\"code\":\"1001\",\"msg\":\"cky mismatch\"}";
            }
            lastOrder = o;
            return "{\"code\":\"0000\",\"msg\":\"ok\"}";
        } catch (Exception e) {
            return "{\"code\":\"1002\",\"msg\":\"bad order\"}";
        }
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
