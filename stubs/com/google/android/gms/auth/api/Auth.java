/* Stand-in for Google Play services' sign-in entry point, which cannot be had here. */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {
	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static class SignInApi {
		/** Reads the answer of the sign-in screen; data is null when it was cancelled. */
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			return new GoogleSignInResult(data);
		}
	}
}
