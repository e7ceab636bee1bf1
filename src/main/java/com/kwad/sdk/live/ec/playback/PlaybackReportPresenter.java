/*
 * Reports page-show and page-stay events for the bound ad template's scene by listening to the
 * caller's page visibility helper. onBind registers visibilityListener only when a helper exists.
 * Each visible callback reports a first or repeat show and opens a timing window, and the next
 * invisible callback reports the time elapsed. onDestroy removes the scene entry keyed by the
 * host's hash code.
 */
package com.kwad.sdk.live.ec.playback;

import com.kwad.sdk.core.report.ReportUploader;
import com.kwad.sdk.internal.api.SceneImpl;
import com.kwad.sdk.live.ec.LiveEcBasePresenter;

public class PlaybackReportPresenter extends LiveEcBasePresenter {

    private com.kwad.sdk.core.visible.PageVisibleHelper visibilityMonitor;
    private SceneImpl scene;
    private long visibleStartTime;
    private boolean hasReported;
    private String sceneKey;

    @Override
    protected void onBind() {
        super.onBind();
        this.visibilityMonitor = this.callerContext.pageVisibleHelper;
        // Without a helper nothing is registered, and scene and sceneKey keep their earlier
        // values.
        if (this.visibilityMonitor == null) {
            return;
        }
        this.scene = this.callerContext.adTemplate.mAdScene;
        this.visibilityMonitor.registerListener(visibilityListener);
        // The key is the host object's hashCode as text; onDestroy removes the SceneManager entry
        // under this same key.
        this.sceneKey = String.valueOf(this.callerContext.host.hashCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.kwad.sdk.core.scene.SceneManager.getInstance().remove(sceneKey);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        // Guarded because onBind may have returned before registering.
        if (this.visibilityMonitor != null) {
            this.visibilityMonitor.unregisterListener(visibilityListener);
        }
    }

    // Reports the first and later page shows, and how long the page stayed visible
    private com.kwad.sdk.core.visible.PageVisibleListener visibilityListener =
            new com.kwad.sdk.core.visible.PageVisibleListener() {

                @Override
                public void onPageInvisible() {
                    // A visibleStartTime of 0 means no visible period is open. Resetting it after
                    // reporting stops a second invisible callback from reporting again.
                    if (PlaybackReportPresenter.this.visibleStartTime > 0) {
                        long stayDuration =
                                System.currentTimeMillis() - PlaybackReportPresenter.this.visibleStartTime;
                        ReportUploader.reportPageStayDuration(PlaybackReportPresenter.this.scene, stayDuration);
                        PlaybackReportPresenter.this.visibleStartTime = 0;
                    }
                }

                @Override
                public void onPageVisible() {
                    // hasReported is never cleared, so only the first visible callback in this
                    // presenter's life counts as a first show, even across rebinds.
                    if (!PlaybackReportPresenter.this.hasReported) {
                        PlaybackReportPresenter.this.hasReported = true;
                        ReportUploader.reportPageFirstShow(PlaybackReportPresenter.this.scene);
                    } else {
                        ReportUploader.reportPageShow(PlaybackReportPresenter.this.scene);
                    }
                    // Each visible callback restarts the window: visible at 10,000 ms and
                    // invisible at 13,500 ms reports 3,500. A second visible call with no
                    // invisible one between discards the earlier start.
                    PlaybackReportPresenter.this.visibleStartTime = System.currentTimeMillis();
                }
            };

}
