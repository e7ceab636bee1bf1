/*
 * Holds the ad SDK's settings in static fields that other code reads through static getters. These
 * cover which ad types (splash, native, stitial, rcmd) are enabled, per-platform app and sub data
 * strings, and the platform order for each type. Values are collected on a Builder, usually the
 * shared one from getBuilder(). They are copied into the statics when build() constructs a
 * JAdConf, so the most recently built config is what the getters return. Data keys are the
 * platform name plus a type suffix, formed the same way when writing and reading, and missing
 * entries read as an empty string or an empty list.
 */
package com.ixdetro.adsdk.config;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdetro.adsdk.utils.JLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ad config
 */

public class JAdConf {

    /**
     * Shared Builder handed out by getBuilder(); created on the first request and kept in this
     * static field afterwards.
     */
    private static Builder builder;

    private static final String SplashSuffix = "_splash";
    private static final String NativeSuffix = "_native";
    private static final String RcmdSuffix = "_rcmd";
    private static final String StitialSuffix = "_stitial";
    private static final String TypeSplash = "splash";
    private static final String TypeNative = "native";
    private static final String TypeRcmd = "rcmd";
    private static final String TypeStitial = "stitial";

    /**
     * Maps each type name to the suffix appended to a platform name to form a map key, e.g.
     * platform "p" with type native gives "p_native". A type absent here would yield the suffix
     * "null"; every caller in this class passes one of the four type constants.
     */
    private static Map<String, String> typeSuffix = new HashMap<>();

    static {
        typeSuffix.clear();
        typeSuffix.put(TypeSplash, SplashSuffix);
        typeSuffix.put(TypeNative, NativeSuffix);
        typeSuffix.put(TypeStitial, StitialSuffix);
        typeSuffix.put(TypeRcmd, RcmdSuffix);
    }

    /**
     * Enable flags per ad type; false until a built config sets them.
     */
    private static boolean isSplashEnable;
    private static boolean isRcmdEnable;
    private static boolean isNativeEnable;
    private static boolean isStitialEnable;

    /**
     * These fields take the Builder's own map and list objects, not copies. Entries added through
     * that Builder after build() therefore show up here too, but a collection the Builder first
     * creates after build() does not.
     */
    private static Map<String, String> platformSubData;
    private static Map<String, String> platformAppData;
    private static List<String> platformSortSplash;
    private static List<String> platformSortStitial;
    private static List<String> platformSortRcmd;
    private static List<String> platformSortNative;

    private static boolean isDebug;
    private static String listAdInterval;
    private static String downloadPolicy;
    /**
     * Read directly by other code; overwritten from the Builder on each build().
     */
    public static int RETRY_TIMES;

    /**
     * Writes every Builder value into the static fields rather than into this instance, so
     * constructing another JAdConf replaces the previous settings for all callers.
     */
    public JAdConf(Builder builder) {
        this.isSplashEnable = builder.isSplashEnable;
        this.isNativeEnable = builder.isNativeEnable;
        this.isRcmdEnable = builder.isRcmdEnable;
        this.isStitialEnable = builder.isStitialEnable;
        this.platformAppData = builder.platformAppData;
        this.platformSubData = builder.platformSubData;
        this.platformSortSplash = builder.platformSortSplash;
        this.platformSortStitial =
                builder.platformSortStitial;
        this.platformSortNative = builder.platformSortNative;
        this.platformSortRcmd = builder.platformSortRcmd;
        this.isDebug = builder.isDebug;
        this.listAdInterval = builder.listAdInterval;
        this.downloadPolicy = builder.downloadPolicy;
        this.RETRY_TIMES = builder.RETRY_TIMES;
    }

    public static boolean isSplashEnable() {
        return isSplashEnable;
    }

    public static boolean isStitialEnable() {
        return isStitialEnable;
    }

    public static boolean isNativeEnable() {
        return isNativeEnable;
    }

    public static boolean isRcmdEnable() {
        return isRcmdEnable;
    }

    @NonNull
    public static String getSplashSubData(@NonNull String platform) {
        return getSubDataByType(platform, TypeSplash);
    }


    @NonNull
    public static String getNativeSubData(@NonNull String platform) {
        return getSubDataByType(platform, TypeNative);
    }

    @NonNull
    public static String getStitialSubData(@NonNull String platform) {
        return getSubDataByType(platform, TypeStitial);
    }

    /**
     * App data lookups; for a platform starting with "gdt" all types read one shared entry, as
     * getAppDataByType explains.
     */
    @NonNull
    public static String getNativeAppData(@NonNull String platform) {
        return getAppDataByType(platform, TypeNative);
    }

