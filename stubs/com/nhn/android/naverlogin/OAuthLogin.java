/* Stand-in for Naver login, which cannot be had here: the id typed into the stand-in screen becomes the
 * signed-in account with new tokens, kept in memory until logout; requestApi answers the profile
 * request for that account. */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.UUID;

import standin.LoginScreen;

public class OAuthLogin {
	public enum ErrorCode {
		NONE(""), USER_CANCEL("the user cancelled"), NO_ID("no account id");

		final String desc;

		ErrorCode(String desc) {
			this.desc = desc;
		}

		public String getCode() {
			return name();
		}
	}

	private static final OAuthLogin INSTANCE = new OAuthLogin();
	private OAuthLoginHandler pending;
	private String userId, accessToken, refreshToken, tokenType;
	private long expiresAt;
	private ErrorCode lastError = ErrorCode.NONE;

	public static OAuthLogin getInstance() {
		return INSTANCE;
	}

	/** The stand-in talks to no server, so the client id and secret are not checked. */
	public void init(Context context, String clientId, String clientSecret, String appName) {
	}

	public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		pending = handler;
		activity.startActivity(new Intent(activity, NaverLoginScreen.class).putExtra(LoginScreen.NAME, "Naver")
				.putExtra(LoginScreen.ID, userId));
	}

	/** Called by the screen with the typed id, or null on cancel; reports to the pending handler. */
	void finishLogin(String id) {
		OAuthLoginHandler handler = pending;
		pending = null;
		lastError = id == null ? ErrorCode.USER_CANCEL : id.isEmpty() ? ErrorCode.NO_ID : ErrorCode.NONE;
		if (lastError == ErrorCode.NONE) {
			userId = id;
			accessToken = UUID.randomUUID().toString();
			refreshToken = UUID.randomUUID().toString();
			tokenType = "bearer";
			expiresAt = System.currentTimeMillis() / 1000 + 3600;
		}
		if (handler != null) {
			handler.run(lastError == ErrorCode.NONE);
		}
	}

	public void logout(Context context) {
		userId = accessToken = refreshToken = tokenType = null;
		expiresAt = 0;
	}

	public String getAccessToken(Context context) {
		return accessToken;
	}

	public String getRefreshToken(Context context) {
		return refreshToken;
	}

	public long getExpiresAt(Context context) {
		return expiresAt;
	}

	public String getTokenType(Context context) {
		return tokenType;
	}

	public ErrorCode getLastErrorCode(Context context) {
		return lastError;
	}

	public String getLastErrorDesc(Context context) {
		return lastError.desc;
	}

	/** Only the profile request is known; other urls answer null, a wrong or stale token an error. */
	public String requestApi(Context context, String token, String url) {
		if (!url.endsWith("/v1/nid/me")) {
			return null;
		}
		if (accessToken == null || !accessToken.equals(token)) {
			return "{\"resultcode\":\"401\",\"message\":\"invalid token\"}";
		}
		return "{\"resultcode\":\"00\",\"message\":\"success\",\"response\":{\"id\":" + JSONObject.quote(userId) + "}}";
	}
}
