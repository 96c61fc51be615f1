/* The host's part, as a game built on the U8 SDK does it: the game's Activity gives U8SDK itself and its
 * SDKParams, creates the plug-in's three classes, and forwards its lifecycle and results to U8SDK. */
package com.u8.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.u8.sdk.IPay;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8ChannelApiAdapter;
import com.u8.sdk.U8SDK;
import com.u8.sdk.U8UserAdapter;
import com.zalvavik.youlu.YouLuChannelapi;
import com.zalvavik.youlu.YouLuPay;
import com.zalvavik.youlu.YouLuUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the plug-in's three objects in public fields so that code driving the activity, such as
 * ExampleStart calling user.login(), can reach them after setup.
 */
public class GameActivity extends Activity {
    public U8UserAdapter user;
    public IPay pay;
    public U8ChannelApiAdapter channelApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = new HashMap<>();
        params.put("spid", "1001");
        params.put("tpuid", "2002");
        // U8SDK gets the activity and the two params before any plug-in class is constructed, and
        // each constructor then receives the same activity; the spid here, 1001, is also the one
        // GooglePayTest puts in its PayParams.
        U8SDK.getInstance().init(this, new SDKParams(params));
        user = new YouLuUser(this);
        pay = new YouLuPay(this);
        channelApi = new YouLuChannelapi(this);
    }

    /**
     * Every lifecycle override calls super first and then passes the same event, with the same
     * arguments, to the U8SDK singleton; the activity keeps no state beyond its three fields.
     */
    @Override
    protected void onStart() { super.onStart(); U8SDK.getInstance().onStart(); }

    @Override
    protected void onResume() { super.onResume(); U8SDK.getInstance().onResume(); }

    @Override
    protected void onPause() { super.onPause(); U8SDK.getInstance().onPause(); }

    @Override
    protected void onStop() { super.onStop(); U8SDK.getInstance().onStop(); }

    @Override
    protected void onDestroy() { super.onDestroy(); U8SDK.getInstance().onDestroy(); }

    @Override
    protected void onNewIntent(Intent intent) { super.onNewIntent(intent); U8SDK.getInstance().onNewIntent(intent); }

    @Override
    public void onBackPressed() { super.onBackPressed(); U8SDK.getInstance().onBackPressed(); }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        U8SDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Results of screens started for result from this activity reach the plug-in only through this
     * forward; GooglePayTest calls U8SDK.onActivityResult itself with request code 10001 instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission answers are forwarded the same way, after the platform's own handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        U8SDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
