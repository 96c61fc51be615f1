/* Stand-in for the U8 SDK host, which cannot be had here: it holds the game's activity, its SDKParams and
 * the plug-in's one ActivityCallbackAdapter, forwards the game's lifecycle to it, and reports the
 * plug-in's answers to the game (logged, and the last one kept for the game to read). */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class U8SDK {
    public static final String TAG = "U8SDK";
    private static U8SDK instance;

    private Activity context;
    private SDKParams params;
    private ActivityCallbackAdapter callback = new ActivityCallbackAdapter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String lastResult;

    public static synchronized U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /** The game gives the SDK its activity and parameters before it creates the plug-in. */
    public void init(Activity context, SDKParams params) {
        this.context = context;
        this.params = params;
    }

    public Activity getContext() { return context; }

    public Application getApplication() { return context.getApplication(); }

    public SDKParams getSDKParams() { return params; }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) { this.callback = callback; }

    public void onLoginResult(String result) { report("login:" + result); }

    public void onSwitchLogin() { report("switchLogin"); }

    public void onGamePopExitDialog() { report("exitDialog"); }

    /** What the plug-in last reported to the game: "login:<json>", "switchLogin" or "exitDialog". */
    public String getLastResult() { return lastResult; }

    private void report(String result) {
        Log.d(TAG, "-> game: " + result);
        lastResult = result;
    }

    public void onStart() { callback.onStart(); }
    public void onResume() { callback.onResume(); }
    public void onPause() { callback.onPause(); }
    public void onStop() { callback.onStop(); }
    public void onDestroy() { callback.onDestroy(); }
    public void onNewIntent(Intent intent) { callback.onNewIntent(intent); }
    public void onBackPressed() { callback.onBackPressed(); }
    public void onConfigurationChanged(Configuration newConfig) { callback.onConfigurationChanged(newConfig); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callback.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
