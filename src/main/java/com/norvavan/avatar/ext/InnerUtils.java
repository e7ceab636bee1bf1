/*
 * Small app and environment helpers. They map the device locale to a two-letter code, read this
 * package's PackageInfo and version name, and derive a channel name from manifest meta-data. They
 * also send a broadcast limited to the app's own package and produce a lowercase 32-character MD5
 * hex string. Each method is static and independent.
 */
package com.norvavan.avatar.ext;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class InnerUtils {
    /**
     * The locale's language and country are joined as "ll-CC" and matched by prefix. For example,
     * "zh-TW" gives "CT" and "de-DE" gives "GE". Unlisted languages such as "pt-BR", or any
     * exception, leave the default "EN".
     */
    public static String getLanguage(Context context) {
        String lang = "EN";

        try {
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage() + "-" + locale.getCountry();
            if (language.startsWith("zh-")) {
                lang = language.startsWith("zh-CN") ? "CN" : "CT";
            } else if (language.startsWith("fr-")) {
                lang = "FR";
            } else if (language.startsWith("de-")) {
                lang = "GE";
            } else if (language.startsWith("it-")) {
                lang = "IT";
            } else if (language.startsWith("ja-")) {
                lang = "JP";
            } else if (language.startsWith("ko-")) {
                lang = "KR";
            } else if (language.startsWith("ru-")) {
                lang = "RU";
            } else if (language.startsWith("es-")) {
                lang = "SP";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lang;
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            return manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing package info gives "1.0".
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "1.0" : info.versionName;
    }

    /**
     * The helper turns a missing meta-data key into the text "null" through string concatenation,
     * so that text is treated like null or empty and mapped to "default".
     */
    public static String getChannel(Context context) {
        String channel = getUMChannel(context);
        if (channel == null || TextUtils.isEmpty(channel) || TextUtils.equals("null", channel)) {
            return "default";
        }
        return channel;
    }

    /**
     * Returns null only when there is no context, no package manager or no meta-data bundle at
     * all. Otherwise it returns the value concatenated with "", which may be "null".
     */
    private static String getUMChannel(Context ctx) {
        if (ctx == null) {
            return null;
        }
        String key = "UMENG_CHANNEL";
        ApplicationInfo appInfo = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            if (pm != null) {
                appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    return "" + appInfo.metaData.get(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The action is the package name plus ".dict.config.ACTION", and setPackage limits delivery to
     * receivers in this same app. The byUser extra is passed through unchanged.
     */
    static void sendConfigResp(Context context, boolean byUser) {
        Intent intent = new Intent(context.getPackageName() + ".dict.config.ACTION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("byUser", byUser);
        context.sendBroadcast(intent);
    }

    /**
     * getBytes uses the platform default charset, so the digest depends on it for non-ASCII input.
     * A missing MD5 algorithm yields "".
     */
    static String encode32MD5(String action) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(action.getBytes());
            byte[] bytes = digest.digest();
            return toHexString32(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each byte is masked with 0xFF so negative bytes become 0..255 before hex conversion. For
     * example, -1 gives "ff" and 10 gives "a", padded to "0a". A 16-byte MD5 digest therefore
     * becomes 32 characters.
     */
    private static String toHexString32(byte[] keyData) {
        if (keyData == null) return null;
        int expectedStringLen = keyData.length * 2;
        StringBuilder sb = new StringBuilder(expectedStringLen);
        for (int i = 0; i < keyData.length; i++) {
            String hexStr = Integer.toString(keyData[i] & 0x00FF, 16);
            if (hexStr.length() == 1) hexStr = "0" + hexStr;
            sb.append(hexStr);
        }
        return sb.toString();
    }
}
