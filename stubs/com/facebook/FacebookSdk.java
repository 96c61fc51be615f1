/* Stand-in for Facebook's SDK set-up, which cannot be had here: the app's package name serves as its
 * application id. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	private static String applicationId;

	public static void sdkInitialize(Context context) {
		applicationId = context.getPackageName();
	}

	public static String getApplicationId() {
		return applicationId;
	}
}
