/*
 * Uploads queued live-log report actions to the host's live log path. The fixed kpn value and the
 * SDK's app id as subBiz are added after the parent's base body fields.
 */
package com.kwad.sdk.core.report.adlog;

import com.kwad.sdk.KsAdSDKImpl;
import com.kwad.sdk.SdkInfoUtils;
import com.kwad.sdk.core.report.BaseReportTask;
import com.kwad.sdk.core.report.ReportAction;

import java.util.List;

public class AdReportTask extends BaseReportTask {

    public AdReportTask(List<ReportAction> list) {
        super(list);
    }

    @Override
    public String getUrl() {
        return SdkInfoUtils.getHost() + SdkInfoUtils.getLiveLogPath();
    }

    @Override
    protected void buildBaseBody() {
        super.buildBaseBody();
        putBody("kpn", "kseulivesdk");
        // appid

        putBody("subBiz", KsAdSDKImpl.get().getAppId());
    }

    @Override
    protected String getRequestHost() {
        return SdkInfoUtils.getHost();
    }
}
