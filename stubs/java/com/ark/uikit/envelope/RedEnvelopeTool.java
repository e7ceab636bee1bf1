/*
 * Stand-in for the ark red-envelope promotion: there is no promotion to show. preload() reports,
 * on the main looper, that the envelope is not enabled; no resource is ever ready.
 */
package com.ark.uikit.envelope;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RedEnvelopeTool {

    public interface OnLaunchListener {
        void onLaunch();
    }

    public interface OnPreloadListener {
        void onResourceReady(RedEnvelopeDialog redEnvelopeDialog);

        void onLoadFailed(String mUrl);

        void onStatus(boolean isEnable, boolean isShowEveryday, boolean isTodayShow, String mUrl,
                      String[] links);
    }

    private RedEnvelopeTool() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void preload(Context context, final OnPreloadListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStatus(false, false, false, "", new String[0]);
            }
        });
    }

    /**
     * The settings are taken but have no effect: no envelope is ever shown.
     */
    public static class Builder {

        public Builder withLaunch(OnLaunchListener listener) {
            return this;
        }

        public Builder withDismissType(int dismissType) {
            return this;
        }

        public Builder withDefaultEnable(boolean defaultEnable) {
            return this;
        }

        public RedEnvelopeTool build() {
            return new RedEnvelopeTool();
        }
    }
}
