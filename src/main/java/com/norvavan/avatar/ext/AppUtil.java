package com.norvavan.avatar.ext;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cherish.basekit.utils.AppUtils;
import com.cherish.basekit.utils.ToastUtils;

import java.io.File;

/**
 * App-level helpers: installed-app checks and sharing a local file with other apps.
 */
public class AppUtil {

    /**
     * Whether an app with this package name is installed.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system share sheet for the file at path, handed out as a content Uri of the app's
     * FileProvider with read permission. A missing file only shows a toast.
     */
    public static void shareFile(Activity activity, String mimeType, String path) {
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在");
            return;
        }
        Uri uri = AppUtils.getUriForFile(activity, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setClipData(ClipData.newRawUri(null, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, "分享到"));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("没有可分享的应用");
        }
    }
}
