/*
 * Stand-in for the ark remote-config loader: no remote config is fetched, so the map is empty and
 * every lookup gives null (the callers then take their defaults).
 */
package com.ark.dict;

import java.util.Collections;
import java.util.Map;

public class ConfigMapLoader {

    private static final ConfigMapLoader INSTANCE = new ConfigMapLoader();

    private ConfigMapLoader() {
    }

    public static ConfigMapLoader getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getResponseMap() {
        return Collections.emptyMap();
    }
}