    @NonNull
    public static String getStitialAppData(@NonNull String platform) {
        return getAppDataByType(platform, TypeStitial);
    }

    @NonNull
    public static String getSplashAppData(@NonNull String platform) {
        return getAppDataByType(platform, TypeSplash);
    }


    /**
     * Returns "" both when no sub data was ever put (map still null) and when this platform and
     * type key is absent, so callers test for emptiness rather than null.
     */
    @NonNull
    private static String getSubDataByType(@NonNull String platform,
                                           String type) {
        String uniqueKey = platform + typeSuffix.get(type);
        return platformSubData == null || !platformSubData.containsKey(uniqueKey) ? ""
                : platformSubData.get(uniqueKey);
    }

    @NonNull
    private static String getAppDataByType(@NonNull String platform,
                                           String type) {
        String uniqueKey = platform + typeSuffix.get(type);
        // Mirrors putPlatformAppDataByType: any key starting with "gdt" is collapsed to "gdt".
        // Example: platform "gdt" with splash forms "gdt_splash" and with native "gdt_native";
        // both become "gdt", so every type gets the same value.
        if (uniqueKey.startsWith("gdt")) uniqueKey = "gdt";
        return platformAppData == null || !platformAppData.containsKey(uniqueKey) ? ""
                : platformAppData.get(uniqueKey);
    }

    @NonNull
    public static List<String> getSortSplash() {
        return getPlatformSortByType(TypeSplash);
    }

    @NonNull
    public static List<String> getSortNative() {
        return getPlatformSortByType(TypeNative);
    }

    @NonNull
    public static List<String> getSortStitial() {
        return getPlatformSortByType(TypeStitial);
    }

    @NonNull
    public static List<String> getSortRcmd() {
        return getPlatformSortByType(TypeRcmd);
    }

    /**
     * Copies the chosen type's order into a new ArrayList, so callers may change the result
     * without touching the config. The list keeps insertion order and duplicates, and it is empty
     * when nothing was added for that type or the type is unrecognised.
     */
    @NonNull
    private static List<String> getPlatformSortByType(String type) {
        List<String> list = new ArrayList<>();
        switch (type) {
            case TypeSplash:
                if (platformSortSplash != null) list.addAll(platformSortSplash);
                break;
            case TypeNative:
                if (platformSortNative != null) list.addAll(platformSortNative);
                break;
            case TypeStitial:
                if (platformSortStitial != null) list.addAll(platformSortStitial);
                break;
            case TypeRcmd:
                if (platformSortRcmd != null) list.addAll(platformSortRcmd);
                break;
            default:
                break;
        }
        return list;
    }

    @Nullable
    public static String getListAdInterval() {
        return listAdInterval;
    }

    public static boolean isIsDebug() {
        return isDebug;
    }

    /**
     * "default" unless the Builder was given another value.
     */
    public static String getDownloadPolicy() {
        return downloadPolicy;
    }

    /**
     * Collects settings through chained calls; nothing reaches the static getters until build().
     * Collections are created lazily on the first put or add, so a type never touched stays null
     * and reads back as empty.
     */
    public static class Builder {
        private boolean isDebug;
        private boolean isSplashEnable;
        private boolean isRcmdEnable;
        private boolean isNativeEnable;
        private boolean isStitialEnable;
        private String listAdInterval;
        private String downloadPolicy = "default";
        private int RETRY_TIMES;
        private Map<String, String> platformSubData;
        private Map<String, String> platformAppData;
        private List<String> platformSortSplash;
        private List<String> platformSortStitial;
        private List<String> platformSortRcmd;
        private List<String> platformSortNative;

        public Builder() {

        }

