/* Stand-in for Facebook's app event logger, which cannot be had here: nothing is sent anywhere; it logs the
   events it is given and keeps them in `events` for tests to read. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {

    /** Logged events in order, each the name, a space and the parameters, e.g. "achieved_level {LEVEL50=50}". */
    public static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name) {
        logEvent(name, new Bundle());
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        Log.d("AppEventsLogger", "logEvent " + name + " " + values);
        events.add(name + " " + values);
    }
}
