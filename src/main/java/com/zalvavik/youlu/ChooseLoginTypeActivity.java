/*
 * Shows a login chooser whose layout and button ids are looked up by name at runtime, then hands
 * the chosen provider to YouLuSDK. The Naver button appears only when the string resource
 * naverLogin is exactly "1"; otherwise it is removed from the layout. Each button closes the
 * chooser first and then starts the login with its own type constant, so the activity holds no
 * state after a choice.
 */
package com.zalvavik.youlu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.GameUtil;

public class ChooseLoginTypeActivity extends Activity {
    private Button btGoogle;
    private Button btnFacebook;
    private Button btn_naver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Skipped only on API 26, the level at which the platform throws if a translucent activity
        // requests an orientation; on other levels the screen follows the orientation of the
        // activity beneath it.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
        Log.d(U8SDK.TAG, "->>>>ChooseLoginTypeActivity");
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("login_activity", "layout", getPackageName()));
        this.btnFacebook = findViewById(getResources().getIdentifier("btn_facebook", "id", getPackageName()));
        this.btGoogle = findViewById(getResources().getIdentifier("btn_google", "id", getPackageName()));
        this.btn_naver = findViewById(getResources().getIdentifier("btn_naver", "id", getPackageName()));

        String naverLogin = getString(GameUtil.getStringId(U8SDK.getInstance().getContext(),"naverLogin"));
        if ("1".equals(naverLogin)) {
            // The cast assumes the Naver button's parent is a LinearLayout; any other parent type
            // would throw ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_naver.getLayoutParams();
            params.setMargins(0, ChooseLoginTypeActivity.dip2px(10, this), 0, 0);
            btn_naver.setLayoutParams(params);
        } else {
            btn_naver.setVisibility(View.GONE);
            btn_naver.setHeight(0);
        }
        //facebook登录
        this.btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                ChooseLoginTypeActivity.this.finish();
                YouLuSDK.getInstance().login(YouLuSDK.LOGIN_TYPE_FACEBOOK);
            }
        });
        //google登录
        this.btGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                ChooseLoginTypeActivity.this.finish();
                YouLuSDK.getInstance().login(YouLuSDK.LOGIN_TYPE_GOOGLE);
            }
        });

        //Naver登录
        this.btn_naver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLoginTypeActivity.this.finish();
                YouLuSDK.getInstance().login(YouLuSDK.LOGIN_TYPE_NAVER);
            }
        });
    }


    public static int dip2px(int dip, Context context) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dip at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dip * SCALE + 0.5);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
