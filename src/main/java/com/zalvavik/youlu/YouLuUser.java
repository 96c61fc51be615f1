/*
 * Implements the U8UserAdapter user plugin by forwarding each call to the YouLuSDK singleton,
 * whose setup runs when the plugin is constructed.
 */
package com.zalvavik.youlu;

import android.app.Activity;

import com.u8.sdk.U8SDK;
import com.u8.sdk.U8UserAdapter;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.utils.Arrays;

public class YouLuUser extends U8UserAdapter {

    /**
     * isSupportMethod returns true only for these six names.
     */
    private String[] supportedMethods = new String[]{
            "login",
            "submitExtraData",
            "exit",
            "switchLogin",
            "logout",
            "openActivity"
    };

    /**
     * The ctx argument is not used; InitSdkParam reads SDKParams from U8SDK, so U8SDK must hold
     * its params and context before this plugin is built.
     */
    public YouLuUser(Activity ctx){
        YouLuSDK.getInstance().InitSdkParam(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        YouLuSDK.getInstance().login();
    }
    @Override
    public  void  logout(){
        YouLuSDK.getInstance().logout();
    }
    @Override
    public void submitExtraData(UserExtraData data) {
        YouLuSDK.getInstance().submitExtraData(data);
    }
    @Override
    public void   exit(){
        YouLuSDK.getInstance().ExitGame();
    }
    @Override
    public void switchLogin() {
        YouLuSDK.getInstance().switchLogin();
    }
    @Override
    public void openActivity(String data ){ YouLuSDK.getInstance().openActivity(data); }
    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }
}
