/* Stand-in for the U8 SDK's GameUtil: a string resource's id by its name, in the app's package. */
package com.u8.sdk.utils;

import android.content.Context;

public class GameUtil {
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
