/* The example start (README: mvn -q test -Pexample): starts the payment server stand-in behind CallbackUrl,
 * binds the Play billing stand-in as a device with the Play Store does, runs the game under Robolectric,
 * calls login() on the plug-in's user class and prints the screen that opened. Not one of the tests. */
package com.u8.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.u8.server.PaymentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void start() throws Exception {
        PaymentServer server = PaymentServer.start(18090);
        System.out.println("Payment server on 127.0.0.1:" + server.port());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingService.class.getName()),
                Robolectric.setupService(BillingService.class).onBind(bind));
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent permissions = shadowOf(game).getNextStartedActivityForResult().intent;
        System.out.println("Started; on resume opened: " + permissions.getComponent().getClassName());
        game.user.login();
        Intent opened = shadowOf(game).getNextStartedActivity();
        System.out.println("login() opened: " + opened.getComponent().getClassName());
        server.stop();
    }
}
