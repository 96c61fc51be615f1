/* Stand-in for Google sign-in's client, which cannot be had here: its sign-in screen is the shared
 * stand-in screen, prefilled with the signed-in account. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import standin.LoginScreen;

public class GoogleSignInClient {
	private final Activity activity;

	GoogleSignInClient(Activity activity) {
		this.activity = activity;
	}

	public Intent getSignInIntent() {
		return new Intent(activity, LoginScreen.class).putExtra(LoginScreen.NAME, "Google")
				.putExtra(LoginScreen.ID, GoogleSignIn.account == null ? null : GoogleSignIn.account.getId());
	}

	public void signOut() {
		GoogleSignIn.account = null;
	}
}
