/*
 * Holds the string constants the ad SDK shares: two backend endpoint prefixes, the key names read
 * from the remote dynamic configuration for ads, app updates and rating prompts, and the keys used
 * for local storage. Because this is an interface, every field is implicitly public static final,
 * so any class can read them without creating an instance.
 */
package com.ixdetro.adsdk.ads.config;

public interface JConst {

    /**
     * Both URLs end with "?", so callers append query parameters directly, with no separator.
     */
    String URL_SERVER_KV = "http://service.kv.example/remote?";//自己的后台，动态配置平台
    String URL_SELF_AD = "http://service.selfad.example/v2/ad/list?";//自己的后台，广告平台管理

    /**
     *
     *   一、广告配置
     *
     */
    String AD_APP_KEY = "pos_ad_appkey_android";
    String AD_POSID_NATIVE = "pos_ad_native_android";
    String AD_POSID_SPLASH = "pos_ad_splash_android";
    String AD_SORT_INTERSTITIAL = "pos_ad_sort_interstitial_android";
    String AD_SORT_NATIVE = "pos_ad_sort_native_android";
    String AD_SORT_SPLASH = "pos_ad_sort_splash_android";

    /**
     * Despite its enable-style name, this constant holds an ad sort key, not an "enable_" key.
     */
    String ENABLE_RCMD = "pos_ad_sort_interrecommend_android";

    String POS_AD_INTERRECOMMEND_INTERVAL = "pos_ad_interrecommend_interval_android";//广告间隔时间

    String LIST_AD_INTERVAL = "list_ad_interval_android";//广告间隔时间

    /**
     *
     *   二、升级
     *
     */
    String UPDATE_STYLE = "update_style_android";
    String UPDATE_VERSION_NAME = "update_version_name_android";
    String UPDATE_VERSION_CODE = "update_version_code_android";
    String UPDATE_VERSION_MIN = "update_version_min_android";
    String UPDATE_VERSION_LOG = "update_version_log_android";
    String UPDATE_DOWNLOAD = "update_download_android";
    String UPDATE_APK_FILE_SIZE = "update_apk_file_size_android";
    String UPDATE_APK_FILE_URL = "update_apk_file_url_android";
    String UPDATE_TITLE_NORMAL = "update_title_normal_android";

    /**
     *
     *   三、评价
     *
     */
    String ENABLE_RATE = "enable_rate_android";
    String RATE_CONFIRM_TEXT = "rate_confirm_text_android";
    String RATE_MESSAGE = "rate_message_android";
    String RATE_LIMIT_TIME = "rate_limit_time_android";
    String RATE_CANCEL_TEXT = "rate_cancel_text_android";

    //本地存储键
    String SP_KEY_AD_CONF_JSON_OBJ_RESULT = "sp_key_ad_conf_json_obj_result";

    String SP_KEY_AD_NOVA_JSON_OBJ_RESULT = "sp_key_ad_nova_json_obj_result";

    String SP_KEY_AD_INTERRECOMMEND_LAST_TIME = "sp_key_ad_interrecommend_last_time";
    String SP_KEY_RATE_TIMES = "sp_key_rate_times";

}
