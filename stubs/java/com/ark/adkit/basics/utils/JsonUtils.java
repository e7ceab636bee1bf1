/*
 * Stand-in for the ark ad kit's JSON helper: reads a remote-config value holding a JSON array.
 */
package com.ark.adkit.basics.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    /**
     * Returns the array's entries as text (strings without their quotes, other values as JSON).
     * Null, empty or non-array input gives an empty list, e.g. "[\"a\",1]" gives [a, 1].
     */
    public static List<String> getList(String json) {
        List<String> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return list;
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (JsonParseException e) {
            return list;
        }
        if (!root.isJsonArray()) return list;
        JsonArray array = root.getAsJsonArray();
        for (JsonElement element : array) {
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                list.add(element.getAsString());
            } else {
                list.add(element.toString());
            }
        }
        return list;
    }
}
