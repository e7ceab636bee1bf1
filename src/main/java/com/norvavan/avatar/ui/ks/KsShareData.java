/*
 * Parses a share payload JSON string into three read-only strings: the share link, the cover image
 * URL and the video description.
 */
package com.norvavan.avatar.ui.ks;

import org.json.JSONException;
import org.json.JSONObject;

public class KsShareData {

    public KsShareData(String json) {
        // Malformed JSON is swallowed and all three fields stay null; keys missing from valid JSON
        // become empty strings through optString, so callers must treat both null and empty as
        // absent.
        try {
            JSONObject jsonObject = new JSONObject(json);
            parseJson(jsonObject);
        } catch (JSONException e) {
        }
    }

    // 快手分享链接
    private String mediaShareUrl;
    // 可能为空
    private String coverUrl;
    // 可能为空
    private String videoDesc;

    public String getMediaShareUrl() {
        return mediaShareUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    private void parseJson(JSONObject jsonObject) {
        mediaShareUrl = jsonObject.optString("mediaShareUrl");
        coverUrl = jsonObject.optString("coverUrl");
        videoDesc = jsonObject.optString("videoDesc");
    }
}
