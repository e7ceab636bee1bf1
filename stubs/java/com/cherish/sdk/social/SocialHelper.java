/*
 * Stand-in for the cherish social sign-in SDK (QQ and WeChat login): no login can happen here,
 * so every login attempt reports socialError(code, msg) on the main looper and never
 * loginSuccess. The QQ session it holds (getTencent) is never logged in.
 */
package com.cherish.sdk.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cherish.sdk.social.callback.SocialLoginCallback;
import com.tencent.tauth.Tencent;

public class SocialHelper {

    private static final int LOGIN_UNAVAILABLE = -1;
    private static final SocialHelper INSTANCE = new SocialHelper();

    private final Tencent tencent = new Tencent();

    private SocialHelper() {
    }

    public static SocialHelper getInstance() {
        return INSTANCE;
    }

    public void loginQQ(Activity activity, SocialLoginCallback callback) {
        fail(callback, "QQ登录不可用");
    }

    public void loginWX(Activity activity, SocialLoginCallback callback) {
        fail(callback, "微信登录不可用");
    }

    public Tencent getTencent() {
        return tencent;
    }

    /**
     * No login screen is ever started, so there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void fail(final SocialLoginCallback callback, final String msg) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.socialError(LOGIN_UNAVAILABLE, msg);
            }
        });
    }
}
