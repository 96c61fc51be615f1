/* Stand-in for Facebook login, which cannot be had here: the shared stand-in screen is started for a
 * result; the id typed there becomes the signed-in account with a new token, kept in memory until
 * logOut. A cancel reaches onCancel, an empty id onError. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

import standin.LoginScreen;

public class LoginManager {
	/** Request code of the login screen; apart from the plug-in's own codes. */
	public static final int REQUEST_CODE = 20000;
	private static final LoginManager INSTANCE = new LoginManager();
	private AccessToken current;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
			String id = data == null ? null : data.getStringExtra(LoginScreen.ID);
			if (id == null) {
				callback.onCancel();
			} else if (id.isEmpty()) {
				callback.onError(new FacebookException("no account id"));
			} else {
				current = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(), id);
				callback.onSuccess(new LoginResult(current));
			}
		});
	}

	/** The stand-in account has nothing to grant, so the permissions are not kept. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, LoginScreen.class).putExtra(LoginScreen.NAME, "Facebook")
				.putExtra(LoginScreen.ID, current == null ? null : current.getUserId()), REQUEST_CODE);
	}

	public void logOut() {
		current = null;
	}
}
