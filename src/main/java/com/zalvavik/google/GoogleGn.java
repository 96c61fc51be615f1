/*
 * Connects Google sign-in and Play billing for the game SDK through one shared instance.
 * InitGoogle must run first: it stores the activity, builds the sign-in client and, when Play
 * services pass the check and the SDK channel is "google", starts billing setup in
 * GooglePlayPurchase. GoogleLogin opens the sign-in screen. The host must pass activity results to
 * onActivityResult, which reports the sign-in outcome to the stored listener and forwards results
 * to GooglePlayPurchase. GooglePay packs the order into a JSON string that googlepay_result later
 * parses.
 */
package com.zalvavik.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zalvavik.youlu.LoginListener;
import com.zalvavik.youlu.YouLuSDK;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.GameUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGn{
	private static GoogleGn Instance;
	/**
	 * Request code of the sign-in screen; it differs from GooglePlayPurchase.RC_REQUEST (10001),
	 * which keeps sign-in results apart from purchase results.
	 */
	private int GoogleRequestCode = 10000;
	private Activity GoogleContext = null;
	private GoogleSignInOptions gso;
	private GoogleSignInClient mGoogleSignInClient;
	private LoginListener mGoogleLoginListener;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static synchronized GoogleGn getInstance() {
		if (Instance == null) {
			Instance = new GoogleGn();
		}
		return Instance;
	}

	public void InitGoogle(Activity activity){
		Log.d(U8SDK.TAG,"初始化谷歌! ");
		GoogleContext = activity;
		// Asks for an ID token for the web client ID in the default_web_client_id string resource,
		// plus email and account ID; handleSignInResult hands the ID and token on.
		gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(GoogleContext.getString(GameUtil.getStringId(GoogleContext, "default_web_client_id")))
				.requestEmail()
				.requestId()
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(GoogleContext, gso);
		// If the check fails or the channel is not "google", billing setup is skipped and
		// GooglePlayPurchase keeps iap_is_ok false.
		if(checkPlayServices()){
			String sdkChannel = YouLuSDK.getInstance().getSdkChannel();
			if("google".equals(sdkChannel)){
				int key_id = GameUtil.getStringId(U8SDK.getInstance().getContext(), "Google_key");
				String key = U8SDK.getInstance().getContext().getString(key_id);
				GooglePlayPurchase.instance().initGoogleData(U8SDK.getInstance().getContext(),key);
			}
		} else {
			Toast.makeText(U8SDK.getInstance().getContext(),"No valid Google Play Services APK found.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Needs InitGoogle first, since the client and activity are set there; the stored listener is
	 * what handleSignInResult calls.
	 */
	public void GoogleLogin(LoginListener listener){
		Log.d(U8SDK.TAG,"谷歌 login!");
		mGoogleLoginListener= listener;
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		GoogleContext.startActivityForResult(signInIntent, GoogleRequestCode);
	}

	public void GoogleLogout(){
		Log.d(U8SDK.TAG,"GoogleLogout");
		mGoogleSignInClient.signOut();
	};

	public void CheckOrder(){
		GooglePlayPurchase.instance().CheckOrder();
	}

	public void onDestroy(){
		String sdkChannel = YouLuSDK.getInstance().getSdkChannel();
		if("google".equals(sdkChannel)){
			GooglePlayPurchase.instance().onDestroy();
		}
	}

	/**
	 * The JSON keys set here are the ones googlepay_result reads back. If a put throws, the trace
	 * is printed and the partly filled object is still passed to buy.
	 */
	public void GooglePay(String spid,String tpuid, String serverId, String Price, String buyNum, String payType, String orderId, String cpProductId, String userId, String productName,String CoinNum) {
		if (!checkPlayServices()) {
			Toast.makeText(U8SDK.getInstance().getContext(), "No valid Google Play Services APK found.", Toast.LENGTH_LONG).show();
			return;
		}
		JSONObject jsonInfo = new JSONObject();
		try {
			jsonInfo.put("userid", userId);
			jsonInfo.put("tpuid", tpuid);
			jsonInfo.put("serverid", serverId);
			jsonInfo.put("Price", Price);
			jsonInfo.put("spid", spid);
			jsonInfo.put("payType", payType);
			jsonInfo.put("CpProductId", cpProductId);
			jsonInfo.put("CoinNum", CoinNum);
			jsonInfo.put("cpordernum", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GooglePlayPurchase.instance().buy(cpProductId, jsonInfo.toString());
	};

	/**
	 * Returns true only on SUCCESS. A recoverable problem shows the Play services error dialog
	 * with request code 9000; any other problem finishes the U8SDK activity. Both failure paths
	 * return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(U8SDK.getInstance().getContext());
		if (resultCode != ConnectionResult.SUCCESS) {   // 未安装Google Play services或服务版本太老
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {			// 弹出错误对话框，点击后打开Google Play
				GooglePlayServicesUtil.getErrorDialog(resultCode, U8SDK.getInstance().getContext(), PLAY_SERVICES_RESOLUTION_REQUEST).show();

			} else {
				U8SDK.getInstance().getContext().finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Sign-in handling comes before forwarding, so an exception, such as a null client when
	 * InitGoogle never ran, is logged and also skips the call to GooglePlayPurchase.
	 */
	public void onActivityResult(int requestCode,int responseCode,Intent intent){
		Log.d(U8SDK.TAG,"谷歌 onActivityResult");
		try
		{
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			if (requestCode == GoogleRequestCode) {
				Log.d(U8SDK.TAG,"谷歌 onActivityResult " + GoogleRequestCode);
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
				handleSignInResult(result);
			}
			GooglePlayPurchase.instance().onActivityResult(requestCode, responseCode, intent);
		}catch (Exception e){
			Log.e(U8SDK.TAG,"谷歌 onActivityResult :"+e.toString());
		}
	}

	/**
	 * On failure the listener gets empty ID and token, false and the status's string form; it
	 * relies on GoogleLogin having set the listener.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			mGoogleLoginListener.onRet(acct.getId(),acct.getIdToken(),true,"success");
			Log.d(U8SDK.TAG,"谷歌 登录成功 " + acct.getId());
		} else {
			mGoogleLoginListener.onRet("","",false,""+result.getStatus());
			Log.d(U8SDK.TAG,"谷歌 登录失败" + result.getStatus());
		}
	}
}
