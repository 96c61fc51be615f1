/*
 * Wraps the Facebook SDK for login and app-event logging. InitFacebook sets up the SDK, a
 * CallbackManager tied to LoginManager and the event logger, and it logs the activated-app event
 * only on the first run that isFirstRun records. A login starts in login, which stores the
 * listener. The result returns through onActivityResult, which the host Activity must call, into
 * the callback that reports to that listener. Level, GoPurchase and SuccessPurchase send events
 * with parameter bundles.
 */
package com.zalvavik.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalvavik.youlu.LoginListener;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.GameUtil;

import java.util.Arrays;
import java.util.Collection;

/**
 * Singleton; InitFacebook must run before any other method, since callbackManager and mLogger are
 * created there.
 */
public class FacebookGn {
	private static FacebookGn Instance;
	/*
	 * @return 返回 FacebookGn 单例，SDK函数的调用均是通过此单例完成
	 */
	public static synchronized FacebookGn getInstance() {
		if( Instance == null ) {
			Instance = new FacebookGn();
		}
		return Instance;
	}

	private CallbackManager callbackManager;
	private AppEventsLogger mLogger;
	private LoginListener listener;

	public void InitFacebook(Application application){
		Log.d(U8SDK.TAG, "InitFacebook");
		FacebookSdk.sdkInitialize(application);
		callbackManager = CallbackManager.Factory.create();
		// Every outcome goes to the listener saved by login. Success passes the user id and access
		// token with true; cancel and error pass empty strings, false and a reason. Without a
		// listener, the result is only logged.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				String appId = loginResult.getAccessToken().getApplicationId();
				String userId = loginResult.getAccessToken().getUserId();
				Log.d(U8SDK.TAG, "Login success:" + loginResult.getAccessToken().getUserId());
				if(listener!=null){
					listener.onRet(loginResult.getAccessToken().getUserId(),loginResult.getAccessToken().getToken(), true, "success");
				}
				else  {
					Log.d(U8SDK.TAG, "FacebookGn.this.listener  is null ");
				}
			}

			@Override
			public void onCancel() {
				Log.d(U8SDK.TAG, "User Login Cancel !!!!!");
				if(listener!=null){
					listener.onRet("","", false, "User Cancel");
				}
				else  {
					Log.d(U8SDK.TAG, "FacebookGn.this.listener  is null ");
				}
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d(U8SDK.TAG, "Login Error:" + exception.toString());
				if(listener!=null){
					listener.onRet("","", false, exception.toString());
				}
				else  {
					Log.d(U8SDK.TAG, "FacebookGn.this.listener  is null ");
				}
			}
		});
		mLogger = AppEventsLogger.newLogger(application);
		if(isFirstRun(application)){
			//安装激活事件
			mLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
		}
	}

	/**
	 * This forwarding is the only route by which a login result reaches the callback registered in
	 * InitFacebook.
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 *派遣在某个特定级别
	 */
	public void Level(String level,String KEY){
		// KEY is the parameter name and level its value, so KEY level with 12 sends {level: 12}
		// with the achieved-level event.
		Log.d(U8SDK.TAG, "Facebook:  Achieve level 达到等级"+level );
		Bundle params = new Bundle();
		//KEY等级在这里
		params.putString(KEY, level);
		mLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
	}

	/**
	 * 用户发起购买事件
	 * num_items ：购买道具数量
	 * content_type ：此处字段为purchase
	 * content_id ：购买道具id
	 * currency ：货币类型
	 */
	public void GoPurchase(String goodsID ,String num) {
		Log.d(U8SDK.TAG, "Facebook: 用户发起购买 :"+num );
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, num);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "purchase");
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, goodsID);
		// The currency code is read from the string resource named CURRENCY in the U8SDK
		// Activity's resources.
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(),"CURRENCY")));
		mLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
	}
	/**
	 * 用户购买成功
	 */
	public void SuccessPurchase(){
		Log.d(U8SDK.TAG, "Facebook: 用户购买成功!");
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, "1");
		mLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, params);
	}


	/**
	 * Each call replaces the stored listener, so only the latest caller is told the result; only
	 * the public_profile permission is requested.
	 */
	public void login(Activity context, LoginListener listener){
		Log.d(U8SDK.TAG, "facebook login");
		this.listener = listener;
		Collection<String> permissions = Arrays.asList("public_profile");
		LoginManager.getInstance().logInWithReadPermissions(context, permissions);

	}

	public void FacebookLogout(){
		Log.d(U8SDK.TAG, "FacebookLogout");
		LoginManager.getInstance().logOut();
	}

	/**
	 * Returns false for null or empty names; GET_UNINSTALLED_PACKAGES also lets a package that was
	 * removed with its data kept count as present.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return false;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The first call on a fresh install reads the default true from the private preferences file
	 * share, writes false with commit, and returns true; every later call returns false.
	 */
	public static boolean isFirstRun(Context context) {
		boolean isFirstRun = true;
		SharedPreferences share = context.getSharedPreferences("share", context.MODE_PRIVATE);
		isFirstRun = share.getBoolean("isFirstRun", true);
		Editor editor = share.edit();
		if (isFirstRun) {
			Log.d(U8SDK.TAG, "用户第一次运行应用！");
			editor.putBoolean("isFirstRun", false);
			editor.commit();
		} else {
			Log.d(U8SDK.TAG, "用户不是第一次运行应用！");
		}
		return isFirstRun;
	}
}
