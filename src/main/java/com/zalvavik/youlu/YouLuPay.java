/*
 * Forwards every payment request to the YouLuSDK singleton and reports no optional methods as
 * supported.
 */
package com.zalvavik.youlu;

import android.app.Activity;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;

public class YouLuPay implements IPay {
    public YouLuPay(Activity activity) {
    }

    @Override
    public void pay(PayParams payParams) {
        YouLuSDK.getInstance().pay(payParams);
    }

    @Override
    public boolean isSupportMethod(String s) {
        return false;
    }
}
