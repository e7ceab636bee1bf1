/*
 * Builds three AlertDialogs for the older screens: a storage-permission rationale that passes the
 * user's choice back to the pending request, a dialog that leads to the app's system settings page
 * after a denial, and a rating prompt that opens a market page. Each one returns at once, showing
 * nothing, for a null or finishing activity. Each action that starts another activity catches
 * ActivityNotFoundException and shows a toast instead.
 */
package com.norvavan.avatar.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.cherish.basekit.utils.ToastUtils;
import com.ixdetro.adsdk.utils.PermissionUtils;

/**
 * The permission and rating dialogs of the older screens.
 */
public class DialogUtils {

    /**
     * Explains why storage access is asked for; "确定" asks again, "取消" gives up.
     */
    public static void showRationaleDialog(Activity activity, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        // Showing a dialog window for a finishing activity can fail, so nothing is shown. In that
        // case shouldRequest is never answered.
        if (activity == null || activity.isFinishing()) return;
        // Not cancelable, so back or an outside tap cannot close it; only one of the two buttons,
        // each of which calls shouldRequest, can.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("保存图片需要存储权限，是否允许？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * After a permanent denial: offers the app's system settings page.
     */
    public static void showOpenAppSettingDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("存储权限已被拒绝，请在设置中打开后重试")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI selects this app's own details page in the system
                        // settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        // NEW_TASK lets the settings screen start in a task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showShort("无法打开设置");
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Asks for a rating; "去评分" opens the app's market page, in the market app marketPkg when one
     * is named (empty: whichever market handles it).
     */
    public static void showAlertRate(final Activity activity, final String packageName, final String marketPkg) {
        // packageName is the app whose market page is opened; it is passed in, not read from
        // activity.
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle("给个好评吧")
                .setMessage("喜欢这个应用吗？去应用市场给我们打个分吧")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        if (!TextUtils.isEmpty(marketPkg)) {
                            intent.setPackage(marketPkg);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showShort("没有找到应用市场");
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
