/* Stand-in for Naver login's sign-in screen, which cannot be had here: the shared stand-in screen,
 * which reports to OAuthLogin (and so to the pending handler) itself. */
package com.nhn.android.naverlogin;

import standin.LoginScreen;

public class NaverLoginScreen extends LoginScreen {
	@Override
	protected void done(String account) {
		finish();
		OAuthLogin.getInstance().finishLogin(account);
	}
}
