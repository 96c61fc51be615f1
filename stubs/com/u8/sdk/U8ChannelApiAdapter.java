/* Stand-in for the U8 SDK's channel-api plug-in base: the calls a game makes on its channel plug-in. */
package com.u8.sdk;

public abstract class U8ChannelApiAdapter {
    public void OpenCustomerServicePage(UserExtraData data) {}
    public abstract boolean isSupportMethod(String method);
}
