/*
 * Not instantiable; installApp starts nothing when the path is not a file or lies outside the
 * FileProvider's configured roots (that case is logged).
 */
package com.ixdetro.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Opens the system installer for the APK at filePath. From Android 7 the file is shared
     * through the app's FileProvider with the authority "<package>.fileprovider".
     */
    public static void installApp(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) return;
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                JLog.e(e);
                return;
            }
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
