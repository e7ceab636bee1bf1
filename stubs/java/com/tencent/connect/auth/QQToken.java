/*
 * Stand-in for the QQ open SDK's login token: it holds the open id of the logged-in stand-in
 * account, or null before a QQ login.
 */
package com.tencent.connect.auth;

public class QQToken {

    private String openId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
