package com.cherish.basekit.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * One shared, non-cancellable progress dialog: showing it again on the same screen only changes
 * its message.
 */
@SuppressWarnings("deprecation")
public final class ProgressDialogUtil {

    private static ProgressDialog sDialog;

    private ProgressDialogUtil() {
    }

    public static void showProgress(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (sDialog != null && sDialog.getContext() != null && sDialog.isShowing()
                && sameScreen(sDialog.getContext(), context)) {
            sDialog.setMessage(message);
            return;
        }
        dismiss();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        dialog.show();
        sDialog = dialog;
    }

    public static void dismiss() {
        ProgressDialog dialog = sDialog;
        sDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its window is already gone with its activity
            }
        }
    }

    private static boolean sameScreen(Context dialogContext, Context context) {
        Context a = dialogContext;
        while (a instanceof ContextWrapper && !(a instanceof Activity)) {
            a = ((ContextWrapper) a).getBaseContext();
        }
        return a == context;
    }
}
