/*
 * Exposes one optional channel feature, opening the customer service page, by forwarding it to
 * YouLuSDK and reporting support only for that method name.
 */
package com.zalvavik.youlu;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.U8ChannelApiAdapter;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.utils.Arrays;

public class YouLuChannelapi extends U8ChannelApiAdapter  {


    private String[] supportedMethods = new String[]{
            "OpenCustomerServicePage",
    };



    public YouLuChannelapi(Activity activity){

    }


    @Override
    public void OpenCustomerServicePage(UserExtraData data) {
        YouLuSDK.getInstance().OpenCustomerServicePage(data);
    }

    @Override
    public boolean isSupportMethod(String s) {
        Log.d(U8SDK.TAG, "isSupportMethod->" + s);
        // A newly overridden method needs its name added to supportedMethods to be reported.
        return Arrays.contain(supportedMethods, s);
    }
}
