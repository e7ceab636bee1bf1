/*
 * Sends ad playback reports for a live stream by listening to the stream's play module. onBind
 * caches the template, loads the list of played-seconds checkpoints and registers the listener,
 * and onUnbind removes that listener, so the two calls must be paired. Play start sends an
 * impression and a play-start report, progress updates send checkpoint reports, and play end sends
 * a play-end report.
 */
package com.kwad.sdk.live.kwai;

import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.model.AdTemplate;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LiveAdPlayReportPresenter extends com.kwad.sdk.contentalliance.detail.DetailBasePresenter {

    private com.kwad.sdk.live.slide.detail.kwai.LivePlayModule livePlayModule;
    /**
     * Checkpoints in seconds that have not been reported yet. Each one is removed once it is sent,
     * so it is reported at most once per bind.
     */
    private List<Integer> reportSeconds;
    private AdTemplate adTemplate;

    private final com.kwad.sdk.live.player.kwai.LivePlayListener playerListener = new com.kwad.sdk.live.player.kwai.LivePlayListenerAdapter() {
        @Override
        public void onLivePlayStart() {
            super.onLivePlayStart();
            AdReportManager.reportImpression(adTemplate, (JSONObject) null);
            AdReportManager.reportPlayStart(adTemplate);
        }

        @Override
        public void onLivePlayProgress(long position) {
            reportAtPosition(position);
        }


        @Override
        public void onLivePlayEnd() {
            super.onLivePlayEnd();
            AdReportManager.reportPlayEnd(adTemplate);
        }
    };

    /**
     * Compares the position in milliseconds with every pending checkpoint. For example, a
     * checkpoint of 5 matches any position from 4900 to 5100. If the progress updates skip over
     * that window, the checkpoint is never reported.
     */
    private void reportAtPosition(long position) {
        if (reportSeconds == null || reportSeconds.isEmpty()) {
            return;
        }

        Iterator<Integer> iterator = reportSeconds.iterator();
        while (iterator.hasNext()) {
            Integer second = iterator.next();
            // report once the position is within 100ms of the reporting point
            if (Math.abs(position - (second * 1000)) <= 100) {
                AdReportManager.reportPlayedSeconds(adTemplate, second, null);
                iterator.remove();
            }
        }
    }

    @Override
    protected void onBind() {
        super.onBind();
        adTemplate = callerContext.adTemplate;
        reportSeconds = com.kwad.sdk.core.response.helper.AdInfoHelper.getPlayedReportSeconds(
                com.kwad.sdk.core.response.helper.AdTemplateHelper.getAdInfo(adTemplate));

        livePlayModule = callerContext.livePlayModule;
        assert livePlayModule != null;
        livePlayModule.addLiveListener(playerListener);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        livePlayModule.removeLiveListener(playerListener);
    }
}
