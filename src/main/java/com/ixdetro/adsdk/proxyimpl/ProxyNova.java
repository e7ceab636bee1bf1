/*
 * Serves recommendation ads for native, interstitial and splash placements from a locally cached
 * list that an HTTP request fills. The with method stores the application context and opens the
 * cache, and it should be called first, since the other methods read those static fields. The init
 * and loadNova methods fetch the list through getAdList, which parses the JSON reply and has
 * saveAdList store it under one cache key. Ad lookups read that list back and pick the first entry
 * getAvailableAd lets through; loadNova also starts a refresh on a miss, which only helps later
 * calls.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.config.JAdConf;
import com.ixdetro.adsdk.listener.INovaListener;
import com.ixdetro.adsdk.listener.SplashAdListener;
import com.ixdetro.adsdk.net.HttpCallbackStringListener;
import com.ixdetro.adsdk.net.HttpUtils;
import com.ixdetro.adsdk.proxy.INativeProxy;
import com.ixdetro.adsdk.proxy.INovaProxy;
import com.ixdetro.adsdk.ui.NativeAdView;
import com.ixdetro.adsdk.utils.ACache;
import com.ixdetro.adsdk.utils.ActivityUtils;
import com.ixdetro.adsdk.utils.AppUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyNova implements INovaProxy, INativeProxy {

    /**
     * Application context set by with, read by the list request, the installed-app check and the
     * common parameters.
     */
    private static WeakReference<Context> weakReference;
    /**
     * Cache opened under the name rcmd by with; it keeps its earlier value, or null on first use,
     * if ACache.get throws.
     */
    private static ACache aCache;
    /**
     * The one shared instance returned by every call to with; all mutable state lives in the
     * static fields above.
     */
    private static final ProxyNova singletonPattern = new ProxyNova();

    /**
     * Each call replaces the stored context and reopens the cache, then returns the shared
     * instance. Only the application context is kept, so an Activity passed in is not held here.
     */
    public static ProxyNova with(Context context) {
        if (weakReference != null) {
            weakReference.clear();
        }
        try {
            aCache = ACache.get(context.getApplicationContext(), "rcmd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        weakReference = (new WeakReference<>(context.getApplicationContext()));
        return singletonPattern;
    }

    /**
     * 具体包括默认初始化等
     */
    @Override
    public void init() {
        JLog.d("rcmd init start");
        // Resets the stored skip offset to 0 before fetching; getAdList itself always sends skip
        // 0.
        JSPUtils.putInt("skip", 0);
        getAdList();
    }

    /**
     * 发起请求,保存数据
     */
    private void getAdList() {

        // Starts from the common device and app parameters, then adds the list code plus limit 999
        // and skip 0 so the whole list arrives in one page.
        HashMap<String, String> parmap = createGeneralMap(weakReference.get());

        parmap.put("code", "interrecommend");
        parmap.put("limit", "999");
        parmap.put("skip", "0");
        String url = parseURL("http://ads.example/v1/ad/list", parmap);

        JLog.d("请求url--->" + url);
        // The reply arrives in the callback; an error or an empty parsed list leaves the cached
        // list unchanged, so older entries keep being served.
        HttpUtils.doGet(weakReference.get(), url, new HttpCallbackStringListener() {

            @Override
            public void onFinish(String response) {
                JLog.d("getAdList--->" + response);
                ArrayList<NovaInfo> infoList = parseAdList(response);
                if (infoList.size() > 0) {
                    // A non-empty reply clears the has_no_more_ad flag before the new list
                    // replaces the cached one.
                    JSPUtils.putBoolean("has_no_more_ad", false);
                    saveAdList(infoList);
                }
            }

            @Override
            public void onError(Exception e) {
                JLog.d("getAdList--->onFailure");

            }
        });
    }

    /**
     * Reads back the list saved by saveAdList; any failure, including a missing entry or a cache
     * that was never opened, gives an empty list instead of null.
     */
    private List<NovaInfo> getCachedAdList() {
        ArrayList<NovaInfo> novaInfos;

        try {
            novaInfos = (ArrayList<NovaInfo>) aCache.getAsObject("key_cache_list");
        } catch (Exception e) {
            e.printStackTrace();
            novaInfos = null;
        }

        if (novaInfos == null) {
            novaInfos = new ArrayList<>();
        }
        return novaInfos;
    }

    /**
     * Copies into an ArrayList because the cache stores the list as one object and getCachedAdList
     * casts it back to ArrayList. The put is skipped when the cache is not open.
     */
    private void saveAdList(@NonNull List<NovaInfo> list) {

        ArrayList<NovaInfo> arrayList = new ArrayList<>();
        arrayList.addAll(list);
        if (aCache != null) {
            aCache.put("key_cache_list", arrayList);
        }
        // After storing, each entry that reports shouldResetViewCount has its view count reset.
        for (NovaInfo info : list) {
            if (info.shouldResetViewCount()) {
                info.resetViewCount();
                JLog.d("已经隐藏的广告再次被展示" + info.getAppTitle());
            }
        }
    }

    /**
     * 从广告列表中挑出第一个可用的广告
     */
    @Nullable
    private NovaInfo getAvailableAd(List<NovaInfo> infoList) {

        // Filters in list order and returns the first survivor, so the server's order decides
        // priority. An entry is dropped if its id is hidden, its package is already installed, or
        // its view or click limit is reached; null means none passed.
        List<NovaInfo> tmplist = new ArrayList<>();
        List<String> hiddenAdIds = getHiddenAd();

        for (NovaInfo info : infoList) {

            if (hiddenAdIds.contains(info.getId())) {
                JLog.d("已经隐藏的广告" + info.getAppTitle());
                continue;
            }
            if (AppUtils.checkApkExist(weakReference.get(), info.getPackageName())) {
                JLog.d("已经安装的广告" + info.getAppTitle());
                continue;
            }

            if (info.isViewLimit()) {
                JLog.d("已经超出展示次数限制的广告" + info.getAppTitle());
                continue;
            }
            if (info.isClickLimit()) {
                JLog.d("已经超出点击次数限制的广告" + info.getAppTitle());
                continue;
            }
            JLog.d("可用的广告" + info.getAppTitle());
            tmplist.add(info);
        }

        if (tmplist.size() == 0) {
            return null;
        }

        return tmplist.get(0);
    }

    /**
     * Parses the comma-separated ids stored under key_closed_ad_list and drops empty pieces; for
     * example a,,b yields [a, b].
     */
    private List<String> getHiddenAd() {
        List<String> hiddenAdIds = new ArrayList<>();
        String closedAdList = JSPUtils.getString("key_closed_ad_list");
        List<String> hiddenAdArray = Arrays.asList(closedAdList.split(","));
        if (hiddenAdArray.size() > 0) {
            for (String id : hiddenAdArray) {
                if (!TextUtils.isEmpty(id)) {
                    hiddenAdIds.add(id);
                }
            }
        }
        return hiddenAdIds;
    }

    /**
     * Passes the first usable cached ad to onAdLoaded. When the cache is empty or nothing passes
     * the filters, it starts a refresh and reports onAdFailed at once without waiting, so the
     * fetched list can only serve later calls.
     */
    private void loadNova(@Nullable INovaListener listener) {
        List<NovaInfo> infoList = getCachedAdList();
        if (infoList.size() > 0) {
            NovaInfo novaInfo = getAvailableAd(infoList);
            if (novaInfo != null) {
                if (listener != null) {
                    listener.onAdLoaded(novaInfo);
                }
                return;
            }
        }
        getAdList();
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    /**
     * create general parameters for request
     *
     * @param context Application Context
     * @return general Parameters HashMap
     */
    private HashMap<String, String> createGeneralMap(Context context) {
        // Builds the parameters sent with each list request: platform, package, channel, language,
        // app version name and code, OS release, SDK level and device model. Numbers become
        // strings through an empty-string prefix.
        HashMap<String, String> map = new HashMap<>(11);
        map.put("sys", "android");
        map.put("bundleid", AppUtils.getPackageName(context));
        map.put("channel", AppUtils.getChannel(context));
        map.put("language", AppUtils.getLanguage(context));
        map.put("appver", "" + AppUtils.getVersionName(context));
        map.put("appvercode", "" + AppUtils.getVersionCode(context));
        map.put("sysname", Build.VERSION.RELEASE);
        map.put("sysver", "" + Build.VERSION.SDK_INT);
        map.put("sysmodel", AppUtils.getModel());
        return map;
    }

    /**
     * 把map里面的键值对编码后拼接到url后面
     *
     * @param url 请求地址
     * @param map 封装的传递参数
     * @return 拼接参数后的url
     */
    private String parseURL(String url, HashMap<String, String> map) {

        String params = encodeParameters(map, "utf-8");
        if (params == null) {
            params = "";
        }
        // An empty url gives null, not a bare parameter string.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Parameters are joined with & when the url already carries a query, else with ?; for
        // example list plus a=1 gives list?a=1, and list?x=2 gives list?x=2&a=1.
        if (url.contains("?")) {
            url = url + "&" + params;
        } else {
            url = url + "?" + params;
        }
        return url;
    }

    /**
     * URL-encodes each key and value in the given charset and joins the pairs with &. A null or
     * empty value is sent as key=, so {a=1, b=null} gives a=1&b= in the map's iteration order,
     * which a HashMap does not fix.
     */
    private String encodeParameters(Map<String, String> params, String paramsEncoding) {
        if (params == null || params.isEmpty()) {
            return "";
        } else {
            StringBuilder encodedParams = new StringBuilder();

            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                    encodedParams.append('&');
                }
                // Removes the & written after the last pair; the map is non-empty here, so at
                // least one & exists.
                encodedParams.delete(encodedParams.length() - 1, encodedParams.length());
                return encodedParams.toString();
            } catch (Exception e) {
                // An encoding failure drops every parameter and returns an empty string rather
                // than a partial one.
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * 解析广告数据
     */
    private ArrayList<NovaInfo> parseAdList(String jsonStr) {

        // Returns an empty list, never null, when the text is not JSON, the code is non-zero, or
        // res is missing or empty.
        ArrayList<NovaInfo> novaInfos = new ArrayList<>();

        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj == null) {
            return novaInfos;
        }
        // A reply with no code field reads as 0 through optInt and is treated as success.
        int code = jObj.optInt("code");
        // 状态码不为零时，请求出错
        if (code != 0) {
            return novaInfos;
        }
        JSONArray resArray = jObj.optJSONArray("res");
        if (resArray == null || resArray.length() <= 0) {
            return novaInfos;
        }

        for (int i = 0; i < resArray.length(); i++) {
            // Non-object entries are skipped; missing string fields become empty strings and
            // missing numbers become 0 through the opt getters.
            JSONObject ad = resArray.optJSONObject(i);

            if (ad == null) {
                continue;
            }
            NovaInfo info = new NovaInfo();
            info.setClickUrl(ad.optString("clickurl"));
            info.setAppIcon(ad.optString("icon"));
            info.setAppRank(ad.optInt("rank"));
            info.setId(ad.optString("_id"));
            info.setViewUrl(ad.optString("viewurl"));
            info.setImgHeight(ad.optInt("imgHeight"));
            info.setAppLogo(ad.optString("logo"));
            info.setAppDesc(ad.optString("desc"));

            // View, click and ins counters come from a nested cnt object rather than the top level
            // of the entry.
            JSONObject cnt = ad.optJSONObject("cnt");
            info.setIns(cnt.optString("ins"));
            info.setViewCount(cnt.optInt("view"));
            info.setClickCount(cnt.optInt("clk"));


            info.setImgWidth(ad.optInt("imgWidth"));
            info.setWebADUrl(ad.optString("webadurl"));
            info.setTargetUrl(ad.optString("target"));
            info.setPackageName(ad.optString("package"));
            info.setAppTitle(ad.optString("title"));

            // Flattens the position array into a comma-joined string, for example [top, feed]
            // becomes top,feed; a missing or empty array gives an empty string.
            JSONArray jsonArray = ad.optJSONArray("position");
            StringBuilder stringBuilder = new StringBuilder();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    stringBuilder.append(jsonArray.optString(j));
                    if (j < jsonArray.length() - 1) {
                        stringBuilder.append(",");
                    }
                }
            }
            info.setPositions(stringBuilder.toString());
            info.setScheme(ad.optString("scheme"));
            info.setType(ad.optString("type"));
            novaInfos.add(info);
        }
        return novaInfos;
    }


    //--------------------------------------NATIVE-----------------------------------------------
    @Override
    public boolean isAdPrepared() {
        // Checks the cache only; unlike loadNova it never starts a refresh.
        List<NovaInfo> infoList = getCachedAdList();
        NovaInfo novaInfo = getAvailableAd(infoList);
        return novaInfo != null;
    }

    @Override
    public void loadAd(@NonNull final ViewGroup viewGroup) {
        // On success the container's contents are replaced by one NativeAdView at full width and
        // wrapped height; on failure the container is left as it was.
        loadNova(new INovaListener() {
            @Override
            public void onAdLoaded(@NonNull NovaInfo novaInfo) {
                NativeAdView adView = new NativeAdView(viewGroup.getContext());
                // onPresent runs with the container's context before the view is bound to the ad.
                novaInfo.onPresent(viewGroup.getContext());
                adView.setNativeInfo(novaInfo);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // remove old parent if exist
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeAllViewsInLayout();
                }
                // removeAllViewsInLayout clears without requesting a layout pass; the addView that
                // follows requests one.
                viewGroup.removeAllViewsInLayout();
                viewGroup.addView(adView, layoutParams);

            }

            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    @Nullable
    public NativeInfo loadAdStream(@NonNull ViewGroup viewGroup) {
        // Returns the first usable cached ad as NativeInfo for the caller to render, or null; no
        // refresh is started here.
        List<NovaInfo> infoList = getCachedAdList();
        if (infoList.size() > 0) {
            return getAvailableAd(infoList);
        }
        return null;
    }

    @Override
    public boolean isExpressPrepared() {
        // Express ads are never reported ready here, and loadExpress does nothing.
        return false;
    }

    @Override
    public void loadExpress(@NonNull ViewGroup viewGroup, int width, int height) {

    }

    //------------------------------------INTERSTITIAL-------------------------------------------

    @Override
    public void loadInterRcmd(final INovaListener listener) {

        // When recommendation ads are disabled in JAdConf, the listener gets onAdFailed and
        // neither a cache read nor a request happens.
        if (!JAdConf.isRcmdEnable()) {
            JLog.w("rcmd disable");
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }

        loadNova(new INovaListener() {
            @Override
            public void onAdLoaded(@NonNull NovaInfo novaInfo) {
                // The interstitial is shown only when the top Activity is a FragmentActivity; in
                // any other case nothing reaches the listener from this path.
                Activity topActivity = ActivityUtils.getTopActivity();
                if (topActivity instanceof FragmentActivity) {

                    novaInfo.convertInterRecommend(((FragmentActivity) topActivity), listener);
                }
            }

            @Override
            public void onAdFailed() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            // Clicks and closes from this inner listener are passed on to the caller's listener,
            // which may be null.
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    //------------------------------------SPLASH-------------------------------------------------
    @Override
    public void loadSplash(ViewGroup viewGroup, final SplashAdListener splashAdListener) {
        // Failure, click and close are forwarded to the splash listener, each followed by
        // shouldLaunch so the app moves on; onAdLoaded has no body.
        loadNova(new INovaListener() {
            @Override
            public void onAdFailed() {
                if (splashAdListener != null) {
                    splashAdListener.onAdFailed();
                    splashAdListener.shouldLaunch();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (splashAdListener != null) {
                    splashAdListener.onAdClicked();
                    splashAdListener.shouldLaunch();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (splashAdListener != null) {
                    splashAdListener.onAdClosed();
                    splashAdListener.shouldLaunch();
                }
            }

            @Override
            public void onAdLoaded(@NonNull NovaInfo novaInfo) {

            }
        });
    }
}
