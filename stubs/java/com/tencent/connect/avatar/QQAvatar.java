/*
 * Stand-in for the QQ open SDK's set-avatar call: no QQ app is installed here, so setting a QQ
 * avatar reports onError on the main looper and never completes (a token of no QQ login is
 * reported as such first).
 */
package com.tencent.connect.avatar;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQAvatar {

    private static final int QQ_NOT_INSTALLED = -1;
    private static final int NOT_LOGGED_IN = -2;

    private final QQToken token;

    public QQAvatar(QQToken token) {
        this.token = token;
    }

    public void setAvatar(Activity activity, Uri uri, final IUiListener listener, int exitAnim) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(token.getOpenId() == null
                        ? new UiError(NOT_LOGGED_IN, "not logged in", "the avatar needs a QQ login")
                        : new UiError(QQ_NOT_INSTALLED, "QQ is not installed",
                        "the avatar cannot be set without the QQ app"));
            }
        });
    }
}
