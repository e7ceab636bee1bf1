/*
 * Declares the callbacks that PresenterBind uses to return captcha, SMS code and bind or unbind
 * results to the screen; BindActivity implements them.
 */
package com.norvavan.avatar.ui.bind

import android.graphics.Bitmap
import android.util.Pair

import com.cherish.basekit.mvp.view.MvpView

interface ViewBind : MvpView {

    /**
     * 获取图形验证码成功
     */
    fun onGetCaptchaSuccess(picCaptchaId: String, pictureCaptcha: Bitmap)

    /**
     * 获取图形验证码失败
     */
    fun onGetCaptchaFailure()

    /**
     * 获取短信验证码结果
     */
    fun onGetSmsCodeResult(result: Pair<Boolean, String?>)

    /**
     * 绑定结果
     */
    fun onBindResult(success: Boolean)
}
