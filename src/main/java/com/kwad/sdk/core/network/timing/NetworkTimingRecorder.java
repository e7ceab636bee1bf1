/*
 * Records uptime timestamps for the phases of one network request and reports the gaps between
 * them. Callers mark start, request sent, response received and finished in that order, set the
 * URL, scene and tag, and then call reportTiming. reportTiming turns the marks into durations,
 * hands them to ReportUploader and logs them. The uptime clock ignores wall-clock changes but does
 * not advance during deep sleep.
 */
package com.kwad.sdk.core.network.timing;

import android.os.SystemClock;

import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.report.ReportUploader;
import com.kwad.sdk.internal.api.SceneImpl;

public class NetworkTimingRecorder {
   private long startTime;
   private long requestSentTime;
   private long responseReceivedTime;
   private long finishTime;

   private String url;
   private SceneImpl scene;

   private String tag = "";

   public void markStartTime() {
      this.startTime = SystemClock.uptimeMillis();
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public void setRequestInfo(String url, SceneImpl scene) {
      this.url = url;
      this.scene = scene;
   }

   public void markRequestSent() {
      this.requestSentTime = SystemClock.uptimeMillis();
   }

   public void markResponseReceived() {
      this.responseReceivedTime = SystemClock.uptimeMillis();
   }

   public void markFinished() {
      this.finishTime = SystemClock.uptimeMillis();
   }

   public void reportTiming() {
      long now = SystemClock.uptimeMillis();
      NetworkTimingStats stats = new NetworkTimingStats();
      stats.url = this.url;
      // Each duration is 0 when either of its marks was never set. Example: start 1000, sent 1040,
      // received 1300, finished 1350, report at 1400 gives total 400, send 40, wait 260, read 50
      // and afterFinish 50. Marks are not cleared after a report.
      stats.totalDuration = this.startTime != 0 ? now - this.startTime : 0;
      stats.sendDuration = this.requestSentTime != 0 && this.startTime != 0 ? this.requestSentTime - this.startTime : 0;
      stats.waitDuration = this.responseReceivedTime != 0 && this.requestSentTime != 0 ? this.responseReceivedTime - this.requestSentTime : 0;
      stats.readDuration = this.finishTime != 0 && this.responseReceivedTime != 0 ? this.finishTime - this.responseReceivedTime : 0;
      stats.afterFinishDuration = this.finishTime != 0 ? now - this.finishTime : 0;
      stats.tag = this.tag;

      ReportUploader.reportNetworkStats(this.scene, stats);
      Logger.debug("NetworkMonitorRecorder", stats.toString());
   }
}
