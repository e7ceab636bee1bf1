/*
 * Runs the screen for binding a phone number or, when started with IS_BIND false, for verifying
 * the old number before unbinding. Each tap is checked locally and then passed to PresenterBind,
 * whose results come back through the ViewBind callbacks implemented here. The picture captcha id
 * saved by onGetCaptchaSuccess is sent with each SMS code request, and a failed SMS request
 * fetches a new picture captcha. A successful SMS request starts a 60-second timer, and
 * isCountDowning blocks further SMS requests until that timer finishes. onDestroy cancels the
 * timer.
 */
package com.norvavan.avatar.ui.bind

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Pair
import android.view.animation.LinearInterpolator
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.norvavan.avatar.R
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_bind.*

@CreatePresenter(PresenterBind::class)
class BindActivity : AbsMvpAppCompatActivity<ViewBind, PresenterBind>(), ViewBind {

    companion object {
        const val IS_BIND = "is_bind"
        /**
         * Starts this screen; isBind picks the mode that onCreate reads back, true for binding and
         * false for the unbind flow.
         */
        fun launch(context: Context, isBind: Boolean) {
            val intent = Intent(context, BindActivity::class.java)
            intent.putExtra(IS_BIND, isBind)
            context.startActivity(intent)
        }
    }

    /**
     * 图片验证码 Id
     */
    private var pictureCaptchaId: String? = null

    /**
     * 是否正在倒计时
     */
    private var isCountDowning = false

