package com.leon.channel.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/** Reads the channel this build was made for. */
public final class ChannelReaderUtil {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    private ChannelReaderUtil() {
    }

    /** The manifest's UMENG_CHANNEL meta-data, or null when the build carries no channel. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) return null;
            Object channel = info.metaData.get(CHANNEL_KEY);
            return channel == null || TextUtils.isEmpty(channel.toString()) ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
