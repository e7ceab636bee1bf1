/*
 * A full-screen dialog where the user picks one of two PayWay values and confirms. WX_PAY is
 * preselected, and tapping the wx or ali row stores the choice in payWay and shows only that row's
 * selection mark. The pay button posts a ChoosePayEvent carrying payWay on the default RxBus and
 * closes the dialog, so the caller learns the choice through the bus, not through a return value.
 * setAmount fills in the price, and the bottom text links to the VIP policy through
 * ProtocolActivity.
 */
package com.norvavan.avatar.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvavan.avatar.R;
import com.norvavan.avatar.constant.GlobalConst;
import com.norvavan.avatar.event.ChoosePayEvent;
import com.norvavan.avatar.model.rxjava.RxBus;
import com.norvavan.avatar.ui.purchase.ProtocolActivity;
import com.cherish.basekit.utils.DisplayUtils;

public class PayWayDialog extends Dialog implements View.OnClickListener {
    public enum PayWay {
        ALI_PAY, WX_PAY
    }
    /**
     * Only this field is preset; the marks' starting visibility comes from the layout until the
     * first chooseWx or chooseAli.
     */
    PayWay payWay = PayWay.WX_PAY;

    ImageView wxSelIv;
    ImageView aliSelIv;
    TextView amountTv;
    Button payBtn;
    TextView protocolTv;

    View wxLayout;
    View aliLayout;

    public PayWayDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_payway);
        bindView();
        setListener();
        initVipPolicy();
    }

    private void initVipPolicy() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The text has 15 chars: index 7 is the space, and 8 to 14 are the VIP agreement at the
        // end.
        builder.append("支付即代表同意 VIP服务协议");
        // One span instance serves only one range, so it is set once here for [7,15).
        ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorPrimary));

        ClickableSpan clickProtocolSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ProtocolActivity.Companion.launch(getContext(), GlobalConst.VIP_POLICY);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getContext().getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        };

        // The range [7,15) covers the space and the whole VIP agreement.
        builder.setSpan(span, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickProtocolSpan, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTv.setText(builder);
    }

    public void bindView() {
        wxSelIv = findViewById(R.id.wx_sel_iv);
        aliSelIv = findViewById(R.id.ali_sel_iv);
        amountTv = findViewById(R.id.amount_tv);
        protocolTv = findViewById(R.id.tv_vip_protocol);
        payBtn = findViewById(R.id.pay_btn);
        wxLayout = findViewById(R.id.wx_layout);
        aliLayout = findViewById(R.id.ali_layout);
    }

    public void setListener() {
        findViewById(R.id.pay_back).setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        // amountTv is registered, but onClick has no case for its id, so its taps do nothing.
        amountTv.setOnClickListener(this);
        payBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_back:
                dismiss();
                break;
            case R.id.wx_layout:
                chooseWx();
                break;
            case R.id.ali_layout:
                chooseAli();
                break;
            case R.id.pay_btn:
                pay();
                break;
        }
    }

    /**
     * amountTv is assigned only in bindView during onCreate, so this must be called after the
     * dialog has been created, or it throws NullPointerException.
     */
    public void setAmount(String yuan) {
        SpannableString spannableString = new SpannableString(yuan + "元");
        // Everything but the last char is drawn at 20sp, so "30" becomes "30元" with "30" large and
        // the unit at the view's own size.
        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(getContext(), 20)), 0, spannableString.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        amountTv.setText(spannableString);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void pay() {
        // The event is posted before dismiss, so subscribers get the choice whether or not the
        // dialog is still showing.
        RxBus.getDefault().post(new ChoosePayEvent(payWay));
        dismiss();
    }

    private void chooseAli() {
        payWay = PayWay.ALI_PAY;
        // Exactly one mark is visible after each choice; INVISIBLE keeps the other mark's space so
        // the rows do not shift.
        aliSelIv.setVisibility(View.VISIBLE);
        wxSelIv.setVisibility(View.INVISIBLE);
    }

    private void chooseWx() {
        payWay = PayWay.WX_PAY;
        aliSelIv.setVisibility(View.INVISIBLE);
        wxSelIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        // Clearing the decor padding together with MATCH_PARENT on both sides lets the content
        // fill the whole screen instead of the default dialog inset.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }
}
