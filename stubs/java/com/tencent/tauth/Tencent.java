/*
 * Stand-in for the QQ open SDK's session: there is no QQ app here, so the session is never logged
 * in and its token is empty.
 */
package com.tencent.tauth;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken qqToken = new QQToken();

    public QQToken getQQToken() {
        return qqToken;
    }
}
