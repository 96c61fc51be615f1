package com.zalvavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.igaworks.IgawCommon;
import com.onestore.iap.api.PurchaseClient;
import com.u8.example.GameActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** Starts the example game with the plug-in, as the host does, on fresh plug-in singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    /** String resources that a test answers itself (its own public keys). */
    protected static final Map<String, String> testStrings = new HashMap<>();

    protected TestGame game;
    private Intent opened;

    /** The game, with the test's own strings in place of the resource values. */
    public static class TestGame extends GameActivity {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                final Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        String own = testStrings.get(base.getResourceEntryName(id));
                        return own != null ? own : base.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Before
    public void resetPlugin() throws Exception {
        for (String name : new String[]{"com.u8.sdk.U8SDK", "com.zalvavik.youlu.YouLuSDK", "com.zalvavik.google.GoogleGn",
                "com.zalvavik.google.GooglePlayPurchase", "com.zalvavik.facebook.FacebookGn", "com.zalvavik.cafe.CafeGn",
                "com.zalvavik.igaw.IgawGn", "com.zalvavik.AppsFlyer.AppsFlyerGn", "com.zalvavik.onestore.OnestoreGn"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        testStrings.clear();
        BillingService.OWNED.clear();
        PurchaseClient.owned.clear();
        PurchaseClient.errors.clear();
        AppsFlyerLib.events.clear();
        AppEventsLogger.events.clear();
        IgawCommon.calls.clear();
    }

    /** Starts the game; with granted, every permission that the plug-in asks for is held. */
    protected TestGame start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions());
        }
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingService.class.getName()),
                Robolectric.setupService(BillingService.class).onBind(bind));
        game = Robolectric.buildActivity(TestGame.class).setup().get();
        idle();
        return game;
    }

    protected static String[] permissions() {
        try {
            Field f = Class.forName("com.zalvavik.youlu.YouLuSDK").getDeclaredField("PERMISSIONS");
            f.setAccessible(true);
            return (String[]) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what worker threads have posted to the main thread, waiting for them up to ms. */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle() { idle(0); }

    /** Builds the screen that the activity started for result, hands its result back when done. */
    protected <T extends Activity> T open(Class<T> screen) {
        opened = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    /** Hands the finished screen's result back to the game. */
    protected void returnResult(Activity screen) {
        shadowOf(game).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }
}
