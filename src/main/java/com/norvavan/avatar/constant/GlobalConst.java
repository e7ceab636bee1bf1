package com.norvavan.avatar.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norvavan.avatar.App;

/**
 * App-wide switches and keys.
 */
public class GlobalConst {
    /** With the game tab, the bottom bar has five tabs and the DIY tab moves to index 2. */
    public static final boolean SHOW_GAME_TAB = false;

    /** WeChat open platform app id: a placeholder, as no WeChat app is registered for this build. */
    public static final String WX_APP_ID = "wx0000000000000000";

    /*
     * The policy pages live on the server, under the manifest meta-data SERVER_BASE_URL. These are
     * set when this class is first used for one of them (a click), once the app is running.
     */
    public static final String PRIVACY_POLICY = serverBaseUrl() + "web_html/privacy_policy.html";
    public static final String USER_POLICY = serverBaseUrl() + "web_html/user_policy.html";
    public static final String VIP_POLICY = serverBaseUrl() + "web_html/service_protocol_vip.html";

    /** The manifest meta-data SERVER_BASE_URL, ending in "/"; empty when it cannot be read. */
    private static String serverBaseUrl() {
        Context app = App.instance;
        String value = null;
        if (app != null) {
            try {
                ApplicationInfo info = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                value = info.metaData == null ? null : info.metaData.getString("SERVER_BASE_URL");
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (value == null || value.trim().isEmpty()) return "";
        value = value.trim();
        return value.endsWith("/") ? value : value + "/";
    }
}
