/*
 * Reads on/off switches for several SDKs and services from the remote config map held by
 * ConfigMapLoader. A switch counts as on only when its value is exactly the string "true".
 * startLaHuo checks two of these switches and only writes log lines about what it finds.
 */
package com.norvavan.avatar.ext;

import android.content.Context;
import android.text.TextUtils;

import com.ark.adkit.basics.utils.LogUtils;
import com.ark.dict.ConfigMapLoader;

import java.util.Map;

public class SdkUtils {
    private static final String KEY_ENABLE_LZY = "lzy_sdk_enable";
    private static final String KEY_ENABLE_LAHUO = "lahuo_sdk_enable";
    private static final String KEY_ENABLE_SIMILAR = "similarweb_enable";
    private static final String KEY_ENABLE_IPIP = "ipip_service_enable";

    /**
     * A missing key gives null from the map, and TextUtils.equals(null, "true") is false, so an
     * absent flag reads as disabled.
     */
    public static boolean isIpipEnable(Context context) {
        Map<String, String> config = ConfigMapLoader.getInstance().getResponseMap();
        return TextUtils.equals(config.get(KEY_ENABLE_IPIP), "true");
    }

    public static boolean isSimilarWebEnable(Context context) {
        Map<String, String> config = ConfigMapLoader.getInstance().getResponseMap();
        return TextUtils.equals(config.get(KEY_ENABLE_SIMILAR), "true");
    }

    public static boolean isLaHuoEnable(Context context) {
        Map<String, String> config = ConfigMapLoader.getInstance().getResponseMap();
        return TextUtils.equals(config.get(KEY_ENABLE_LAHUO), "true");
    }

    public static boolean isLSYEnable(Context context) {
        Map<String, String> config = ConfigMapLoader.getInstance().getResponseMap();
        return TextUtils.equals(config.get(KEY_ENABLE_LZY), "true");
    }

    /**
     * The instance is created when Holder is first loaded on the first getInstance call, and JVM
     * class initialization yields a single instance even when the first calls run concurrently.
     */
    public static SdkUtils getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static SdkUtils instance = new SdkUtils();
    }

    /**
     * The two checks are independent: the first logs only when the lahuo flag is off, and the
     * second logs one of two messages depending on the lzy flag.
     */
    public void startLaHuo(Context context) {
        if (context == null) return;
        if (!isLaHuoEnable(context)) {
            LogUtils.d("安徽拉活sdk被禁用");
        }
        if (isLSYEnable(context)) {
            LogUtils.d("深圳拉活sdk可用,但sdk不存在");
        } else {
            LogUtils.d("深圳拉活sdk被禁用");
        }
    }
}
