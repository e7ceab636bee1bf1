/*
 * Turns a JSON string into an instance of the given class using a new Gson instance on each call.
 */
package com.ixdetro.adsdk.net;

import com.google.gson.Gson;

class JsonUtils {
    <T> T convert(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }

}
