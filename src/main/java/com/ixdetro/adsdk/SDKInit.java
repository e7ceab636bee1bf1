/*
 * Fetches remote ad configuration and applies it to the SDK's ad modules. fetch describes the app
 * in a query string, sends a GET, copies the reply's "res" object into a ServerInfo, stores it
 * under "resinfo" in the "rescache" ACache, and reports through InitListener. setAdConf reads a
 * ServerInfo's JSON-text fields into a JAdConf builder section by section, builds it, then
 * initializes the splash, recommend, native and interstitial modules. Neither method calls the
 * other, so the caller decides when a fetched ServerInfo is applied.
 */
package com.ixdetro.adsdk;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.adsdk.bean.ServerInfo;
import com.ixdetro.adsdk.config.JAdConf;
import com.ixdetro.adsdk.net.HttpCallbackStringListener;
import com.ixdetro.adsdk.net.HttpUtils;
import com.ixdetro.adsdk.utils.ACache;
import com.ixdetro.adsdk.utils.ActivityUtils;
import com.ixdetro.adsdk.utils.AppUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JMd5Utils;
import com.ixdetro.adsdk.utils.PermissionConstants;
import com.ixdetro.adsdk.utils.PermissionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SDKInit {
    private static final String tag = "SDKInit";
    private static final String MAP_KEY_LAN = "lan";
    private static final String MAP_KEY_OS = "os";
    private static final String MAP_KEY_NAME = "appver";
    private static final String MAP_KEY_CODE = "appvercode";
    private static final String MAP_KEY_APP_ID = "appid";

    /**
     * Writes each entry as key=value& and keeps the trailing '&'; for example {os=android} gives
     * "os=android&", and an empty map gives "". Keys are not encoded, and HashMap iteration leaves
     * the order of pairs unspecified.
     */
    private static String buildMap(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        if (map.size() > 0) {
            for (String key : map.keySet()) {
                builder.append(key);
                builder.append("=");
                // isEmpty is true for both null and "", so such values become "key=&" and skip
                // encoding.
                if (TextUtils.isEmpty(map.get(key))) {
                    builder.append("&");
                } else {
                    String value = map.get(key);
                    try {
                        // Form encoding, so "1.0 beta" becomes "1.0+beta". If this throws, the raw
                        // value is appended instead.
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    builder.append(value);
                    builder.append("&");
                }
            }
        }
        return builder.toString();
    }

    /**
     * The listener may be null, in which case the outcome is only logged.
     */
    static void fetch(Context application, final InitListener listener) {
        Map<String, String> params = new HashMap<>();
        // The app is identified by the MD5 of its package name, not by the name itself.
        params.put(MAP_KEY_APP_ID, JMd5Utils.getMD5(application.getPackageName()));
        params.put(MAP_KEY_LAN, AppUtils.getLanguage(application));
        params.put(MAP_KEY_OS, "android");
        params.put(MAP_KEY_NAME, AppUtils.getVersionName(application));
        params.put(MAP_KEY_CODE, String.valueOf(AppUtils.getVersionCode(application)));
        // The millisecond timestamp makes every request URL distinct.
        params.put("time", String.valueOf(System.currentTimeMillis()));

        // Created before the request and captured by the callback, which writes the parsed reply
        // into it.
        ACache aCache = ACache.get(application, "rescache");
        // The query from buildMap ends with '&', so the URL does too.
        String url = "https://service.example/remote?" + buildMap(params);
        JLog.d(tag, url);
        HttpUtils.doGet(application, url, new HttpCallbackStringListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // A reply without the "res" object throws here and is reported as onInitFailure.
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jsonObject = jObj.getJSONObject("res");
                    if (jsonObject != null) {
                        ServerInfo serverInfo = new ServerInfo();
                        // optString returns "" for absent keys, so missing fields come out as
                        // empty strings. listAdInterval is not read here and stays null.
                        serverInfo.enableAd = jsonObject.optString("enable_ad");
                        serverInfo.posAdAppkey = jsonObject.optString("pos_ad_appkey");
                        serverInfo.posAdSplash = jsonObject.optString("pos_ad_splash");
                        serverInfo.posAdSortSplash = jsonObject.optString("pos_ad_sort_splash");
                        serverInfo.posAdSortInterstitial = jsonObject.optString("pos_ad_sort_interstitial");
                        serverInfo.posAdInterstitial = jsonObject.optString("pos_ad_interstitial");
                        serverInfo.posAdInterstitialEnable = jsonObject.optString("pos_ad_interstitial_enable");
                        serverInfo.posAdNative = jsonObject.optString("pos_ad_native");
                        serverInfo.posAdSort = jsonObject.optString("pos_ad_sort");
                        serverInfo.posAdSortInterrecommendAndroid = jsonObject.optString("pos_ad_sort_interrecommend_android");
                        serverInfo.posAdInterrecommend = jsonObject.optString("pos_ad_interrecommend");
                        serverInfo.posAdInterstitialDuration = jsonObject.optString("pos_ad_interstitial_duration");
                        // The cache is written before the listener runs. An exception thrown by
                        // onInitSuccess is caught below and also reported through onInitFailure.
                        aCache.put("resinfo", serverInfo);
                        if (listener != null) {
                            listener.onInitSuccess(serverInfo);
                        }
                    }
                } catch (Exception e) {
                    JLog.e(tag, e);
                    if (listener != null) {
                        listener.onInitFailure(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                JLog.e(tag, e);
                if (listener != null) {
                    listener.onInitFailure(e);
                }
            }
        });
    }

    /**
     * The top activity is preferred as the context for module initialization, with the application
     * context as the fallback.
     */
    static void setAdConf(Context application, ServerInfo info) {
        Context context = ActivityUtils.getTopActivity();
        if (context == null) {
            context = application;
        }
        JLog.w(tag, "start to set ad conf,enableAd:" + info.enableAd);

        String posAdSortSplash = info.posAdSortSplash;
        String posAdAppkey = info.posAdAppkey;
        String posAdSplash = info.posAdSplash;
        String posAdSortInterstitial = info.posAdSortInterstitial;
        String posAdInterstitial = info.posAdInterstitial;
        String posAdSortInterrecommendAndroid = info.posAdSortInterrecommendAndroid;
        String posAdSort = info.posAdSort;
        String posAdNative = info.posAdNative;
        String posAdInterstitialEnable = info.posAdInterstitialEnable;
        String listAdInterval = info.listAdInterval;

        JAdConf.Builder jAdConfBuilder = JAdConf.getBuilder();
        jAdConfBuilder.setListAdInterval(listAdInterval);
        // Each ad type has its own try. Bad JSON stops only that section, and anything it already
        // added to the builder stays there.
        try {
            // The sort string is a JSON array of names. Each name is a key into the appkey and
            // splash objects. Example: sort ["one","two"], appkey {"one":"k1"}, splash
            // {"one":"s1","two":"s2"} adds both sorts, enables splash, maps app data one→k1, and
            // maps sub data one→s1 and two→s2.
            if (!TextUtils.isEmpty(posAdSortSplash)) {
                JSONArray jsonArray = new JSONArray(posAdSortSplash);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String sort = jsonArray.optString(i);
                    jAdConfBuilder.addSplashSort(sort);

                    if (!TextUtils.isEmpty(posAdAppkey)) {
                        // Parsed again on every pass, so malformed appkey JSON throws at the first
                        // name and ends the whole section.
                        JSONObject jObj = new JSONObject(posAdAppkey);
                        String id = jObj.optString(sort);
                        if (!TextUtils.isEmpty(id)) {
                            // Splash is switched on only when at least one listed name has a
                            // non-empty app key.
                            jAdConfBuilder.setSplashEnable(true);
                            jAdConfBuilder.putSplashAppData(sort, id);
                        }
                    }
                    if (!TextUtils.isEmpty(posAdSplash)) {
                        JSONObject jObj1 = new JSONObject(posAdSplash);
                        String id = jObj1.optString(sort);
                        if (!TextUtils.isEmpty(id)) {
                            jAdConfBuilder.putSplashSubData(sort, id);
                        }
                    }
                }
                JLog.d(tag, "splash ad server conf set end!");
            }
        } catch (Exception e) {
            JLog.d(tag, "splash ad server conf set error!" + e);
        }

        // Only the exact, case-sensitive string "true" sets the flag. Any other value makes no
        // call at all.
        if (TextUtils.equals("true", posAdSortInterrecommendAndroid)) {
            jAdConfBuilder.setRcmdEnable(true);
            JLog.d(tag, "interRecommend ad server conf set end!");
        }

        try {
            // Unlike splash and native, interstitial is enabled by this flag before any keys are
            // checked. If the sort string is empty, the parser throws and the section ends with
            // the flag already set and no sorts added.
            if (TextUtils.equals("true", posAdInterstitialEnable)) {
                jAdConfBuilder.setStitialEnable(true);
                JSONArray jsonArray = new JSONArray(posAdSortInterstitial);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String sort = jsonArray.optString(i);
                    jAdConfBuilder.addStitialSort(sort);
                    JLog.e(tag, sort);
                    if (!TextUtils.isEmpty(posAdAppkey)) {
                        JSONObject jObj1 = new JSONObject(posAdAppkey);
                        String id = jObj1.optString(sort);
                        if (!TextUtils.isEmpty(id)) {
                            jAdConfBuilder.putStitialAppData(sort, id);
                        }
                    }
                    if (!TextUtils.isEmpty(posAdInterstitial)) {
                        JSONObject jObj2 = new JSONObject(posAdInterstitial);
                        String id = jObj2.optString(sort);
                        if (!TextUtils.isEmpty(id)) {
                            jAdConfBuilder.putStitialSubData(sort, id);
                        }
                    }
                }
                JLog.d(tag, "interstitial ad server conf set end!");
            }
        } catch (Exception e) {
            JLog.d(tag, "interstitial ad server conf set error!" + e);
        }

        try {
            // Works like the splash section: native is enabled only when some listed name has a
            // non-empty app key.
            if (!TextUtils.isEmpty(posAdSort)) {
                JSONArray jsonArray = new JSONArray(posAdSort);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String sort = jsonArray.optString(i);
                    jAdConfBuilder.addNativeSort(sort);

                    if (!TextUtils.isEmpty(posAdAppkey)) {
                        JSONObject jObj = new JSONObject(posAdAppkey);
                        String id = jObj.optString(sort);
                        if (!TextUtils.isEmpty(id)) {
                            jAdConfBuilder.setNativeEnable(true);
                            jAdConfBuilder.putNativeAppData(sort, id);
                        }
                    }
                    if (!TextUtils.isEmpty(posAdNative)) {
                        JSONObject jObj2 = new JSONObject(posAdNative);
                        String id = jObj2.optString(sort);
                        if (!TextUtils.isEmpty(id)) {
                            jAdConfBuilder.putNativeSubData(sort, id);
                        }
                    }
                }
                JLog.d(tag, "native ad server conf set end!");
            }
        } catch (Exception e) {
            JLog.d(tag, "native ad server conf set error!" + e);
        }
        // AdNova.init reads JAdConf.isRcmdEnable, so the module inits below come after build.
        jAdConfBuilder.build();
        AdSplash.with(context).init();
        // AdNova.with also replaces AdNova's stored context with this one.
        AdNova.with(context).init();
        // Native is initialized only when the phone permission group is granted. Otherwise its
        // configuration is built but the module is skipped this time.
        if (PermissionUtils.isGranted(PermissionConstants.getPermissions(Manifest.permission_group.PHONE))) {
            AdNative.with(context).init();
        }
        AdInterstitial.with(context).init();
    }

    /**
     * fetch calls onInitSuccess with the parsed reply and onInitFailure with any parse, listener
     * or transport exception.
     */
    interface InitListener {
        void onInitSuccess(ServerInfo info);

        void onInitFailure(Throwable e);
    }
}
