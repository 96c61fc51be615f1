/* Stand-in for the U8 SDK's PostUtil callback: the response body, "" on failure. */
package com.u8.sdk.utils;

public interface PostUtilsListener {
    void onRet(String body);
}
