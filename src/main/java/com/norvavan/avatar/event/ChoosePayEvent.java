/*
 * Event object carrying the PayWayDialog.PayWay picked by the user; the value can be replaced
 * later through its setter.
 */
package com.norvavan.avatar.event;

import com.norvavan.avatar.ui.widget.PayWayDialog;

public class ChoosePayEvent {

    PayWayDialog.PayWay payWay;

    public ChoosePayEvent(PayWayDialog.PayWay payWay) {
        this.payWay = payWay;
    }

    public PayWayDialog.PayWay getPayWay() {
        return payWay;
    }

    public void setPayWay(PayWayDialog.PayWay payWay) {
        this.payWay = payWay;
    }
}
