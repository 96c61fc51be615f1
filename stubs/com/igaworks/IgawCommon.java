/* Stand-in for IGAW's analytics library, which cannot be had here: nothing is sent anywhere; it logs what it
   is given and keeps it in `calls` for tests to read. */
package com.igaworks;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawCommon {

    /** Calls in order: "autoSessionTracking", "setUserId <id>", "startSession <activity class>", "endSession". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        Log.d("IgawCommon", call);
        calls.add(call);
    }

    public static void autoSessionTracking(Application application) {
        record("autoSessionTracking");
    }

    public static void setUserId(String id) {
        record("setUserId " + id);
    }

    public static void startSession(Activity activity) {
        record("startSession " + activity.getClass().getName());
    }

    public static void endSession() {
        record("endSession");
    }
}
