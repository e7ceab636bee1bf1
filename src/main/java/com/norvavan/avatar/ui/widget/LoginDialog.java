/*
 * A login sheet anchored to the bottom that offers QQ and WX sign-in behind an agreement checkbox.
 * onCreate builds the shared SocialLoginCallback, looks up the views, then styles the agreement
 * text, whose two links open ProtocolActivity with the privacy or user policy. A tap on QQ or WX
 * is refused until the box is checked, and QQ also needs its package installed. The dialog closes
 * before SocialHelper starts the login; on success the callback stores the user, then checkVip
 * reports it to the server and either calls the LoginStateListener or clears the stored user
 * again.
 */
package com.norvavan.avatar.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvavan.avatar.R;
import com.norvavan.avatar.bean.UserBean;
import com.norvavan.avatar.constant.GlobalConst;
import com.norvavan.avatar.ext.AppUtil;
import com.norvavan.avatar.model.observable.UserObservable;
import com.norvavan.avatar.ui.purchase.ProtocolActivity;
import com.norvavan.avatar.user.UserLoginManager;
import com.cherish.basekit.utils.ToastUtils;
import com.cherish.sdk.social.SocialHelper;
import com.cherish.sdk.social.callback.SocialLoginCallback;
import com.cherish.sdk.social.entities.ThirdInfoEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class LoginDialog extends Dialog implements View.OnClickListener {
    private CheckBox agreeCheckBox;
    private SocialLoginCallback mSocialLoginCallback;
    private TextView mTvPolicy;
    private Activity mActivity;
    private UserLoginManager.LoginStateListener mLoginStateListener;

    public LoginDialog(@NonNull Context context, int themeResId, UserLoginManager.LoginStateListener loginStateListener) {
        super(context, themeResId);
        this.mLoginStateListener = loginStateListener;
        // The cast throws ClassCastException unless the context is an Activity; SocialHelper and
        // the install check both receive this Activity.
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        initData();
        // bindView must run before initPolicy, which reads mTvPolicy; in the reverse order
        // initPolicy would throw NullPointerException.
        bindView();
        initPolicy();
    }

    private void initPolicy() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The text has 14 chars: index 2 is the first space, 3 to 6 the privacy agreement, 7 a
        // space, 8 the joining word, 9 a space, and 10 to 13 the user agreement.
        builder.append("同意 隐私协议 和 用户协议");
        // The same span instance is set twice below; a span can be attached only once, so the
        // second setSpan moves it to 9 to 14.
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#43A4EA"));

        ClickableSpan clickPrivacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(), ProtocolActivity.class);
                intent.putExtra(ProtocolActivity.KEY_POLICY, GlobalConst.PRIVACY_POLICY);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#43A4EA"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickUserPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(), ProtocolActivity.class);
                intent.putExtra(ProtocolActivity.KEY_POLICY, GlobalConst.USER_POLICY);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#43A4EA"));
                ds.setUnderlineText(false);
            }
        };
        // The range [2,8) covers the privacy agreement together with the spaces on both sides of
        // it.
        builder.setSpan(span, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickPrivacyPolicySpan, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The range [9,14) runs from the space before the user agreement to the end of the text.
        builder.setSpan(span, 9, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickUserPolicySpan, 9, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans draw but never receive taps.
        mTvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mTvPolicy.setText(builder);
    }

    private void bindView() {
        mTvPolicy = findViewById(R.id.tv_policy);
        findViewById(R.id.login_close_iv).setOnClickListener(this);
        findViewById(R.id.qq_iv).setOnClickListener(this);
        findViewById(R.id.wx_iv).setOnClickListener(this);
        agreeCheckBox = findViewById(R.id.agree);
    }

    private void initData() {
        mSocialLoginCallback = new SocialLoginCallback() {
            @Override
            public void loginSuccess(ThirdInfoEntity entity) {
                // A null entity is ignored: no user is stored and no message is shown.
                if (entity != null) {
                    UserBean user = new UserBean(entity.getNickname(), entity.getSex(), entity.getAvatar(), entity.getOpenId(), null);
                    // The user is stored before the server call; checkVip clears it again if that
                    // call fails.
                    UserLoginManager.setUser(user);
                    checkVip(user);
                }
            }

            @Override
            public void socialError(int code, String msg) {
                ToastUtils.showShort(msg);
                // Called on login failure; loginQQ and loginWx have already dismissed the dialog
                // before the login started.
                LoginDialog.this.dismiss();
            }
        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close_iv:
                dismiss();
                break;

            case R.id.qq_iv:
                if (!agreeCheckBox.isChecked()) {
                    ToastUtils.showShort("请同意相关协议");
                } else {
                    // Only QQ is gated on an installed package; the WX path goes straight to
                    // SocialHelper.
                    boolean installed = AppUtil.checkApkExist(mActivity, "com.tencent.mobileqq");
                    if (installed) {
                        loginQQ();
                    } else {
                        ToastUtils.showShort("未安装QQ");
                    }
                }
                break;
            case R.id.wx_iv:
                if (!agreeCheckBox.isChecked()) {
                    ToastUtils.showShort("请同意相关协议");
                } else {
                    loginWx();
                }
                break;
        }
    }

    private void loginWx() {
        // The dialog closes first, but the callback stays held by SocialHelper and still refers to
        // this dialog and its listener.
        dismiss();
        SocialHelper.getInstance().loginWX(mActivity, mSocialLoginCallback);

    }

    private void loginQQ() {
        dismiss();
        SocialHelper.getInstance().loginQQ(mActivity,mSocialLoginCallback);
    }

    private void checkVip(UserBean userBean) {
        UserObservable.loginToWeb(userBean)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    ToastUtils.showShort("登录成功");
                    mLoginStateListener.handleLogin();
                }, throwable -> {
                    UserLoginManager.setUser(null);
                    throwable.printStackTrace();
                    ToastUtils.showShort("登录失败");
                });
    }

    @Override
    public void show() {
        super.show();
        // Attributes are changed after super.show(), so the window has been created when they are
        // applied; the sheet spans the full width at the bottom with a light dim.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = .3f;
        getWindow().setAttributes(lp);
    }
}
