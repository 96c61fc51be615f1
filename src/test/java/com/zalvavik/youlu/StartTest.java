/*
 * Checks the game plugins' start-up, lifecycle, permission flow, login chooser, exit path and
 * supported-method answers. Each test starts the game through PluginTest. With start(false), the
 * game starts PermissionsActivity for result. The tests then read the tracking lists, the IGAW
 * call log, the game's started activities, and the application's bound and unbound service
 * connections.
 */
package com.zalvavik.youlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.igaworks.IgawCommon;
import com.naver.glink.android.sdk.Glink;
import com.u8.sdk.U8SDK;
import com.zalvavik.PluginTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends PluginTest {
    @Test
    public void startSetsUpEveryChannelOnce() {
        start(true);
        idle(300);
        assertEquals("DEV_KEY_PLACEHOLDER", AppsFlyerLib.devKey);
        assertEquals(1000000, Glink.cafeId);
        assertTrue(AppEventsLogger.events.contains("activated_app {}"));
        assertTrue(IgawCommon.calls.contains("autoSessionTracking"));
        // Start-up binds exactly one service connection on the application.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        new YouLuUser(game);
        // A second YouLuUser must not bind another connection, so the count stays at one.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void lifecycleReachesIgawPermissionsAndBilling() {
        start(false);
        // With start(false), the first activity started for result is the permission screen, and
        // an IGAW session is opened for the game class.
        Intent asked = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(IgawCommon.calls.contains("startSession " + TestGame.class.getName()));
        shadowOf(game).receiveResult(asked, PermissionsActivity.PERMISSIONS_DENIED, null);
        U8SDK.getInstance().onResume();
        // After a denial, resuming the game starts no new permission request.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        U8SDK.getInstance().onPause();
        // Pausing ends the IGAW session, which is the last recorded call.
        assertEquals("endSession", IgawCommon.calls.get(IgawCommon.calls.size() - 1));
        U8SDK.getInstance().onDestroy();
        // Destroying the game unbinds the one connection bound at start.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void permissionScreenRequestsThenReportsDeniedOrGranted() {
        start(false);
        PermissionsActivity screen = open(PermissionsActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Prompt", shadowOf(dialog).getTitle().toString());
        // Accepting the "Prompt" dialog issues one request covering every entry of permissions().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(permissions().length, asked.length);

        // Only the first permission is denied; the rest stay 0, which equals PERMISSION_GRANTED.
        int[] denied = new int[asked.length];
        denied[0] = PackageManager.PERMISSION_DENIED;
        // The denial shows a further dialog, whose negative button makes the screen finish with
        // PERMISSIONS_DENIED.
        screen.onRequestPermissionsResult(0, asked, denied);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(screen).getResultCode());

        // A fresh screen built from the same intent, with every permission granted, finishes at
        // once with PERMISSIONS_GRANTED.
        screen = Robolectric.buildActivity(PermissionsActivity.class, screen.getIntent()).setup().get();
        screen.onRequestPermissionsResult(0, asked, new int[asked.length]);
        assertTrue(screen.isFinishing());
        assertEquals(PermissionsActivity.PERMISSIONS_GRANTED, shadowOf(screen).getResultCode());
    }

    @Test
    public void loginOpensChooserWithNaverButton() {
        start(true);
        game.user.login();
        ChooseLoginTypeActivity chooser = Robolectric.buildActivity(ChooseLoginTypeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Button naver = chooser.findViewById(chooser.getResources().getIdentifier("btn_naver", "id", chooser.getPackageName()));
        // The Naver button is shown on the chooser, alongside a Google button.
        assertEquals(View.VISIBLE, naver.getVisibility());
        assertNotNull(chooser.findViewById(chooser.getResources().getIdentifier("btn_google", "id", chooser.getPackageName())));
    }

    @Test
    public void logoutSwitchLoginAndExitReachTheGame() {
        start(true);
        game.user.logout();
        // logout reports exitDialog to the game rather than a logout result.
        assertEquals("exitDialog", U8SDK.getInstance().getLastResult());
        game.user.switchLogin();
        assertEquals("switchLogin", U8SDK.getInstance().getLastResult());
        assertFalse(game.isFinishing());
        // Only exit finishes the game activity; switchLogin leaves it running.
        game.user.exit();
        assertTrue(game.isFinishing());
    }

    @Test
    public void supportedMethodsOfTheThreePluginClasses() {
        start(true);
        // The user plugin supports openActivity but not pay. The pay plugin also reports pay as
        // unsupported. channelApi supports OpenCustomerServicePage but not login.
        assertTrue(game.user.isSupportMethod("openActivity"));
        assertFalse(game.user.isSupportMethod("pay"));
        assertFalse(game.pay.isSupportMethod("pay"));
        assertTrue(game.channelApi.isSupportMethod("OpenCustomerServicePage"));
        assertFalse(game.channelApi.isSupportMethod("login"));
    }
}