        public Builder setDebugMode(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setListAdInterval(@Nullable String listAdInterval) {
            this.listAdInterval = listAdInterval;
            return this;
        }

        public Builder setDownloadPolicy(String downloadPolicy){
            this.downloadPolicy = downloadPolicy;
            return this;
        }

        /**
         * The 0 to 3 range is an Android lint annotation and is not checked at run time; any int
         * is stored.
         */
        public Builder RETRY_TIMES(@IntRange(from = 0, to = 3) int RETRY_TIMES) {
            this.RETRY_TIMES = RETRY_TIMES;
            return this;
        }

        public Builder setNativeEnable(boolean isNativeEnable) {
            this.isNativeEnable = isNativeEnable;
            return this;
        }

        public Builder setRcmdEnable(boolean isRcmdEnable) {
            this.isRcmdEnable = isRcmdEnable;
            return this;
        }

        public Builder setSplashEnable(boolean isSplashEnable) {
            this.isSplashEnable = isSplashEnable;
            return this;
        }

        public Builder setStitialEnable(boolean isStitialEnable) {
            this.isStitialEnable = isStitialEnable;
            return this;
        }

        /**
         * Constructing JAdConf publishes these values; the Builder stays usable afterwards.
         */
        public JAdConf build() {
            return new JAdConf(this);
        }

        public Builder putSplashAppData(@NonNull String platform, @NonNull String data) {
            return putPlatformAppDataByType(platform, data, TypeSplash);
        }

        public Builder putNativeAppData(@NonNull String platform, @NonNull String data) {
            return putPlatformAppDataByType(platform, data, TypeNative);
        }

        public Builder putStitialAppData(@NonNull String platform, @NonNull String data) {
            return putPlatformAppDataByType(platform, data, TypeStitial);
        }

        public Builder putRcmdAppData(@NonNull String platform, @NonNull String data) {
            return putPlatformAppDataByType(platform, data, TypeRcmd);
        }


        public Builder putSplashSubData(@NonNull String platform, @NonNull String data) {
            return putPlatformSubDataByType(platform, data, TypeSplash);
        }

        public Builder putNativeSubData(@NonNull String platform, @NonNull String data) {
            return putPlatformSubDataByType(platform, data, TypeNative);
        }

        public Builder putStitialSubData(@NonNull String platform, @NonNull String data) {
            return putPlatformSubDataByType(platform, data, TypeStitial);
        }


        /**
         * Each add appends to the type's order list, so adding the same platform twice lists it
         * twice.
         */
        public Builder addSplashSort(@NonNull String platform) {
            return addPlatformSortByType(platform, TypeSplash);
        }

        public Builder addNativeSort(@NonNull String platform) {
            return addPlatformSortByType(platform, TypeNative);
        }

        public Builder addStitialSort(@NonNull String platform) {
            return addPlatformSortByType(platform, TypeStitial);
        }

        public Builder addRcmdSort(@NonNull String platform) {
            return addPlatformSortByType(platform, TypeRcmd);
        }

        private Builder putPlatformSubDataByType(@NonNull String platform,
                                                 @NonNull String data, @NonNull String type) {
            // A later put for the same platform and type replaces the earlier data.
            if (platformSubData == null) platformSubData = new HashMap<>();
            String uniqueKey = platform + typeSuffix.get(type);
            JLog.d("put SubData:" + uniqueKey + "," + data);
            platformSubData.put(uniqueKey, data);
            return this;
        }

        private Builder putPlatformAppDataByType(@NonNull String platform,
                                                 @NonNull String data, @NonNull String type) {
            if (platformAppData == null) platformAppData = new HashMap<>();
            String uniqueKey = platform + typeSuffix.get(type);
            // Collapses every gdt-prefixed key to "gdt", so app data of any type for such a
            // platform lands in one entry and the last put wins.
            if (uniqueKey.startsWith("gdt")) uniqueKey = "gdt";
            JLog.d("put AppData:" + uniqueKey + "," + data);
            platformAppData.put(uniqueKey, data);
            return this;
        }


        private Builder addPlatformSortByType(@NonNull String platform,
                                              @NonNull String type) {
            switch (type) {
                case TypeSplash:
                    if (platformSortSplash == null) platformSortSplash = new ArrayList<>();
                    JLog.d("add Splash Sort:" + platform);
                    platformSortSplash.add(platform);
                    break;
                case TypeNative:
                    if (platformSortNative == null) platformSortNative = new ArrayList<>();
                    JLog.d("add Native Sort:" + platform);
                    platformSortNative.add(platform);
                    break;
                case TypeStitial:
                    if (platformSortStitial == null) platformSortStitial = new ArrayList<>();
                    JLog.d("add Stitial Sort:" + platform);
                    platformSortStitial.add(platform);
                    break;
                case TypeRcmd:
                    if (platformSortRcmd == null) platformSortRcmd = new ArrayList<>();
                    JLog.d("add Rcmd Sort:" + platform);
                    platformSortRcmd.add(platform);
                    break;
                default:
                    break;
            }
            return this;
        }

    }

    /**
     * Returns the one shared Builder, creating it on the first call, so settings from separate
     * callers accumulate on the same object until build().
     */
    public static Builder getBuilder() {
        if (builder == null) builder = new Builder();
        return builder;
    }
}
