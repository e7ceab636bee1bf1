package com.ark.dict;

import com.tencent.mmkv.MMKV;

/** Flags the app keeps between starts (kept in the default MMKV). */
public final class SharedPrefUtils {

    private SharedPrefUtils() {
    }

    public static boolean get(String key, boolean defaultValue) {
        return MMKV.defaultMMKV().decodeBool(key, defaultValue);
    }

    public static void put(String key, boolean value) {
        MMKV.defaultMMKV().encode(key, value);
    }
}
