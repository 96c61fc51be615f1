/*
 * Wraps the AppsFlyer tracking library behind a lazily created singleton. InitAppsFlyer registers
 * the developer key with a conversion listener and starts tracking, with IMEI and Android ID
 * collection turned off. trackEvent forwards a named event and its value map to the same library
 * instance.
 */
package com.zalvavik.AppsFlyer;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.U8SDK;

import java.util.Map;

public class AppsFlyerGn{

    /**
     * Read once, when the class is first initialized, so trackEvent always passes the Activity
     * that U8SDK held at that moment, even if the current activity changes later.
     */
    private static Activity context=U8SDK.getInstance().getContext();
    private static AppsFlyerGn Instance;

    public static synchronized AppsFlyerGn getInstance() {
        if( Instance == null ) {
            Instance = new AppsFlyerGn();
        }
        return Instance;
    }

    /**
     * 初始化跟踪统计
     *可以在启动活动或应用程序类的onCreate方法中初始化SDK。
     *  Initialize the SDK as early as possible (Activity or Application class).
     *  要求您的AppsFlyer开发人员密钥
     *  developer’s key is required
     */
    public void InitAppsFlyer(Application application,String AppsFlyer_DEV_KEY) {
        Log.d(U8SDK.TAG, "->>>> InitAppsFlyer");
        // All four callbacks are empty, so install and open attribution results are received but
        // dropped.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };
        AppsFlyerLib.getInstance().init(AppsFlyer_DEV_KEY, conversionListener,application);
        AppsFlyerLib.getInstance().startTracking(application);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
    }

    public void trackEvent(String eventName, Map<String, Object> eventValue){
        Log.d(U8SDK.TAG, "trackEvent: "+eventName);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
    }


}
