/* Stand-in for IGAW's LiveOps (push) library, which cannot be had here: it logs what it is given and keeps
   it in `calls` for tests to read. */
package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawLiveOps {

    /** Calls in order: "initialize", "resume <activity class>". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        Log.d("IgawLiveOps", call);
        calls.add(call);
    }

    public static void initialize(Context context) {
        record("initialize");
    }

    public static void resume(Activity activity) {
        record("resume " + activity.getClass().getName());
    }
}