    /**
     * 倒计时辅助器
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * 是否绑定手机号
     */
    private var isBind = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind)
        // A missing extra defaults to bind mode, and both the labels and the presenter call chosen
        // on tap follow this flag.
        isBind = intent.getBooleanExtra(IS_BIND, true)
        tv_title.text = if (isBind) "绑定手机号" else "更改绑定手机号"
        tv_desc.text = if (isBind) "欢迎加入" else "更改手机号"
        tv_desc_detail.text = if (isBind) "输入手机号将自动与第三方账号绑定" else "请输入旧手机号进行验证"
        tv_bind.text = if (isBind) "绑定" else "解绑"

        iv_back.setOnClickListener { finish() }


        // 请求短信验证码
        tv_get_sms_code.setOnClickListener {
            // 只有手机号和图片验证码都填写后才能进行请求
            if (getRealText(et_phone_number).isEmpty()) {
                ToastUtils.showShort("请输入手机号")
                shake(et_phone_number)
                return@setOnClickListener
            }
            if (getRealText(et_pic_captcha).isEmpty()) {
                ToastUtils.showShort("请输入图片验证码")
                shake(et_pic_captcha)
                return@setOnClickListener
            }
            // This check runs after the field checks, so a tap during the countdown still shows
            // missing-field toasts but never sends a second request.
            if (isCountDowning) {
                return@setOnClickListener
            }

            // 请求服务器
            getMvpPresenter()?.getSmsCodeCaptcha(
                getRealText(et_phone_number),
                pictureCaptchaId ?: "",
                getRealText(et_pic_captcha)
            )
        }
        // Tapping the image asks for a new captcha; its id replaces pictureCaptchaId once
        // onGetCaptchaSuccess runs.
        iv_pic_captcha.setOnClickListener {
            // 请求图片验证码
            getMvpPresenter()?.getPictureCaptcha()
        }
        // 绑定
        tv_bind.setOnClickListener {
            // Checks run in screen order and stop at the first empty field, which is the one
            // shaken. The picture captcha must be filled even though bind and unbind send only the
            // phone number and SMS code.
            if (getRealText(et_phone_number).isEmpty()) {
                ToastUtils.showShort("请输入手机号")
                shake(et_phone_number)
                return@setOnClickListener
            }
            if (getRealText(et_pic_captcha).isEmpty()) {
                ToastUtils.showShort("请输入图片验证码")
                shake(et_pic_captcha)
                return@setOnClickListener
            }
            if (getRealText(et_sms_captcha).isEmpty()) {
                ToastUtils.showShort("请输入短信验证码")
                shake(et_sms_captcha)
                return@setOnClickListener
            }

            // The mode set in onCreate decides which call is made; both calls report back through
            // onBindResult.
            if (isBind) {
                getMvpPresenter()?.bind(
                    getRealText(et_phone_number),
                    getRealText(et_sms_captcha)
                )
            } else {
                getMvpPresenter()?.unbind(
                    getRealText(et_phone_number),
                    getRealText(et_sms_captcha)
                )
            }
        }

        // 请求图片验证码
        getMvpPresenter()?.getPictureCaptcha()

        // 短信验证码按钮
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            // Shows whole seconds by integer division, for example 42500 ms left shows "42s".
            override fun onTick(millisUntilFinished: Long) {
                tv_get_sms_code.text = "${millisUntilFinished / 1000}s"
            }

            // Clearing the flag here is what lets the SMS button send a request again.
            override fun onFinish() {
                tv_get_sms_code.text = "重新获取"
                isCountDowning = false
            }

        }
    }

    /**
     * 输入框晃动效果
     */
    private fun shake(view: EditText) {
        // The hint turns the accent colour while the field shakes and goes back to grey in
        // onAnimationEnd.
        view.setHintTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        // The keyframes swing the field 40 px left and right, then 20 px each way, and end at 0 so
        // it rests where it started.
        val animator = ObjectAnimator.ofFloat(
            view,
            "translationX",
            0f,
            -40f,
            0f,
            40f,
            0f,
            -20f,
            0f,
            20f,
            0f
        )
        animator.duration = 500
        // One repeat plays the 500 ms sequence twice, so the shake lasts about one second before
        // onAnimationEnd fires.
        animator.repeatCount = 1
        animator.interpolator = LinearInterpolator()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                view.setHintTextColor(ContextCompat.getColor(this@BindActivity, R.color.textGrey))
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

        })
        animator.start()
    }

    // Trimmed so that input of only spaces counts as empty and surrounding spaces are not sent.
    private fun getRealText(editText: EditText): String {
        return editText.text.toString().trim()
    }

    // Stores the id that goes with the next SMS request; until this first succeeds, that request
    // sends an empty id.
    override fun onGetCaptchaSuccess(picCaptchaId: String, pictureCaptcha: Bitmap) {
        this.pictureCaptchaId = picCaptchaId
        iv_pic_captcha.setImageBitmap(pictureCaptcha)
    }

    override fun onGetCaptchaFailure() {
        ToastUtils.showShort("获取图形验证码失败,请点击刷新")
    }


    override fun onGetSmsCodeResult(result: Pair<Boolean, String?>) {
        // On failure the server's message is shown when present, otherwise a generic one.
        ToastUtils.showShort(if (result.first) "获取短信验证码成功" else result.second ?: "获取短信验证码失败")
        if (result.first) {
            // The timer starts only after the server accepts the request.
            countDownTimer?.start()
            isCountDowning = true
        } else {
            // After a failure a new picture captcha is fetched, so the user retries with a new
            // image and id.
            getMvpPresenter()?.getPictureCaptcha()
        }
    }

    override fun onBindResult(success: Boolean) {
        if (success) {
            ToastUtils.showShort(if (isBind) "绑定成功" else "解绑成功")
            // 绑定成功 => 关闭
            // 解绑成功 => 跳转绑定

            if (isBind) {
                finish()
            } else {
                // After unbinding, a new screen opens in bind mode and this one closes, so the
                // user goes straight on to bind a new number.
                BindActivity.launch(this, true)
                finish()
            }

        } else {
            ToastUtils.showShort(if (isBind) "绑定失败" else "解绑失败")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer so that onTick stops writing to this destroyed screen's views.
        countDownTimer?.cancel()
    }
}
