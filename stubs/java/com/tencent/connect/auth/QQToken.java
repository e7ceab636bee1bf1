/*
 * Stand-in for the QQ open SDK's login token: empty, since no QQ login can happen here.
 */
package com.tencent.connect.auth;

public class QQToken {
}
