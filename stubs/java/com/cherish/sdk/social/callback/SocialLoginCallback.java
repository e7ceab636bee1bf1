/*
 * Stand-in for the cherish social SDK's login callback (QQ / WeChat sign-in; the stand-in
 * SocialHelper calls loginSuccess with the device's stand-in account).
 */
package com.cherish.sdk.social.callback;

import com.cherish.sdk.social.entities.ThirdInfoEntity;

public interface SocialLoginCallback {

    void loginSuccess(ThirdInfoEntity info);

    void socialError(int code, String msg);
}
