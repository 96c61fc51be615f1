/*
 * Runs in-app billing for one product at a time through an IabHelper, reports each purchase to the
 * game server, and consumes it once the server accepts it. initGoogleData must run first; its
 * asynchronous setup sets iap_is_ok, which buy and CheckOrder require. Both query the inventory:
 * an owned purchase of SKU_Current is reported again before anything new is bought, otherwise the
 * purchase flow starts with the order JSON as extra data. googlepay_result posts a signed request
 * and, on server code 0000, records revenue events and consumes the item on the main thread.
 */
package com.zalvavik.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zalvavik.AppsFlyer.AppsFlyerGn;
import com.zalvavik.facebook.FacebookGn;
import com.zalvavik.google.utils.IabHelper;
import com.zalvavik.google.utils.IabResult;
import com.zalvavik.google.utils.Inventory;
import com.zalvavik.google.utils.Purchase;
import com.zalvavik.google.utils.SkuDetails;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.utils.GameUtil;
import com.u8.sdk.utils.PostUtil;
import com.u8.sdk.utils.PostUtilsListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayPurchase {
	
	static final String TAG = U8SDK.TAG;

	boolean mIsPremium = false;

	// request code for the purchase flow
	public static final int RC_REQUEST = 10001;

	boolean mSubscribedToInfiniteGas = false;

	private boolean iap_is_ok;
	private String SKU_Current;

	/**
	 * Filled from the package name when the instance is built, so instance() needs the U8SDK
	 * context ready; verifyDeveloperPayload later overwrites it.
	 */
	private String payload = U8SDK.getInstance().getContext().getPackageName();

	// The helper object
	IabHelper mHelper;

	public Activity m_Activity;
	private static GooglePlayPurchase m_instance;
	public static  GooglePlayPurchase instance(){
		if(m_instance==null)
			m_instance = new GooglePlayPurchase();
		return m_instance;
	}

	/**
	 * IabHelper claims the results of its own purchase flow. Any exception, such as mHelper being
	 * null before setup or after onDestroy, is dropped silently.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try{
			Log.e(U8SDK.TAG,"onActivityResult(" + requestCode + "," + resultCode
					+ "," + data);
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				Log.d(TAG, "onActivityResult结果已被IABUtil处理.");
			}
		}catch (Exception e){

		}
	}

	public void updateUi() {
	}

	void setWaitScreen(boolean set) {
	}

	/**
	 * Logs the message, then shows an alert on m_Activity's UI thread, so any thread can call it
	 * once initGoogleData has set the activity.
	 */
	void complain(final String message) {
		Log.e(TAG, "**** SlotsGenesis Error: " + message);
		m_Activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				alert("Error: " + message);

			}
		});
	}

	void alert(final String message) {


		m_Activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder bld = new AlertDialog.Builder(m_Activity);
				bld.setMessage(message);
				bld.setNeutralButton("OK", null);
				Log.d(TAG, "Showing alert dialog: " + message);
				bld.create().show();

			}
		});

	}

	/**
	 * Failures, including a cancel, show a toast and stop. Accepted purchases are reported on a
	 * new thread with againStartBuy false, so no new purchase follows the consume.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){

		@Override
		public void onIabPurchaseFinished(IabResult result,final Purchase purchase) {
			result.getResponse();
			if (result.isFailure()) {
				Toast.makeText(U8SDK.getInstance().getContext(),"Cancel", Toast.LENGTH_LONG).show();
				setWaitScreen(false);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Toast.makeText(U8SDK.getInstance().getContext(),"Verify Fail!", Toast.LENGTH_LONG).show();
				setWaitScreen(false);
				return;
			}

			Log.d(TAG, "购买成功.");
			new Thread(){
				public void run(){
					googlepay_result(purchase,false);
				}
			}.start();
		}
	};
	/**
	 * iap_is_ok turns true only in the setup callback on success, so buy and CheckOrder called
	 * before that callback are refused.
	 */
	public void initGoogleData(final Activity m_Activity, String base64EncodedPublicKey){
		this.m_Activity=m_Activity;
		iap_is_ok = false;
		SKU_Current = "";
		Log.d(TAG, "创建IAB helper...");
		mHelper = new IabHelper(this.m_Activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "初化完成.");
				if (!result.isSuccess()) {
					Toast.makeText(U8SDK.getInstance().getContext(),"Google pay init fail!", Toast.LENGTH_LONG).show();
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}
				iap_is_ok = true;

			}
		});
	}

	/**
	 * Shares mGotInventoryListener with buying, so if no owned purchase is found the listener goes
	 * on to launch the purchase flow for whatever SKU_Current holds.
	 */
	public void CheckOrder(){
		if (!iap_is_ok) {
			Log.d(TAG, "未初始化完成，不能检验订单..");
			return;
		}
		try {
			Log.d(TAG, "检查漏单情况.");
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	};

	/**
	 * A failed query ends the flow without buying. An owned purchase of SKU_Current is reported
	 * with againStartBuy true. Once the server accepts it and the item is consumed, GotoBuy
	 * queries again, now finds nothing owned, and opens the purchase screen for the new order.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "查询操作完成");
			if (result.isFailure()) {
				Log.d(TAG, "查询失败！");
				return;
			}else{
				Log.d(TAG, "查询成功！");
			}
			SkuDetails mSku = inventory.getSkuDetails(SKU_Current);
			if(mSku!=null){
				System.out.println("skuDetails my:"+mSku);
			}
			Purchase curpurchase = inventory.getPurchase(SKU_Current);
			if (curpurchase != null && verifyDeveloperPayload(curpurchase)) {

				Log.d(TAG, SKU_Current);
				System.out.println("属于SKU_Curent");
				Log.e(U8SDK.TAG, "查询到有未消耗  订单号" );
				googlepay_result(curpurchase,true);
			} else {
				try {
					// ExtraData is the order JSON from buy; googlepay_result expects to read it
					// back from the purchase's developer payload.
					mHelper.launchPurchaseFlow(m_Activity,SKU_Current, RC_REQUEST, mPurchaseFinishedListener,ExtraData);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private String ExtraData = "";

	boolean verifyDeveloperPayload(Purchase p) {
		payload = p.getDeveloperPayload();
		// The payload is not checked; every purchase is accepted.
		return true;
	}

	/**
	 * Missing payload keys fall back to "", "0" or 0. payType is read with getInt, so a numeric
	 * string such as "2" becomes 2; a non-numeric one throws into the outer catch, which shows
	 * GameServerError:500.
	 */
	public void googlepay_result(final Purchase purchase,final Boolean againStartBuy) {
		JSONObject paramObj = new JSONObject();
		JSONObject dataObj = null;
		try {
			dataObj = new JSONObject(purchase.getDeveloperPayload());
			String spid = "";
			if(dataObj.has("spid")){
				spid = dataObj.getString("spid");
			}
			String srvid = "";
			if(dataObj.has("serverid")){
				srvid = dataObj.getString("serverid");
			}
			String userid = "";
			if(dataObj.has("userid")){
				userid = dataObj.getString("userid");
			}
			String cpordernum = "";
			if(dataObj.has("cpordernum")){
				cpordernum = dataObj.getString("cpordernum");
			}
			String SuccessPrice = "0";
			if(dataObj.has("Price")){
				SuccessPrice = dataObj.getString("Price");
			}
			String CpProductId = "0";
			if(dataObj.has("CpProductId")){
				CpProductId = dataObj.getString("CpProductId");
			}
			JSONObject DJson = new JSONObject(purchase.getOriginalJson());

			String packageName = purchase.getPackageName();
			String productId = "";
			if(dataObj.has("productId")){
				productId = dataObj.getString("productId");
			}
			String purchaseToken = "";
			if(dataObj.has("purchaseToken")){
				purchaseToken = dataObj.getString("purchaseToken");
			}
			int payType = 0;
			if(dataObj.has("payType")){
				payType = dataObj.getInt("payType");
			}
			String CpProductUtil = "";
			if(dataObj.has("CpProductId")){
				CpProductUtil = dataObj.getString("CpProductId");
			}
			String Cointype = "";
			if(dataObj.has("CoinNum")){
				Cointype = dataObj.getString("CoinNum");
			}
			/******构造时间截********/
			Calendar calendar = Calendar.getInstance();
			// One reading in milliseconds feeds both the time field and the cky hash.
			long timeStamp = calendar.getTimeInMillis();
			String time = String.valueOf(timeStamp);

			paramObj.put("spid", spid);
			paramObj.put("serverid", srvid);
			paramObj.put("userid", userid);
			paramObj.put("OrderID", purchase.getOrderId());
			paramObj.put("packageName", packageName);
			paramObj.put("productId", CpProductUtil);
			paramObj.put("payType", payType);
			paramObj.put("purchaseToken", purchaseToken);
			paramObj.put("sign", purchase.getSignature());
			// The original purchase JSON goes out Base64 encoded next to its signature;
			// Base64.DEFAULT inserts line breaks into the encoded text.
			paramObj.put("d", new String(Base64.encode(purchase.getOriginalJson().getBytes(), Base64.DEFAULT)));
			paramObj.put("cpordernum", cpordernum);
			paramObj.put("time", time);
			// Lowercase MD5 of the fields joined without separators in this order, with numbers as
			// decimal text. Example: spid a, package p, time 1000, cpordernum o, userid u, payType
			// 2, order G, product c, server s, CoinNum 5 hash the string ap1000ou2Gcs5.
			paramObj.put("cky", EncryptUtils.md5(spid + packageName + timeStamp + cpordernum + userid + payType + purchase.getOrderId()+ CpProductUtil + srvid+Cointype).toLowerCase());
			final String finalSuccessPrice = SuccessPrice;
			final String finalCpProductId = CpProductId;
			PostUtil.getInstance().getPostRetsult(paramObj.toString(),
					U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "CallbackUrl")),
					new PostUtilsListener() {
						@Override
						public void onRet(String ret) {
							// A null or empty reply shows GameServerError. A reply without code
							// counts as 500; any code other than 0000 shows msg in a dialog.
							if (ret!=null && !"".equals(ret)){
								try{
									Log.e(U8SDK.TAG, "回调"+ ret.toString());
									JSONObject payResult = new JSONObject(ret);
									String code = "500";
									if(payResult.has("code")){
										code = payResult.getString("code");
									}
									String msg = "Purchase  Error!";
									if(payResult.has("msg")){
										msg = payResult.getString("msg");
									}
									if("0000".equals(code)){
										// Delivery counts as done only if the SKU also equals
										// SKU_Current; otherwise nothing is tracked, consumed or
										// shown.
										if("0000".equals(code)&&purchase.getSku().equals(SKU_Current)){
											Map<String,Object> tempMap = new HashMap<String,Object>();
											// Revenue is the payload's Price string, and currency
											// comes from the CURRENCY string resource; the event
											// is named by CpProductId.
											tempMap.put("af_revenue", finalSuccessPrice);
											tempMap.put("af_currency", U8SDK.getInstance().getContext().getString(
													GameUtil.getStringId(U8SDK.getInstance().getContext(), "CURRENCY")));

											Log.d(U8SDK.TAG, "AppsFlyer  采集 支付事件:"+finalSuccessPrice);
											AppsFlyerGn.getInstance().trackEvent(finalCpProductId, tempMap);

											FacebookGn.getInstance().SuccessPurchase();

											Log.e(U8SDK.TAG,"购买的产品是消耗品， 执行消耗操作。");
											// Consume starts on the main thread. A successful
											// consume with againStartBuy true calls GotoBuy, which
											// leads a redelivered purchase on to the waiting new
											// order.
											U8SDK.getInstance().runOnMainThread(new Runnable() {
												@Override
												public void run() {
													try{
														mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
															@Override
															public void onConsumeFinished(Purchase purchase, IabResult result) {
																// if we were disposed of in the meantime, quit.
																if (mHelper == null) return;
																if (result.isSuccess()) {
																	if(true==againStartBuy){
																		GotoBuy();
																		Log.d(TAG, "Consumption successful.补单操作，继续发起充值.");
																	}else{
																		Log.d(TAG, "Consumption successful.");
																	}
																}
																else {
																	Log.d(TAG,"商品消耗失败."+result.getMessage());
																}
															}
														});
													}catch(IabHelper.IabAsyncInProgressException e) {
														e.printStackTrace();
													}
												}
											});
											ShowToast(msg);
										}
									}else{
										dialog(msg);
									}
								}catch(JSONException e){
									ShowToast("PayRetsultError!");
									e.printStackTrace();
								}
							}else{
								ShowToast("GameServerError!");
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
			dialog("GameServerError:500");
			Log.e(U8SDK.TAG,"回调发货出错"+e.toString());
		}
	}

	private void ShowToast(final String msg){
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(U8SDK.getInstance().getContext(),msg, Toast.LENGTH_LONG).show();;
			}
		});
	}

	/**
	 * A query already in progress throws; the trace is only printed, and this call does nothing
	 * more.
	 */
	private void GotoBuy(){
		Log.d(U8SDK.TAG,"唤起谷歌支付.");
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/**
	 * SKU_Current and ExtraData are shared with the inventory listener and purchase flow, so a
	 * later buy replaces what a pending query will use. If setup has not succeeded, an alert is
	 * posted to the main looper instead.
	 */
	public void buy(final String sku,String extraData) {
		if(iap_is_ok){
			SKU_Current = sku;
			ExtraData = extraData;
			GotoBuy();
		}else{
			new Handler(m_Activity.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					complain("Google Play init failed,You can't pay now,Make sure your area support Google Play or restart game again!");
				}
			});
		}

	}


	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful.");
			}
			else {
				dialog("Error while consuming: " + result);
				setWaitScreen(false);
			}
			updateUi();
			Log.d(TAG, "End consumption flow.");
		}
	};
	IabHelper.OnConsumeFinishedListener mInitConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;
			if (result.isSuccess()) {
				Log.d(TAG, "init Consumption successful.");
			}
			else {
				Log.d(TAG, "init Error while consuming: " + result);
			}
			Log.d(TAG, "End init consumption flow.");
		}
	};




	/**
	 * After this the consume listeners see a null mHelper and return early.
	 */
	public void onDestroy() {
		if (mHelper != null){
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
			mHelper = null;
		}
	}
	public boolean canMakePayMent(){
		return iap_is_ok;
	}

	/**
	 * Builds the dialog on the U8SDK context and posts it to the main thread, so any thread can
	 * call it.
	 */
	public void dialog(final String str){
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(U8SDK.getInstance().getContext());
				builder.setMessage(str);
				builder.setTitle("");
				builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

	}

	public void toast(final String str){
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(U8SDK.getInstance().getContext(),str, Toast.LENGTH_LONG).show();
			}
		});
	}

}
