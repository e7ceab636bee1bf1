/*
 * Turns requests from BindActivity into UserObservable calls and reports each outcome through the
 * attached ViewBind, skipping the callback when no view is attached. Picture captchas arrive as
 * Base64 text and are decoded into a Bitmap here. Bind and unbind both take the openid of the
 * logged-in user from UserLoginManager.
 */
package com.norvavan.avatar.ui.bind

import android.graphics.BitmapFactory
import android.util.Base64

import com.norvavan.avatar.bean.PictureCaptcha
import com.norvavan.avatar.model.observable.UserObservable
import com.norvavan.avatar.user.UserLoginManager
import com.cherish.basekit.mvp.presenter.MvpPresenter

class PresenterBind : MvpPresenter<ViewBind>() {
    /**
     * 获取图形验证码
     */
    fun getPictureCaptcha() {
        UserObservable.getPictureCaptcha().subscribe({ captchaRsp: PictureCaptcha? ->
            if (captchaRsp != null) {
                // img holds Base64 text; decoding it gives the image bytes that BitmapFactory
                // turns into the Bitmap the view shows.
                val pictureCaptcha = Base64.decode(captchaRsp.img, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(pictureCaptcha, 0, pictureCaptcha.size)
                mvpView?.onGetCaptchaSuccess(captchaRsp.id, bitmap)
            } else {
                // A null response and a stream error both end in onGetCaptchaFailure, so the view
                // handles them the same way.
                mvpView?.onGetCaptchaFailure()
            }
        }, { mvpView?.onGetCaptchaFailure() })
    }

    /**
     * 获取短信验证码
     */
    fun getSmsCodeCaptcha(tel: String, id: String, code: String) {
        UserObservable.getSmsCodeCaptcha(tel, id, code)
            .subscribe {
                mvpView?.onGetSmsCodeResult(it)
            }
    }

    /**
     * 绑定手机号
     */
    fun bind(tel: String, code: String) {
        val openid = UserLoginManager.getUser().openid
        // With no openid the request is not sent and onBindResult is never called, so the screen
        // shows no result.
        if (openid.isNullOrEmpty()) return
        UserObservable.bind(openid, tel, code)
            .subscribe {
                mvpView?.onBindResult(it)
            }
    }

    /**
     * 解绑手机号
     */
    fun unbind(tel: String, code: String) {
        val openid = UserLoginManager.getUser().openid
        if (openid.isNullOrEmpty()) return
        UserObservable.unbind(openid, tel, code)
            .subscribe {
                mvpView?.onBindResult(it)
            }

    }

}
