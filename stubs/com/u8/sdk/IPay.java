/* Stand-in for the U8 SDK's pay plug-in interface. */
package com.u8.sdk;

public interface IPay {
    void pay(PayParams params);
    boolean isSupportMethod(String method);
}
