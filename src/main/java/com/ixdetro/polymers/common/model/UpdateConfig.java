/*
 * Snapshot of the remote update settings, taken from the ConfigMapLoader response map at
 * construction. It covers the target version code and name, the minimum version, release notes,
 * APK URL and size, dialog style and whether to download. Numeric keys fall back to defaults when
 * absent, and getFileSavePath turns the URL into a local path under external storage.
 */
package com.ixdetro.polymers.common.model;

import android.os.Environment;
import android.text.TextUtils;

import com.ark.dict.ConfigMapLoader;

import java.util.Map;

public class UpdateConfig {
    private String titleMessage;
    /**
     * Stays 0 when the remote key is empty or missing.
     */
    private int updateVersionMin;
    private String updateVersionName;
    /**
     * Compared with the installed version code by CommonTool; it is 0 when missing, so an
     * installed code of 0 or more never triggers the dialog.
     */
    private int updateVersionCode;
    private String releaseNote;
    private String downlandUrl;
    private String apkSize;
    /**
     * Defaults to 1 when update_style_android is absent.
     */
    private int dialogStyle = 1;
    private boolean needDownland;

    public UpdateConfig() {
        Map<String, String> config = ConfigMapLoader.getInstance().getResponseMap();
        titleMessage = config.get("update_title_normal_android");
        // Each numeric key is parsed only when non-empty; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(config.get("update_version_min_android"))) {
            updateVersionMin = Integer.parseInt(config.get("update_version_min_android"));
        }
        updateVersionName = config.get("update_version_name_android");
        if (!TextUtils.isEmpty(config.get("update_version_code_android"))) {
            updateVersionCode = Integer.parseInt(config.get("update_version_code_android"));
        }
        releaseNote = config.get("update_version_log_android");
        downlandUrl = config.get("update_apk_file_url_android");
        apkSize = config.get("update_apk_file_size_android");
        if (!TextUtils.isEmpty(config.get("update_style_android"))) {
            dialogStyle = Integer.parseInt(config.get("update_style_android"));
        }
        // An absent key means download, while any present value other than "true"
        // (case-insensitive) turns it off.
        if (!TextUtils.isEmpty(config.get("update_download_android"))) {
            needDownland = Boolean.parseBoolean(config.get("update_download_android"));
        } else {
            needDownland = true;
        }
    }

    public String getTitleMessage() {
        return titleMessage;
    }

    public void setTitleMessage(String titleMessage) {
        this.titleMessage = titleMessage;
    }

    public int getUpdateVersionMin() {
        return updateVersionMin;
    }

    public void setUpdateVersionMin(int updateVersionMin) {
        this.updateVersionMin = updateVersionMin;
    }

    public String getUpdateVersionName() {
        return updateVersionName;
    }

    public void setUpdateVersionName(String updateVersionName) {
        this.updateVersionName = updateVersionName;
    }

    public int getUpdateVersionCode() {
        return updateVersionCode;
    }

    public void setUpdateVersionCode(int updateVersionCode) {
        this.updateVersionCode = updateVersionCode;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public String getDownlandUrl() {
        return downlandUrl;
    }

    public void setDownlandUrl(String downlandUrl) {
        this.downlandUrl = downlandUrl;
    }

    public String getFileSavePath() {
        // Keeps the text after the last slash of the URL as the file name. For example, a URL
        // ending in /files/app.apk gives the external storage path plus /download/app.apk. A URL
        // without a slash is used whole, and downlandUrl must be set before calling.
        return Environment.getExternalStorageDirectory().getPath() + "/download/" + downlandUrl.substring(downlandUrl.lastIndexOf("/") + 1);
    }

    public String getApkSize() {
        return apkSize;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public int getDialogStyle() {
        return dialogStyle;
    }

    public void setDialogStyle(int dialogStyle) {
        this.dialogStyle = dialogStyle;
    }

    public boolean isNeedDownland() {
        return needDownland;
    }

    public void setNeedDownland(boolean needDownland) {
        this.needDownland = needDownland;
    }
}
