/*
 * Drives each sign-in provider through the login chooser and checks what the game hears back.
 * choose() starts login and clicks a provider button on the chooser built from the started intent.
 * signIn() or type() then completes, cancels or empties the provider's sign-in screen. A success
 * leaves U8SDK's last result as "login:" followed by JSON, which loginResult() parses. A failure
 * shows a "Login Fail:" toast and leaves no result.
 */
package com.zalvavik.youlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.naver.glink.android.sdk.GlinkActivity;
import com.nhn.android.naverlogin.NaverLoginScreen;
import com.nhn.android.naverlogin.OAuthLogin;
import com.u8.sdk.U8SDK;
import com.zalvavik.PluginTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.LoginScreen;

public class LoginTest extends PluginTest {
    /** Picks a provider on the chooser screen. */
    private void choose(String button) {
        game.user.login();
        ChooseLoginTypeActivity chooser = Robolectric.buildActivity(ChooseLoginTypeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The button id is resolved by name at run time, so btn_google, btn_facebook and btn_naver
        // must exist as ids in the app's resources.
        chooser.findViewById(chooser.getResources().getIdentifier(button, "id", chooser.getPackageName())).performClick();
    }

    /** Types the id on the sign-in screen that the provider opened for result; null cancels. */
    private void signIn(String id) {
        LoginScreen screen = open(LoginScreen.class);
        type(screen, id);
        returnResult(screen);
    }

    private static void type(LoginScreen screen, String id) {
        // A null id presses cancel. Any other id, even an empty one, is typed and confirmed, which
        // is how the failure tests send an empty account.
        if (id == null) {
            screen.cancel.performClick();
        } else {
            screen.id.setText(id);
            screen.ok.performClick();
        }
    }

    private JSONObject loginResult() throws Exception {
        String last = U8SDK.getInstance().getLastResult();
        // The assertion message is the actual result, so a wrong prefix shows what was reported
        // instead.
        assertTrue(last, last.startsWith("login:"));
        return new JSONObject(last.substring("login:".length()));
    }

    @Test
    public void googleLoginReportsTheAccountOpensCafeAndTracks() throws Exception {
        start(true);
        choose("btn_google");
        signIn("bob");
        JSONObject result = loginResult();
        // Account bob comes back as gg_bob with spid 1001, tpUid 2002 and a token starting with
        // the web client id placeholder.
        assertEquals("gg_bob", result.getString("username"));
        assertEquals("1001", result.getString("spid"));
        assertEquals("2002", result.getString("tpUid"));
        assertTrue(result.getString("token").startsWith("WEB_CLIENT_ID_PLACEHOLDER."));
        // A successful Google login also starts the cafe screen.
        Intent cafe = shadowOf(game).getNextStartedActivity();
        assertEquals(GlinkActivity.class.getName(), cafe.getComponent().getClassName());
        assertTrue(AppsFlyerLib.events.contains("login_complete {}"));
    }

    @Test
    public void googleLoginWithoutAnIdFails() {
        start(true);
        choose("btn_google");
        signIn("");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Login Fail:"));
        assertNull(U8SDK.getInstance().getLastResult());
    }

    @Test
    public void facebookLoginSucceedsAndItsCancelAndErrorFail() throws Exception {
        start(true);
        choose("btn_facebook");
        signIn(null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login Fail:"));
        choose("btn_facebook");
        signIn("");
        // The cancel and the empty id each show one toast, and neither reports a result.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(U8SDK.getInstance().getLastResult());
        choose("btn_facebook");
        signIn("ann");
        assertEquals("fb_ann", loginResult().getString("open_id"));
    }

    private NaverLoginScreen naverScreen() {
        return Robolectric.buildActivity(NaverLoginScreen.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void naverLoginFetchesTheProfile() throws Exception {
        start(true);
        choose("btn_naver");
        type(naverScreen(), "kim");
        // idle(500) leaves time for the profile fetch that follows the Naver sign-in, which turns
        // kim into na_kim.
        idle(500);
        assertEquals("na_kim", loginResult().getString("username"));
    }

    @Test
    public void naverCancelAndRefusedProfileFail() {
        start(true);
        choose("btn_naver");
        type(naverScreen(), null);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("USER_CANCEL"));

        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is queued in tasks instead of being run, so logout happens between the
        // sign-in and the profile fetch. Running the tasks afterwards makes the fetch use a token
        // that is no longer valid.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            choose("btn_naver");
            type(naverScreen(), "kim");
            OAuthLogin.getInstance().logout(game);
            tasks.forEach(Runnable::run);
            idle();
        } finally {
            // Restores the default executor even if the steps above throw, so later tests run
            // their AsyncTasks normally.
            ShadowPausedAsyncTask.reset();
        }
        assertEquals("Login Fail:invalid token", ShadowToast.getTextOfLatestToast());
        assertNull(U8SDK.getInstance().getLastResult());
    }

    @Test
    public void switchLoginSignsOutOfTheLastProvider() {
        start(true);
        choose("btn_google");
        signIn("bob");
        game.user.switchLogin();
        assertEquals("switchLogin", U8SDK.getInstance().getLastResult());
        // Drops one activity still queued from the earlier steps, so that choose() reads the
        // chooser's intent.
        shadowOf(game).getNextStartedActivity();
        choose("btn_google");
        // After the switch, the Google sign-in screen opens without the ID extra, so no earlier
        // account is carried over.
        assertNull(open(LoginScreen.class).getIntent().getStringExtra(LoginScreen.ID));
    }
}
