/*
 * Stand-in for the cherish social SDK's helper: tells whether the QQ app is installed, from the
 * package manager.
 */
package com.cherish.sdk.social;

import android.content.Context;
import android.content.pm.PackageManager;

public class SocialUtil {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isQQInstalled(Context context) {
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
