/*
 * Abstract callback whose single method receives login identifiers, status flag, message.
 */
package com.zalvavik.youlu;

abstract public class LoginListener {
    abstract public void onRet(String id,String idToken,Boolean isLogin,String message);
}
