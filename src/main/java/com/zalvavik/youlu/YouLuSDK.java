/*
 * Connects the U8SDK plugin calls to the helper singletons GoogleGn, FacebookGn, CafeGn,
 * AppsFlyerGn, IgawGn and OnestoreGn. InitSdkParam has to run first: it stores spid and tpuid,
 * sets the helpers up once and registers a lifecycle callback that forwards resume, pause, destroy
 * and activity results and reopens the permission screen. A login goes from login(Type) to a
 * provider, whose listener hands a prefixed id to loginCheck; that saves userid and reports JSON
 * to U8SDK, and pay later sends userid and tpuid to the store. getSdkChannel, read from a string
 * resource on each call, picks OnestoreGn or GoogleGn wherever the two differ.
 */
package com.zalvavik.youlu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.zalvavik.AppsFlyer.AppsFlyerGn;
import com.zalvavik.cafe.CafeGn;
import com.zalvavik.facebook.FacebookGn;
import com.zalvavik.google.GoogleGn;
import com.zalvavik.igaw.IgawGn;
import com.zalvavik.onestore.OnestoreGn;
import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.PayParams;
import com.u8.sdk.SDKParams;
import com.u8.sdk.SDKTools;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.utils.GameUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YouLuSDK {
    /**
     * Lazily created by getInstance; every caller shares this one object and its login and channel
     * state.
     */
    private static YouLuSDK Instance;

    public static final String LOGIN_TYPE_GOOGLE = "google";
    public static final String LOGIN_TYPE_NAVER = "naver";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    /**
     * Passed to PermissionsActivity; the result for this code reaches the callback's
     * onActivityResult along with the login results.
     */
    private static final int REQUEST_CODE = 0;

    /**
     * Prefixed provider id such as "gg_123", set only by a successful loginCheck and passed to the
     * store in pay; null until then.
     */
    private String userid;
    /**
     * spid and tpuid come from SDKParams on each InitSdkParam call and go into the login JSON;
     * tpuid is also sent with every pay.
     */
    private String spid;
    private String tpuid;
    private long uid;
    private String PayNotifyUrl;
    private int Ratio = 0;
    private Boolean isInitSuccess = false;


    private PermissionsChecker mPermissionsChecker;
    /** True from opening the permission screen until the resume that follows its return. */
    private boolean isPermissionsScreenOpen = false;
    /**
     * Captured once when the singleton is built, so U8SDK must already hold its context before the
     * first getInstance call; the permission screen is started from this activity.
     */
    private Activity activity = U8SDK.getInstance().getContext();

    /**
     * Starts as LOGIN_TYPE_GOOGLE and is overwritten by every login(Type), so switchLogin signs
     * out of the provider last chosen, even if that login failed.
     */
    public  String UserLoginType = LOGIN_TYPE_GOOGLE;
    /**
     * Synchronized so two threads calling at once still get a single instance.
     */
    public static synchronized YouLuSDK getInstance(){

        if(Instance == null){
                Instance = new YouLuSDK();

        }
        return Instance;
    }

    public void InitSdkParam(SDKParams params)
    {
        Log.d(U8SDK.TAG,"ULU LIB 20181026");
        // These two are refreshed on every call, even when the early return below skips the rest.
        this.spid    = params.getString("spid");
        this.tpuid   = params.getString("tpuid");

        // isInitSuccess becomes true only at the end of InitChannelSDK. If that throws, the next
        // call retries the whole setup.
        if(this.isInitSuccess){

            return;
        }

        InitChannelSDK();

        // Created after InitChannelSDK returns; the onResume callback registered there calls
        // lacksPermissions on it.
        mPermissionsChecker = new PermissionsChecker(activity);

    }

    /**
     * Unlike getStringParam, nothing here catches a failed resource lookup for the keys read
     * below, so such an exception propagates to InitSdkParam and isInitSuccess stays false.
     */
    private  void InitChannelSDK(){
        GoogleGn.getInstance().InitGoogle(U8SDK.getInstance().getContext());
        FacebookGn.getInstance().InitFacebook(U8SDK.getInstance().getApplication());
        AppsFlyerGn.getInstance().InitAppsFlyer(U8SDK.getInstance().getApplication(),U8SDK.getInstance().getContext().getString( GameUtil.getStringId(U8SDK.getInstance().getContext(),"DEV_key")));

        CafeGn.getInstance().InitCafe(
                U8SDK.getInstance().getContext().getString( GameUtil.getStringId(U8SDK.getInstance().getContext(),"cafeId")),
                U8SDK.getInstance().getContext().getString( GameUtil.getStringId(U8SDK.getInstance().getContext(),"clientId")),
                U8SDK.getInstance().getContext().getString( GameUtil.getStringId(U8SDK.getInstance().getContext(),"clientSecret")),
                U8SDK.getInstance().getContext(),
                SDKTools.getAppName(U8SDK.getInstance().getContext())
        );
        IgawGn.getInstance().InitIgaw(U8SDK.getInstance().getApplication());

    // OnestoreGn is set up only when the SdkChannel resource reads exactly "onestore"; destroy and
    // activity results are forwarded to it under the same test.
    if(    "onestore".equals(getSdkChannel())){

        OnestoreGn.getInstance().InitOnestore(U8SDK.getInstance().getContext());
        }


        // Registered before isInitSuccess is set, so if any helper init above throws, no callback
        // is registered and the next InitSdkParam call registers it then.
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            //activity 生命周期
            @Override
            public void onStart() {
                Log.d(U8SDK.TAG,"-->onStart");
            }

            @Override
            public void onResume() {
                Log.d(U8SDK.TAG,"-->onResume");
                // This runs on every resume. While any entry of PERMISSIONS is missing, the
                // permission screen opens again each time, except on the resume that follows its
                // own return, so that a denial gives the game back.
                IgawGn.getInstance().onResume(U8SDK.getInstance().getContext());
                    // 缺少权限时, 进入权限配置页面
                    if (isPermissionsScreenOpen) {
                        isPermissionsScreenOpen = false;
                    } else if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                        startPermissionsActivity();
                    }
            }

            @Override
            public void onPause() {
                Log.d(U8SDK.TAG,"-->onPause");
                IgawGn.getInstance().onPause();
            }

            @Override
            public void onStop() {
                Log.d(U8SDK.TAG,"-->onStop");
            }

            @Override
            public void onDestroy() {
                Log.d(U8SDK.TAG,"-->onDestroy");
                GoogleGn.getInstance().onDestroy();
                if("onestore".equals(getSdkChannel())){
                    OnestoreGn.getInstance().onDestroy();
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
                Log.d(U8SDK.TAG,"-->onNewIntent");
            }

            @Override
            public void onBackPressed() {
                Log.d(U8SDK.TAG,"-->onBackPressed");
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                Log.d(U8SDK.TAG,"-->onConfigurationChanged");
            }

            //在onActivityResult里面调用sdk的方法。
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.d(U8SDK.TAG,"-->onActivityResult");
                // Each result goes to GoogleGn and FacebookGn with no request-code filter here,
                // including the REQUEST_CODE result from PermissionsActivity; any filtering
                // happens inside the helpers.
                GoogleGn.getInstance().onActivityResult(requestCode,resultCode,data);
                FacebookGn.getInstance().onActivityResult(requestCode,resultCode,data);
                if("onestore".equals(getSdkChannel())){
                    OnestoreGn.getInstance().onActivityResult(requestCode,resultCode,data);
                }
            }

            //对应activity的onRequestPermissionsResult方法
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                Log.d(U8SDK.TAG,"-->onRequestPermissionsResult");
            }
        });
        // Set last, so only a run that got through every helper init and the callback registration
        // blocks later calls.
        isInitSuccess = true;

    }
    /**
     * lacksPermissions is checked against all ten entries on resume, so one missing entry is
     * enough to reopen the permission screen.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.VIBRATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
    };


    private void startPermissionsActivity() {
        Log.e(U8SDK.TAG,"startPermissionsActivity");
        isPermissionsScreenOpen = true;
        PermissionsActivity.startActivityForResult(activity, REQUEST_CODE, PERMISSIONS);
    }

    /**
     * Opens ChooseLoginTypeActivity from the U8SDK context; no provider login starts here.
     */
    public void login() {
        Intent intent = new Intent(U8SDK.getInstance().getContext(),ChooseLoginTypeActivity.class);
        U8SDK.getInstance().getContext().startActivity(intent);
    }

    /**
     * The type is stored before the switch, so an unknown value changes UserLoginType yet starts
     * no login and never reaches loginCheck. Each listener tags the provider id, for example
     * Google id 123 becomes "gg_123", so ids from different providers stay apart in userid and
     * open_id.
     */
    public void login(String Type){

        UserLoginType = Type;


        Log.d(U8SDK.TAG,"-->login " +UserLoginType);
        switch (Type){
            case LOGIN_TYPE_FACEBOOK:
                FacebookGn.getInstance().login(U8SDK.getInstance().getContext(), new LoginListener() {
                    @Override
                    public void onRet(String id, String idToken, Boolean isSuccess, String Msg) {
                        YouLuSDK.this.loginCheck( "fb_"+id, idToken, isSuccess, Msg);
                    }
                });
                break;
            case LOGIN_TYPE_GOOGLE:
                GoogleGn.getInstance().GoogleLogin(new LoginListener() {
                    @Override
                    public void onRet(String id, String idToken, Boolean isSuccess, String Msg) {
                        YouLuSDK.this.loginCheck("gg_"+id, idToken, isSuccess, Msg);
                    }
                });
                break;
            case LOGIN_TYPE_NAVER:
                CafeGn.getInstance().NaverLogin(new LoginListener() {
                    @Override
                    public void onRet(String id, String idToken, Boolean isSuccess, String Msg) {
                        YouLuSDK.this.loginCheck("na_"+ id, idToken, isSuccess, Msg);
                    }
                });
                break;

        }
    }

    /**
     * Looks up the string resource named key; any failure, including a missing resource, is logged
     * and gives null, so callers compare with the constant first, as in "1".equals(...).
     */
    public String getStringParam(String key)
    {
        String val = null;
        try
        {
            val = U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), key));
        }
        catch(Exception e)
        {
            Log.e(U8SDK.TAG,"->>>> 获取 String 参数错误 !");
        }

        return val;
    }
    /**
     * The result is handled inside runOnMainThread, where the Toast and onLoginResult run;
     * isSuccess is unboxed into a final local for the Runnable.
     */
    private  void  loginCheck( String Id, String IdToken, Boolean isSuccess, String Msg){

        final boolean isSuccess1 = isSuccess;
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(isSuccess1) {
                    JSONObject ext = new JSONObject();
                    YouLuSDK.this.userid = Id;
                    try {
                        // open_id and username both carry the prefixed id and attached is always
                        // empty. A JSONException only drops the remaining fields, and
                        // onLoginResult still gets what was put so far.
                        ext.put("open_id", Id);
                        ext.put("username", Id);
                        ext.put("token", IdToken);
                        ext.put("attached", "");
                        ext.put("tpUid", YouLuSDK.this.tpuid);
                        ext.put("spid", YouLuSDK.this.spid);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    U8SDK.getInstance().onLoginResult(ext.toString());

                    // The cafe page opens after a login only if the LoginSuccessShowCafe resource
                    // is "1" and CafeGn finished its init; a missing resource counts as off.
                    if("1".equals( getStringParam("LoginSuccessShowCafe"))){
                        if( CafeGn.getInstance().isInitOk){
                            CafeGn.getInstance().openCafeVip();
                        }
                    }

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    AppsFlyerGn.getInstance().trackEvent("login_complete",eventValue);
                }
                else{
                    Log.e(U8SDK.TAG, "Login Ereor:"+Msg);
                    Toast.makeText(U8SDK.getInstance().getContext(), "Login Fail:"+Msg,Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Only shows the game's exit dialog through U8SDK; it signs out of no provider, unlike
     * switchLogin.
     */
    public void logout() {
        Log.d(U8SDK.TAG,"-->exitSDK");
        U8SDK.getInstance().onGamePopExitDialog();
    }


    /**
     * Each known dataType is handled by its own if, so one value can fire several blocks: 2 sends
     * create_character and then enterinstance, while 3 sends only enterinstance. Unlisted types do
     * nothing.
     */
    public void submitExtraData(UserExtraData data){
        int dataType = data.getDataType();

      if(dataType == 1){

          Log.d(U8SDK.TAG,"-->选择服务器 ");
      }

      if(dataType == 2){
          Log.d(U8SDK.TAG,"-->创建角色 ");
          Map<String, Object> eventValue = new HashMap<String, Object>();
          AppsFlyerGn.getInstance().trackEvent("create_character",eventValue);
      }
        if(dataType == 3 || dataType == 2){
            Log.d(U8SDK.TAG,"-->登录角色 ");

            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerGn.getInstance().trackEvent("enterinstance",eventValue);

            // On role entry, types 2 and 3, a onestore channel calls CheckOrder on the main
            // thread.
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    if("onestore".equals(getSdkChannel())){

                        OnestoreGn.getInstance().CheckOrder();
                    }
                }
            });
        }

        if(dataType ==4 ){
            Log.d(U8SDK.TAG,"-->等级提升 Level："+data.getRoleLevel());

            Map<String, Object> eventValue = new HashMap<String, Object>();
            // For role level 12 this sends the event "level_12" with af_level 12; FacebookGn.Level
            // is called only when the level equals the string "50".
            eventValue.put("af_level",data.getRoleLevel() );
            AppsFlyerGn.getInstance().trackEvent("level_"+data.getRoleLevel(),eventValue);
            if("50".equals(data.getRoleLevel())){
                FacebookGn.getInstance().Level("50","LEVEL50" );
            }
        }
        if(dataType ==7 ){
            Log.d(U8SDK.TAG,"-->VIP 等级提升！ Level："+data.getDataTypeValue());
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_level",data.getDataTypeValue() );
            // VIP events follow the same pattern with getDataTypeValue, so value 3 gives the event
            // "vip_3".
            AppsFlyerGn.getInstance().trackEvent("vip_"+data.getDataTypeValue(),eventValue);
        }
        if(dataType ==5){
            Log.d(U8SDK.TAG,"-->退出游戏 " );
        }

        if(dataType ==12){
            Log.d(U8SDK.TAG,"-->切换账号 " );
        }

        if(dataType == 13){
            Log.d(U8SDK.TAG,"-->切换角色 ");
        }

        if(dataType == 11){
            Log.d(U8SDK.TAG,"-->玩家事件 ");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Type 11 uses getDataTypeValue itself as the event name, with an empty value map.
            AppsFlyerGn.getInstance().trackEvent(data.getDataTypeValue(),eventValue);

        }

    }

    /**
     * Finishes the activity held as the U8SDK context.
     */
    public void ExitGame() {
        Log.d(U8SDK.TAG,"-->ExitGame");
        U8SDK.getInstance().getContext().finish();
    }

    /**
     * Signs out only of the provider named by UserLoginType, then lets U8SDK run its switch flow;
     * a value matching none of the constants goes straight to onSwitchLogin.
     */
    public void switchLogin() {
        Log.d(U8SDK.TAG,"-->switchLogin: "+UserLoginType);

        if(LOGIN_TYPE_GOOGLE.equals(UserLoginType)){
            GoogleGn.getInstance().GoogleLogout();
        }
        else if(LOGIN_TYPE_FACEBOOK.equals(UserLoginType)){
            FacebookGn.getInstance().FacebookLogout();
        }
        else if(LOGIN_TYPE_NAVER.equals(UserLoginType)){
            CafeGn.getInstance().NaverLogout();
        }

        U8SDK.getInstance().onSwitchLogin();
    }

    public void pay(PayParams params){

        Log.d(U8SDK.TAG,"-->pay");
        String ExId = params.getProductId();
        String UserPrice;
        // A float price wins when present: floatPrice "0.99" is sent as is, while a null or empty
        // floatPrice with price 100 sends "100".
        if(params.getFloatPrice() == null || "".equals(params.getFloatPrice())){
            UserPrice = String.valueOf(params.getPrice());
        }
        else{
            UserPrice =  params.getFloatPrice();
        }

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Both tracking calls happen before the store is chosen, on every pay call.
        AppsFlyerGn.getInstance().trackEvent("af_purchase",eventValue);
        FacebookGn.getInstance().GoPurchase(params.getProductId(),String.valueOf(params.getCoinNum()));
        // Only the exact value "google" uses GooglePay; any other value, including "onestore" or
        // null from a failed lookup, goes to OneStorePay. Both receive the same eleven arguments,
        // with userid from the last successful login.
        if("google".equals(  getSdkChannel())){
            Log.d(U8SDK.TAG,"-->google  pay:" + UserPrice);

            GoogleGn.getInstance().GooglePay(    params.getSpid(),this.tpuid,
                    params.getServerId(),
                    UserPrice,
                    String.valueOf(params.getBuyNum()) ,
                    String.valueOf(params.getPayType()) ,
                    params.getOrderID(),
                    ExId,
                    this.userid,
                    params.getProductName(),
                    String.valueOf(params.getCoinNum()));
        }else{
            Log.d(U8SDK.TAG,"-->onestore  pay:" + UserPrice);

            OnestoreGn.getInstance().OneStorePay(    params.getSpid(),this.tpuid,
                    params.getServerId(),
                    UserPrice,
                    String.valueOf(params.getBuyNum()) ,
                    String.valueOf(params.getPayType()) ,
                    params.getOrderID(),
                    ExId,
                    this.userid,
                    params.getProductName(),
                    String.valueOf(params.getCoinNum()));
        }




    }

    /**
     * Returns the SdkChannel string resource as read on each call; when getStringParam fails it
     * yields null, and that null is what is returned.
     */
    public  String getSdkChannel(){
        String SdkChannel = "google";
        try
        {
            SdkChannel =  getStringParam("SdkChannel");
            Log.d(U8SDK.TAG,"SdkChannel : "+SdkChannel);
        }
        catch(Exception e)
        {
            Log.e(U8SDK.TAG,"SdkChannel Error: "+e.toString());
            SdkChannel = "google";
        }

        Log.d(U8SDK.TAG,"SdkChannel : "+SdkChannel);
        return SdkChannel;
    }

    /**
     * Forwards server name, role id, role level, VIP level as text, the current channel and role
     * name to IgawGn.openUrl.
     */
    public void OpenCustomerServicePage(UserExtraData  data )
    {
        IgawGn.getInstance().openUrl(data.getServerName(),data.getRoleID(),data.getRoleLevel(),String.valueOf(data.getVipLevel()),getSdkChannel(),data.getRoleName());
    }

    /**
     * True only when str parses as a JSON object; the parsed object is discarded and any exception
     * gives false.
     */
    private Boolean isJsonData (String str){

        try
        {

            JSONObject jsonObject = new JSONObject(str);
            return true;

        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Accepts either a plain name or a JSON object with a "type" field: "cafe" and {"type":"cafe"}
     * both open the cafe page, an object without "type" opens nothing, and other text is compared
     * as it is.
     */
    public void openActivity(String data){
        try {
            String acType = data;
            if(this.isJsonData(data)){
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.has("type")) {
                    acType = jsonObject.getString("type");
                }
                else{
                    acType = "";
                }
            }
            Log.d(U8SDK.TAG,"-->openActivity:"+acType);
            if("cafe".equals(acType)){
                CafeGn.getInstance().openCafeVip();
            }
        }catch (JSONException e) {
            e.printStackTrace();
            Log.d(U8SDK.TAG,"--> openActivity error :  "+e.toString());
        }

    }

}
