/*
 * Supplies the request parameters the live audience API asks for when watching one live stream.
 * Most values are fixed strings, the live id comes from the constructor, and device and OS values
 * come from SDK utilities. Location is resolved on every call: the host's location proxy is
 * preferred, and the last known device location is the fallback. Every getter returns a String, so
 * the coordinates are turned into text.
 */
package com.kwad.sdk.live.slide.detail.audience;

import android.location.Location;

import com.kwad.sdk.KsAdSDKImpl;
import com.kwad.sdk.SdkInfoUtils;
import com.kwad.sdk.export.proxy.AdLocationProxy;
import com.kwad.sdk.utils.LocationUtils;
import com.kwad.sdk.utils.SystemUtils;

public class LiveAudienceApiInfo implements com.kuaishou.live.audience.api.LiveApiParams {

    private String liveId;

    public LiveAudienceApiInfo(String liveId) {
        this.liveId = liveId;
    }

    @Override
    public String getLanguage() {
        // hardcode
        return "zh-cn";
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getAppVersion() {
        return "3.3.22.0";
    }

    @Override
    public String getSdkVersion() {
        return "3.3.22.0";
    }

    @Override
    public String getLatitude() {
        // Reads the proxy when the host has installed one, otherwise the last known location. With
        // neither available the result is "0.0", because String.valueOf(0d) gives that text.
        double latitude = 0d;
        AdLocationProxy proxyForAdLocation =
                KsAdSDKImpl.get().getProxyForAdLocation();
        if (proxyForAdLocation != null) {
            latitude = proxyForAdLocation.getLatitude();
        } else {
            Location location = LocationUtils.getLastLocation(KsAdSDKImpl.get().getContext());
            if (location != null) {
                latitude = location.getLatitude();
            }
        }
        return String.valueOf(latitude);
    }

    @Override
    public String getLongitude() {
        // Uses the same lookup order as the latitude getter, but each call does its own lookup.
        double longitude = 0d;
        AdLocationProxy proxyForAdLocation =
                KsAdSDKImpl.get().getProxyForAdLocation();
        if (proxyForAdLocation != null) {
            longitude = proxyForAdLocation.getLongitude();
        } else {
            Location location = LocationUtils.getLastLocation(KsAdSDKImpl.get().getContext());
            if (location != null) {
                longitude = location.getLongitude();
            }
        }
        return String.valueOf(longitude);
    }

    @Override
    public String getCountryCode() {
        // hard code here
        return "cn";
    }

    @Override
    public String getOsVersion() {
        return SystemUtils.getOsVersion();
    }

    @Override
    public String getProductName() {
        return "kseulivesdk";
    }

    @Override
    public String getLiveId() {
        return liveId;
    }

    @Override
    public String getPlatform() {
        return "ANDROID_PHONE";
    }

    @Override
    public String getDeviceId() {
        return SystemUtils.getDeviceId();
    }

    @Override
    public String getUserId() {
        // No user id is supplied, so callers get null.
        return null;
    }

    @Override
    public String getSdkVersionInfo() {
        return SdkInfoUtils.sdkVersionInfo;
    }
}
