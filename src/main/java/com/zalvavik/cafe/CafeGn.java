/*
 * Connects a game to Naver through the Glink community SDK (cafe home, screenshot and video posts)
 * and Naver OAuth login. InitCafe must succeed first, because it stores the shared static Activity
 * and creates mOAuthLoginInstance, which the other methods use. NaverLogin keeps the caller's
 * listener and opens the login screen. mOAuthLoginHandler then either reports the OAuth error or
 * starts RequestApiTask, which fetches the profile in the background and reports the user id and
 * refresh token to that listener.
 */
package com.zalvavik.cafe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.zalvavik.youlu.LoginListener;
import com.naver.glink.android.sdk.Glink;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.u8.sdk.U8SDK;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CafeGn {
	private static CafeGn Instance;
	String TAG = U8SDK.TAG;

	public static synchronized CafeGn getInstance() {
		if( Instance == null ) {
			Instance = new CafeGn();
		}
		return Instance;
	}


	public static OAuthLogin mOAuthLoginInstance;

	/**
	 * Static and set by InitCafe; logout, login, the OAuth handler, the profile request and
	 * openCafeVip all use this Activity.
	 */
	private static Activity context;
	private LoginListener mNaverLoginListener;
	public Map<String, String> mUserInfoMap;

	/**
	 * Becomes true only after Glink and OAuth setup both ran without throwing; it stays false when
	 * InitCafe returns early.
	 */
	public Boolean isInitOk = false;

	public void InitCafe(String _cafeId,String clientId, String clientSecret, Activity _context,String appName) {

		context = _context;
		// Only empty strings are rejected; if any of the three is empty, nothing is initialized.
		if("".equals(clientId) || "".equals(clientSecret) || "".equals(_cafeId)) {
			Log.e(TAG, "->>>> Cafe SDK 参数 clientId/clientSecret/cafeId 未配置，无法初始化！！！！");
			return;
		}

		Log.d(TAG, "->>>> InitCafe");
		// _cafeId must be numeric text, since Integer.valueOf otherwise throws
		// NumberFormatException, which leaves InitCafe before the OAuth setup with isInitOk false.
		Glink.init(context, clientId, clientSecret, Integer.valueOf(_cafeId));

		Glink.setUseVideoRecord(_context, true); // 사용가능시 true, 사용불가능시 false
		Glink.setUseScreenshot(_context, true); // 사용가능시 true, 사용불가능시 false

		// Isolated so that a failure while registering listeners does not stop the Naver login
		// setup that follows.
		try{
			SetCafeListener(_context);
		} catch(Exception e) {
			Log.e(TAG, "->>>> SetCafeListener Error !");
		}

		mOAuthLoginInstance = OAuthLogin.getInstance();
		mOAuthLoginInstance.init(context, clientId, clientSecret, appName);
		isInitOk = true;
	}

	/**
	 * Article, comment and vote events are received but ignored. A screenshot click captures the
	 * screen and hands its URI to Glink's image writer, and a finished recording hands its path to
	 * the video writer.
	 */
	private void SetCafeListener(final Activity context)
	{
		Log.d(TAG, "->>>> SetCafeListener.");
		Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
			@Override
			public void onPostedArticle(int articleId, int cafeId, int menuId) {
				// articleId: 게시글 ID
				// cafeId: 카페 ID
				// menuId: 메뉴 ID
			}
		});

		Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
			@Override
			public void onPostedComment(int commentId) {}
		});

		Glink.setOnVotedListener(new Glink.OnVotedListener() {
			@Override
			public void onVoted(int voteId) {
				// 파라미터 voteId는 투표 id
			}
		});

		Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener()
		{
			@Override
			public void onScreenshotClick() {
				// The screenshot's file: URI string, or null when the file could not be created.
				Glink.startImageWrite(context, screenshot(context));
			}
		});

		Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
			@Override
			public void onRecordFinished(String videoPath) {
				//videoPath 는 로컬에 생성된 비디오 파일 경로 String
				Glink.startVideoWrite(context,videoPath);
			}
		});
	}

	/**
	 * Needs mOAuthLoginInstance from InitCafe; the result arrives later through
	 * mOAuthLoginHandler, not as a return value.
	 */
	public void NaverLogin(LoginListener loginListener) {
		Log.d(TAG, "->>>> NaverLogin");
		mNaverLoginListener = loginListener;
		mOAuthLoginInstance.startOauthLoginActivity(context, mOAuthLoginHandler);
	}

	public void NaverLogout() {
		Log.d(TAG, "->>>> NaverLogout");
		mOAuthLoginInstance.logout(context);
	}

	/**
	 * On success the listener hears nothing until RequestApiTask has fetched the profile. On
	 * failure it gets an empty id and token, false, and a message such as errorCode:X,
	 * errorDesc:Y.
	 */
	private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
		@Override
		public void run(boolean success) {
			if (success) {
				String accessToken = mOAuthLoginInstance.getAccessToken(context);
				String refreshToken = mOAuthLoginInstance.getRefreshToken(context);
				long expiresAt = mOAuthLoginInstance.getExpiresAt(context);
				String tokenType = mOAuthLoginInstance.getTokenType(context);
				new RequestApiTask().execute();
			} else {
				String errorCode = mOAuthLoginInstance.getLastErrorCode(context).getCode();
				String errorDesc = mOAuthLoginInstance.getLastErrorDesc(context);
				String detailError = "errorCode:" + errorCode + ", errorDesc:" + errorDesc;
				mNaverLoginListener.onRet("", "", false, detailError);
			}
		};
	};

	/**
	 * Because the request runs in doInBackground, the listener's onRet is called on the worker
	 * thread, not the main thread.
	 */
	private class RequestApiTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "https://openapi.naver.com/v1/nid/me";
			String at = mOAuthLoginInstance.getAccessToken(context);
			String json = mOAuthLoginInstance.requestApi(context, at, url);

			if( json!=null && !"".equals(json) ){
				try{
					JSONObject resultObj = new JSONObject(json);
					// When keys are missing, the message falls back to Login fail and the code to
					// 10000, which is not 00 and so counts as a failure.
					String messageStr = "Login fail";
					if( resultObj.has("message") ){
						messageStr = resultObj.getString("message");
					}
					String resultCode = "10000";
					if( resultObj.has("resultcode") ){
						resultCode = resultObj.getString("resultcode");
					}
					// Success needs resultcode 00, a response object and a non-empty id inside it;
					// the listener then gets that id, the current refresh token and true.
					if( "00".equals(resultCode) ){
						//登录成功
						if( resultObj.has("response") ){
							JSONObject responseObj = new JSONObject( resultObj.getString("response") );

							String userid = "";
							if( responseObj.has("id") ){
								userid = responseObj.getString("id");
							}
							if( "".equals(userid) ){
								mNaverLoginListener.onRet("", "", false, "Userid  Error!");
							} else {
								mNaverLoginListener.onRet(userid, mOAuthLoginInstance.getRefreshToken(context), true, "Userid  Error!");
							}

						} else {
							//登录失败
							mNaverLoginListener.onRet("", "", false, messageStr);
						}
					} else {
						//登录失败
						mNaverLoginListener.onRet("", "", false, messageStr);
					}

				}catch (JSONException e) {
					mNaverLoginListener.onRet("", "", false, "Json Data Error!");
					e.printStackTrace();
				}
			} else {
				mNaverLoginListener.onRet("", "", false, "User Data Error!");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void content) {
		}
	}

	/**
	 * Renders the whole decor view through its drawing cache and writes a full-quality PNG into
	 * the app's private files directory, named screenshot plus the current time in milliseconds,
	 * so a capture at 123 ms becomes screenshot123.png.
	 */
	public String screenshot(Activity context){

		final View rootView = context.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache(true);
		final Bitmap screenshotBitmap = rootView.getDrawingCache(true);
		String imageFileName = "screenshot"+System.currentTimeMillis()+".png";
		String imagePath = null;
		try {

			File appFolder = new File(context.getFilesDir(), imageFileName);
			appFolder.createNewFile();
			imagePath = appFolder.toURI().toString();
			OutputStream fOut = new FileOutputStream(appFolder);
			screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		rootView.setDrawingCacheEnabled(false);

		return imagePath;
	}

	/**
	 * Reads an XML profile reply by position, not by tag name: the text of each non-wrapper
	 * element fills the next slot of returnValues. The slots are then mapped in order to email,
	 * nickname, enc_id, profile_image, age, gender, id, name and birthday.
	 */
	private Map<String, String> requestNaverUserInfo(String result) {
		String[] returnValues = new String[9];
		Log.e(TAG, "requestNaverUserInfo ->>>>>  "+result);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			// use encoded result string
			byte[] streamToUse = result.getBytes("UTF-8");
			InputStream is = new ByteArrayInputStream(streamToUse);
			xpp.setInput(is, "UTF-8");
			int idx = 0;

			boolean processing = false;

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// Start processing the XML
						break;

					case XmlPullParser.START_TAG:
						// Start of a tag, <something>
						String startTag = xpp.getName();
						// Wrapper and status tags clear the flag so their text is not stored; any
						// other tag marks the next text node as a value.
						if( startTag.compareTo("xml")==0 || startTag.compareTo("data")==0 ||
								startTag.compareTo("result")==0 || startTag.compareTo("resultcode")==0 ||
								startTag.compareTo("message")==0 || startTag.compareTo("response")==0 )
							processing = false;
						else {
							processing = true;
						}
						break;

					case XmlPullParser.END_TAG:
						// End of a tag, </something>
						String endTag = xpp.getName();
						processing = false;
						break;

					case XmlPullParser.TEXT:
						// Text between start and end tags
						String strMsg = xpp.getName();
						if (processing) {
							if (xpp.getText() == null) {
								returnValues[idx] = "";
							} else {
								returnValues[idx] = xpp.getText();
								returnValues[idx] = returnValues[idx].trim();
							}
							idx++;
						}
						// Clearing after every end tag and every text node keeps whitespace
						// between elements from taking a slot, so <nickname> kim </nickname> as
						// the second value stores kim in returnValues[1].
						processing = false;
						break;

					default:
						// Not needed
						break;
				}
				eventType = xpp.next();
			} // end while
		} catch (Exception e) {
			Log.e("dd", "Error in network call", e);
		}

		Map<String,String>resultMap = new HashMap<String,String>();
		resultMap.put("email",returnValues[0]);
		resultMap.put("nickname",returnValues[1]);
		resultMap.put("enc_id",returnValues[2]);
		resultMap.put("profile_image",returnValues[3]);
		resultMap.put("age",returnValues[4]);
		resultMap.put("gender",returnValues[5]);
		resultMap.put("id",returnValues[6]);
		resultMap.put("name",returnValues[7]);
		resultMap.put("birthday",returnValues[8]);


		// Counts as logged in only when slot 6, the id, was filled.
		Boolean isLogin = (returnValues[6]==null)?false:true;

		mNaverLoginListener.onRet(returnValues[6], mOAuthLoginInstance.getRefreshToken(context), isLogin, "success");
		return resultMap;
	}



	public void openCafeVip() {
		Log.d(U8SDK.TAG, "->>>> open");
		Glink.startHome(context);
	}
}
