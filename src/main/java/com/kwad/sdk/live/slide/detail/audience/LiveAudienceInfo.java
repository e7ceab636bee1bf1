/*
 * Provides the configuration the live audience component reads for one stream. The live id comes
 * from the constructor, and the product, platform, version and type values are fixed. The app id
 * and network type come from the SDK, and location is resolved on every call. Unlike the API
 * parameter class, this class returns coordinates as raw doubles.
 */
package com.kwad.sdk.live.slide.detail.audience;

import android.location.Location;

import com.kuaishou.live.audience.config.LiveAudienceConfig;
import com.kwad.sdk.KsAdSDKImpl;
import com.kwad.sdk.SdkInfoUtils;
import com.kwad.sdk.export.proxy.AdLocationProxy;
import com.kwad.sdk.utils.LocationUtils;
import com.kwad.sdk.utils.NetworkUtils;

public class LiveAudienceInfo implements LiveAudienceConfig {

    private String liveId;

    public LiveAudienceInfo(String liveId) {
        this.liveId = liveId;
    }

    @Override
    public String getProductName() {
        return "kseulivesdk";
    }

    @Override
    public String getPlatform() {
        return "ANDROID_PHONE";
    }

    @Override
    public String getLiveId() {
        return liveId;
    }

    @Override
    public String getAppVersion() {
        return "3.3.22.0";
    }

    @Override
    public String getNetworkType() {
        // The numeric network type from the utility is returned as its decimal text.
        return String.valueOf(NetworkUtils.getNetworkType(KsAdSDKImpl.get().getContext()));
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public double getLatitude() {
        // Prefers the host's location proxy. Without one, it uses the last known device location,
        // and it returns 0 when neither is available.
        double latitude = 0d;
        AdLocationProxy proxyForAdLocation = KsAdSDKImpl.get().getProxyForAdLocation();
        if (proxyForAdLocation != null) {
            latitude = proxyForAdLocation.getLatitude();
        } else {
            Location location = LocationUtils.getLastLocation(KsAdSDKImpl.get().getContext());
            if (location != null) {
                latitude = location.getLatitude();
            }
        }
        return latitude;
    }

    @Override
    public double getLongitude() {
        // Follows the same order as getLatitude, with each call doing its own lookup.
        double longitude = 0d;
        AdLocationProxy proxyForAdLocation = KsAdSDKImpl.get().getProxyForAdLocation();
        if (proxyForAdLocation != null) {
            longitude = proxyForAdLocation.getLongitude();
        } else {
            Location location = LocationUtils.getLastLocation(KsAdSDKImpl.get().getContext());
            if (location != null) {
                longitude = location.getLongitude();
            }
        }
        return longitude;
    }

    @Override
    public int getSourceType() {
        return 21;
    } // hardcode

    @Override
    public int getBizType() {
        return 2;
    } // hardcode

    @Override
    public String getAppId() {
        return KsAdSDKImpl.get().getAppId();
    }

    @Override
    public String getSdkVersionInfo() {
        return SdkInfoUtils.sdkVersionInfo;
    }

    @Override
    public int getIntervalSeconds() {
        // The interval is a constant and does not depend on the stream or on the configuration.
        return 60;
    }
}
