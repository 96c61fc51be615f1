/* Stand-in for the U8 SDK's user plug-in base: the calls a game makes on its user plug-in. */
package com.u8.sdk;

public abstract class U8UserAdapter {
    public void login() {}
    public void logout() {}
    public void submitExtraData(UserExtraData data) {}
    public void exit() {}
    public void switchLogin() {}
    public void openActivity(String data) {}
    public abstract boolean isSupportMethod(String method);
}
