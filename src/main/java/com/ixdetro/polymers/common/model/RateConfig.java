/*
 * Holds the rating prompt's texts and display rules, read once from the ConfigMapLoader response
 * map with string resources as fallbacks. It also holds the rated flag kept in the rate_config
 * shared preferences. CommonTool reads it to decide whether to show the prompt, then writes back
 * the trigger time, the remaining count and the rated flag.
 */
package com.ixdetro.polymers.common.model;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.polymers.common.R;
import com.ark.dict.ConfigMapLoader;

import java.util.Map;

public class RateConfig {
    private String titleMessage;
    private String cancelMessage;
    private String confirmMessage;
    private boolean enable;
    /**
     * Remaining number of times the prompt may show; CommonTool lowers it by one per show and
     * blocks the prompt once it reaches 0.
     */
    private int limitTime = 3;

    private long triggerTime;
    /**
     * Minimum gap between shows, in milliseconds; the remote value is given in seconds.
     */
    private long spaceTime = 10 * 1000;
    private boolean isRated;

    public RateConfig(Context context) {
        Map<String, String> config = ConfigMapLoader.getInstance().getResponseMap();
        // A missing or non-boolean value parses as false, which leaves the prompt disabled.
        enable = Boolean.parseBoolean(config.get("enable_rate_android"));
        titleMessage = config.get("rate_message_android");
        confirmMessage = config.get("rate_confirm_text_android");
        cancelMessage = config.get("rate_cancel_text_android");
        // Empty or missing remote texts fall back to the bundled string resources.
        if (TextUtils.isEmpty(titleMessage)) {
            titleMessage = context.getString(R.string.sdk_dialog_rate_msg);
        }
        if (TextUtils.isEmpty(confirmMessage)) {
            confirmMessage = context.getString(R.string.sdk_dialog_rate_ok);
        }
        if (TextUtils.isEmpty(cancelMessage)) {
            cancelMessage = context.getString(R.string.sdk_dialog_rate_cancel);
        }

        // Integer.parseInt throws NumberFormatException on a non-numeric remote value, which
        // aborts construction.
        if (!TextUtils.isEmpty(config.get("rate_limit_time_android"))) {
            limitTime = Integer.parseInt(config.get("rate_limit_time_android"));
        }
        // When the prompt is disabled, isRated stays false without reading preferences; the enable
        // check in CommonTool hides the prompt regardless.
        if (enable) {//如果开启才去处理是否已经显示过
            isRated = context.getSharedPreferences("rate_config", Context.MODE_PRIVATE).getBoolean("isRated", false);
        }
        if (!TextUtils.isEmpty(config.get("rate_space_time"))) {
            // Seconds become milliseconds through a long multiply, e.g. "30" gives 30000.
            spaceTime = Integer.parseInt(config.get("rate_space_time")) * 1000L;
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getTitleMessage() {
        return titleMessage;
    }

    public void setTitleMessage(String titleMessage) {
        this.titleMessage = titleMessage;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    public void setRated(Context context, boolean rated) {
        // apply() writes the flag asynchronously while the field changes at once, so the in-memory
        // value is current even before the write completes.
        context.getSharedPreferences("rate_config", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isRated", rated)
                .apply();
        isRated = rated;
    }

    public boolean isRated() {
        return isRated;
    }

    public void setSpaceTime(long spaceTime) {
        this.spaceTime = spaceTime;
    }

    public long getSpaceTime() {
        return spaceTime;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public long getTriggerTime() {
        return triggerTime;
    }
}
