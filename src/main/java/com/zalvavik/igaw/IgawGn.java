/*
 * Connects an analytics and live-ops SDK to the app's lifecycle and opens a web page carrying
 * player and device details. A lazily created singleton starts automatic session tracking, then on
 * a background thread reads the advertising ID, uses it as the SDK user ID and initializes live
 * ops. onResume and onPause open and close a session. openUrl takes a base URL from manifest
 * meta-data, adds URL-encoded role, version and device parameters, and opens the result through an
 * ACTION_VIEW intent.
 */
package com.zalvavik.igaw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;
import com.u8.sdk.SDKTools;
import com.u8.sdk.U8SDK;

import java.io.IOException;

public class IgawGn {

    /**
     * Created on the first getInstance call; getInstance is synchronized, so two threads making
     * the first call at once still get the same instance.
     */
    private static IgawGn Instance;

    /**
     * A static initializer, so it runs when the class is first loaded; U8SDK must already hold its
     * Activity by then.
     */
    private static Activity context = U8SDK.getInstance().getContext();

    // 获取单例方法
    public static synchronized IgawGn getInstance() {
        if (Instance == null) {
            Instance = new IgawGn();
        }
        return Instance;
    }

    public void InitIgaw(Application application) {

        // Reading the advertising ID blocks on Google Play services, which is why this work runs
        // on a new thread and not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // autotracking session = application launch
                IgawCommon.autoSessionTracking(application);
                // Setting the user ID and initializing live ops sit in the same try as the ID
                // lookup, so any of the four caught exceptions skips both steps; the failure is
                // only logged.
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(application).getId();
                    Log.d(U8SDK.TAG, "Igaw id:" + id);
                    IgawCommon.setUserId(id);
                    IgawLiveOps.initialize(U8SDK.getInstance().getContext());
                    Log.d(U8SDK.TAG, "->IgawLiveOps  initialize end.");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.e(U8SDK.TAG, "获取 Igaw id 错误 IllegalStateException:" + e.toString());
                }
                catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    Log.e(U8SDK.TAG, "获取 Igaw id 错误 GooglePlayServicesRepairableException:" + e.toString());
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Log.e(U8SDK.TAG, "获取 Igaw id 错误 IOException:" + e.toString());
                }
                catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Log.e(U8SDK.TAG, "获取 Igaw id 错误 GooglePlayServicesNotAvailableException:" + e.toString());
                }
            }
        }).start();
    }

    /**
     * Call from the host Activity's onResume; it pairs with onPause, which ends the session
     * started here.
     */
    public void onResume(Activity activity)
    {
        Log.d(U8SDK.TAG, "->>Iga onResume");
        IgawCommon.startSession(activity);
        IgawLiveOps.resume(activity);
    }
    public void onPause()
    {
        Log.d(U8SDK.TAG, "->>Iga onPause");
        IgawCommon.endSession();
    }

    public void openFanPage(Activity activity) {
    }

    /**
     * Each value goes through Uri.encode, so for example a server name "S 1" is sent as "S%201".
     * The "nanoo_url" base is not encoded and gets "?" appended, so it must not already contain a
     * query string.
     */
    public void openUrl(String server_name, String role_id, String role_level, String vip_level, String channel, String role_name){

        String gameVersion = getVerName(U8SDK.getInstance().getContext());
        String osVersion = android.os.Build.VERSION.RELEASE;
        String phoneModel = android.os.Build.MODEL;

        String url  = SDKTools.getMetaData(U8SDK.getInstance().getContext(), "nanoo_url")+"?server_name="+ Uri.encode(server_name)
                +"&role_id="+ Uri.encode(role_id) + "&role_level=" + Uri.encode(role_level) + "&vip_level=" + Uri.encode(vip_level)
                + "&channel="+ Uri.encode(channel) +"&role_name="+Uri.encode(role_name) +"&game_version="+ Uri.encode(gameVersion)
                +"&os_version="+ Uri.encode(osVersion)+"&phone_model="+Uri.encode(phoneModel);
        Log.d(U8SDK.TAG, "Url:"+url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW); // intent 动作为 显示
        intent.setData(Uri.parse(url)); //通过 setData 和 parse 设置数据
        U8SDK.getInstance().getContext().startActivity(intent); //启动 Activity
    }

    /**
     * Returns "" if the package lookup throws NameNotFoundException, and openUrl then sends an
     * empty game_version.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}
