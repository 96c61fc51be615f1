/* Stand-in for AppsFlyer's tracking library, which cannot be had here: nothing is sent anywhere; it logs what
   it is given and keeps the tracked events in `events` for tests to read. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Tracked events in order, each the name, a space and the values, e.g. "level_12 {af_level=12}". */
    public static final List<String> events = new ArrayList<>();
    public static String devKey;
    public static boolean tracking, collectIMEI = true, collectAndroidID = true;
    public static AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init " + key);
        devKey = key;
        conversionListener = listener;
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking");
        tracking = true;
    }

    public void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidID = collect;
    }

    public void trackEvent(Context context, String name, Map<String, Object> values) {
        String event = name + " " + (values == null ? "{}" : new TreeMap<>(values));
        Log.d(TAG, "trackEvent " + event);
        events.add(event);
    }
}
