/* Stand-in for Google sign-in's result, which cannot be had here: the id typed into the sign-in screen
 * becomes the signed-in account, with a new ID token ("<server client id>.<random>") only when the
 * client's options asked for one; a cancel or an empty id is a failure. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.UUID;

import standin.LoginScreen;

public class GoogleSignInResult {
	private GoogleSignInAccount account;
	private final String status;

	public GoogleSignInResult(Intent data) {
		String id = data == null ? null : data.getStringExtra(LoginScreen.ID);
		if (id == null) {
			status = "canceled";
		} else if (id.isEmpty()) {
			status = "no account id";
		} else {
			status = "success";
			String audience = GoogleSignIn.options.serverClientId;
			account = GoogleSignIn.account = new GoogleSignInAccount(id, audience == null ? null : audience + "." + UUID.randomUUID());
		}
	}

	public boolean isSuccess() {
		return account != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}

	public String getStatus() {
		return status;
	}
}
