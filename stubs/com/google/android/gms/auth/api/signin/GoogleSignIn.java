/* Stand-in for Google sign-in, which cannot be had here: the account signed in is kept in memory. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn {
	/** The signed-in account; null when signed out. */
	static GoogleSignInAccount account;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity);
	}
}
