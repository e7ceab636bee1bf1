/*
 * Stand-in for the cherish social SDK (QQ and WeChat login): there is no QQ or WeChat app here, so
 * a login signs in one stand-in account of this device at once. It calls loginSuccess on the main
 * looper with an open id made from the platform and the device's ANDROID_ID, so one device always
 * comes back as the same user; whether that user is VIP is only the server's answer. After a QQ
 * login the QQ session it holds (getTencent) is logged in.
 */
package com.cherish.sdk.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.cherish.sdk.social.callback.SocialLoginCallback;
import com.cherish.sdk.social.entities.ThirdInfoEntity;
import com.tencent.tauth.Tencent;

public class SocialHelper {

    private static final SocialHelper INSTANCE = new SocialHelper();

    private final Tencent tencent = new Tencent();

    private SocialHelper() {
    }

    public static SocialHelper getInstance() {
        return INSTANCE;
    }

    public void loginQQ(Activity activity, SocialLoginCallback callback) {
        ThirdInfoEntity info = signIn(activity, "qq", "QQ用户");
        tencent.login(info.getOpenId());
        succeed(callback, info);
    }

    public void loginWX(Activity activity, SocialLoginCallback callback) {
        succeed(callback, signIn(activity, "wx", "微信用户"));
    }

    public Tencent getTencent() {
        return tencent;
    }

    /**
     * No login screen is ever started, so there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static ThirdInfoEntity signIn(Activity activity, String platform, String nickname) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new ThirdInfoEntity(nickname, "1", "", platform + "-" + device);
    }

    private static void succeed(final SocialLoginCallback callback, final ThirdInfoEntity info) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.loginSuccess(info);
            }
        });
    }
}
