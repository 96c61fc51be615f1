/* Stand-in for Google sign-in, which cannot be had here: the account signed in is kept in memory. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn {
	/** The signed-in account; null when signed out. */
	static GoogleSignInAccount account;
	/** The options of the last client made. */
	static GoogleSignInOptions options;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		GoogleSignIn.options = options;
		return new GoogleSignInClient(activity);
	}
}
