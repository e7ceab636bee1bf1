/*
 * Serializable holder for the server's ad configuration. Every value is kept as a String, and each
 * SerializedName ties a field to its key in the reply. SDKInit.fetch fills the fields by hand with
 * optString and does not fill listAdInterval. The appkey and per-type fields hold JSON objects
 * keyed by name, the sort fields hold JSON arrays of those names, and the enable fields are
 * compared with "true". SDKInit.setAdConf parses all of these.
 */
package com.ixdetro.adsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Describe: 服务端配置信息
 */
public class ServerInfo implements Serializable {

    /**
     * Pinning the version id keeps serialized copies readable after the class is recompiled.
     * Changing it makes previously stored copies fail to deserialize.
     */
    private static final long serialVersionUID = 8330294466985014744L;
    /**
     * 广告开关
     */
    @SerializedName("enable_ad")
    public String enableAd;
    /**
     * 广告appkey
     */
    @SerializedName("pos_ad_appkey")
    public String posAdAppkey;
    /**
     * 开屏广告
     */
    @SerializedName("pos_ad_splash")
    public String posAdSplash;
    /**
     * 开屏广告排列顺序
     */
    @SerializedName("pos_ad_sort_splash")
    public String posAdSortSplash;
    /**
     * 插屏广告排列顺序
     */
    @SerializedName("pos_ad_sort_interstitial")
    public String posAdSortInterstitial;
    /**
     * 插屏广告
     */
    @SerializedName("pos_ad_interstitial")
    public String posAdInterstitial;
    /**
     * 插屏广告打开开关(true || false)
     */
    @SerializedName("pos_ad_interstitial_enable")
    public String posAdInterstitialEnable;
    /**
     * 原生广告
     */
    @SerializedName("pos_ad_native")
    public String posAdNative;

    /**
     * 原生广告排列顺序
     */
    @SerializedName("pos_ad_sort")
    public String posAdSort;

    /**
     * 互推广告开关(true || false)
     */
    @SerializedName("pos_ad_sort_interrecommend_android")
    public String posAdSortInterrecommendAndroid;
    /**
     * 互推广告
     */
    @SerializedName("pos_ad_interrecommend")
    public String posAdInterrecommend;
    /**
     * 插屏广告显示间隔时长
     */
    @SerializedName("pos_ad_interstitial_duration")
    public String posAdInterstitialDuration;


    /**
     * 列表进入广告时长间隔
     */
    @SerializedName("list_ad_interval")
    public String listAdInterval;

    /**
     * Used for logging and debugging. It lists every field except listAdInterval, and null fields
     * print as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "ServerInfo{" +
                "enableAd='" + enableAd + '\'' +
                ", posAdAppkey='" + posAdAppkey + '\'' +
                ", posAdSplash='" + posAdSplash + '\'' +
                ", posAdSortSplash='" + posAdSortSplash + '\'' +
                ", posAdSortInterstitial='" + posAdSortInterstitial + '\'' +
                ", posAdInterstitial='" + posAdInterstitial + '\'' +
                ", posAdInterstitialEnable='" + posAdInterstitialEnable + '\'' +
                ", posAdNative='" + posAdNative + '\'' +
                ", posAdSort='" + posAdSort + '\'' +
                ", posAdSortInterrecommendAndroid='" + posAdSortInterrecommendAndroid + '\'' +
                ", posAdInterrecommend='" + posAdInterrecommend + '\'' +
                ", posAdInterstitialDuration='" + posAdInterstitialDuration + '\'' +
                '}';
    }
}
