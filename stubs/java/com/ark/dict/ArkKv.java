package com.ark.dict;

import com.tencent.mmkv.MMKV;

/** The app's key-value store for small counters and times (kept in the default MMKV). */
public final class ArkKv {

    private ArkKv() {
    }

    public static int getInt(String key, int defaultValue) {
        return MMKV.defaultMMKV().decodeInt(key, defaultValue);
    }

    public static void saveInt(String key, int value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return MMKV.defaultMMKV().decodeLong(key, defaultValue);
    }

    public static void saveLong(String key, long value) {
        MMKV.defaultMMKV().encode(key, value);
    }
}
