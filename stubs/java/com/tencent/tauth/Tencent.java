/*
 * Stand-in for the QQ open SDK's session: the stand-in SocialHelper's QQ login logs it in with the
 * device's stand-in open id, which its token then holds.
 */
package com.tencent.tauth;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken qqToken = new QQToken();

    public void login(String openId) {
        qqToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
