/* Stand-in for Naver login's result handler, which cannot be had here. */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
	public abstract void run(boolean success);
}
