/*
 * Reports how long a live stream has been played on this page, sending one duration log at each of
 * 3, 5, 14, 30, 60 and 200 seconds. Play time is the closed segments summed in watchedTime plus
 * the open segment since playStartTime. Live start, live resume and page visibility open a
 * segment, while a live pause or page invisibility closes it and drops pending messages. An open
 * segment posts a main-thread message for the next milestone, delayed by the time still missing;
 * handleMessage reports that milestone and chains the next one. Page attach resets everything, and
 * unbind resets and unregisters.
 */
package com.kwad.sdk.live.slide.detail.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.kuaishou.live.audience.kwai.LiveStatusListener;
import com.kuaishou.live.audience.model.LiveInfo;
import com.kwad.sdk.contentalliance.detail.DetailPresenter;
import com.kwad.sdk.contentalliance.home.HomePageHolder;
import com.kwad.sdk.contentalliance.kwai.PageSelectAdapter;
import com.kwad.sdk.contentalliance.kwai.PageSelectListener;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.visibility.VisibilityListener;
import com.kwad.sdk.core.visibility.VisibleHelper;
import com.kwad.sdk.core.report.adlog.AdLogReporter;
import com.kwad.sdk.live.slide.detail.kwai.LivePlayModule;

/**
 * 直播观看时长日志上报
 */
public class LiveWatchTimePresenter extends DetailPresenter implements Handler.Callback {

  /**
   * Each constant is both a milestone in milliseconds and the message code that triggers its
   * report.
   */
  private static final int REPORT_TIMER_DURATION_3S = 3 * 1000;
  private static final int REPORT_TIMER_DURATION_5S = 5 * 1000;
  private static final int REPORT_TIMER_DURATION_14S = 14 * 1000;
  private static final int REPORT_TIMER_DURATION_30S = 30 * 1000;
  private static final int REPORT_TIMER_DURATION_60S = 60 * 1000;
  private static final int REPORT_TIMER_DURATION_200S = 200 * 1000;
  /**
   * Main-looper handler with this class as its callback, so milestones run on the main thread.
   * Every clear uses removeCallbacksAndMessages(null), which drops whatever milestone is pending.
   */
  private Handler handler = new Handler(Looper.getMainLooper(), this);

  /**
   * watchedTime is play time from earlier segments. playStartTime is where the current segment
   * began, or 0 while none is open.
   */
  private long watchedTime;
  private long playStartTime;
  /**
   * True between a live start or resume and the next pause, release or end; both scheduling and
   * segment accounting require it.
   */
  private boolean isLivePlaying;
  /**
   * One flag per milestone. Each report is sent at most once until resetWatchState clears the
   * flags on page attach or unbind.
   */
  private boolean reported3s = false;
  private boolean reported5s = false;
  private boolean reported14s = false;
  private boolean reported30s = false;
  private boolean reported60s = false;
  private boolean reported200s = false;
  /**
   * Item position from the detail context, used only in debug logs.
   */
  private int position;
  private VisibleHelper visibleHelper;

  /**
   * Static and false here, so the position logs are off.
   */
  private static boolean debugEnabled = false;

  private LivePlayModule.LivePlayStateListener liveStatusListener = new LivePlayModule.LivePlayStateListener() {
    @Override
    public void onLiveConfigured() {
    }

    @Override
    public void onLiveStarted() {
      // Live start opens a segment and picks the first unreported milestone by its flag, not by
      // watchedTime.
      isLivePlaying = true;
      Logger.i("DetailLogPagePresenter", "live start");
      playStartTime = SystemClock.elapsedRealtime();
      if (!reported3s) {
        Message message = Message.obtain();
        message.what = REPORT_TIMER_DURATION_3S;
        // The delay is the part of the milestone not yet watched, so watchedTime 1200 gives 1800
        // ms. If more time than the milestone has been watched, the delay is negative, which
        // Handler treats as zero, so the message runs at once.
        handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_3S - watchedTime);
      } else if (!reported5s) {
        Message message = Message.obtain();
        message.what = REPORT_TIMER_DURATION_5S;
        handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_5S - watchedTime);
      } else if (!reported14s) {
        Message message = Message.obtain();
        message.what = REPORT_TIMER_DURATION_14S;
        handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_14S - watchedTime);
      } else if (!reported30s) {
        Message message = Message.obtain();
        message.what = REPORT_TIMER_DURATION_30S;
        handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_30S - watchedTime);
      } else if (!reported60s) {
        Message message = Message.obtain();
        message.what = REPORT_TIMER_DURATION_60S;
        handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_60S - watchedTime);
      } else if (!reported200s) {
        Message message = Message.obtain();
        message.what = REPORT_TIMER_DURATION_200S;
        handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_200S - watchedTime);
      }
      // If every milestone was already reported, nothing was posted, though the segment is still
      // timed.
      if (debugEnabled) {
        Logger.i("DetailLogPagePresenter", "position: " + position
            + " onVideoPlayStart resumeTiming playDuration: " + playStartTime);
      }
    }

    @Override
    public void onLiveResumed() {
      // Resume keeps the reported milestones and the time watched so far; the pause cancelled the
      // pending milestone, which is posted anew with the time left.
      isLivePlaying = true;
      // 直播播放中
      scheduleNextReport();
      Logger.i("DetailLogPagePresenter", "live resume");
    }

    @Override
    public void onLivePaused() {
      // Pausing adds the current segment to watchedTime and cancels the pending milestone.
      pauseWatchTimer();
      isLivePlaying = false;
      Logger.i("DetailLogPagePresenter", "live paused");
    }

    @Override
    public void onLiveReleased() {
      // Release only clears the flag. The open segment is not added and queued messages stay, and
      // a later pause then adds nothing because the flag is false.
      isLivePlaying = false;
      Logger.i("DetailLogPagePresenter", "live released");
    }
  };

  private LiveStatusListener liveEndListener = new LiveStatusListener() {
    @Override
    public void onLiveEnd() {
      // Same as release: only the playing flag changes.
      isLivePlaying = false;
      // 直播结束
      Logger.i("DetailLogPagePresenter", "live ended");
    }

    @Override
    public void onLiveInfoUpdated(LiveInfo liveInfo, boolean flag) {
    }
  };

  private PageSelectListener pageVisibleListener = new PageSelectAdapter() {

    @Override
    public void onPageAttached() {
      super.onPageAttached();
      if (debugEnabled) {
        Logger.i("DetailLogPagePresenter", "position: "
            + position + " becomesAttachedOnPageSelected");
      }
      if (visibleHelper == null) {
        Logger.w("DetailLogPagePresenter", "mVisibleHelper is null");
        return;
      }
      // Every attach starts counting from zero, so milestones can be reported again for a new
      // visit. This step is skipped, along with visibility tracking, when visibleHelper is null.
      resetWatchState();
      visibleHelper.addListener(visibilityListener);
    }

    @Override
    public void onPageDetached() {
      super.onPageDetached();
      if (debugEnabled) {
        Logger.i("DetailLogPagePresenter", "position: " + position + " becomesDetachedOnPageSelected");
      }
      if (visibleHelper == null) {
        Logger.w("DetailLogPagePresenter", "mVisibleHelper is null");
        return;
      }
      // Detach only stops visibility callbacks; timing and pending messages are left to
      // onInvisible or a live pause.
      visibleHelper.removeListener(visibilityListener);
    }
  };

  private VisibilityListener visibilityListener = new VisibilityListener() {

    @Override
    public void onInvisible() {
      Logger.i("DetailLogPagePresenter", "live page invisible");
      // An invisible page closes the segment the same way a live pause does.
      pauseWatchTimer();
    }

    @Override
    public void onVisible() {
      Logger.i("DetailLogPagePresenter", "live page visible");
      // A visible page reopens a segment only if the live is still playing.
      scheduleNextReport();
    }
  };

  private void resetWatchState() {
    // Cancels pending milestones before zeroing the counters, so an old message cannot report into
    // the new visit.
    handler.removeCallbacksAndMessages(null);
    isLivePlaying = false;
    reported3s = false;
    reported5s = false;
    reported14s = false;
    reported30s = false;
    reported60s = false;
    reported200s = false;
    playStartTime = 0;
    watchedTime = 0;
  }

  private void scheduleNextReport() {
    // Posts the next milestone after the time left, until the 200s one is reported.
    if (!reported200s) {
      if (!isLivePlaying) {
        return;
      }
      // Opens a new segment. The milestone is chosen from watchedTime, so 4200 ms schedules the 5
      // s report after 800 ms.
      playStartTime = SystemClock.elapsedRealtime();
      if (watchedTime >= REPORT_TIMER_DURATION_3S) {
        if (watchedTime < REPORT_TIMER_DURATION_5S) {
          Message message = Message.obtain();
          message.what = REPORT_TIMER_DURATION_5S;
          Logger.i("DetailLogPagePresenter", "execute left 5s watching time " +
              (REPORT_TIMER_DURATION_5S - watchedTime));
          handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_5S - watchedTime);
        } else if (watchedTime < REPORT_TIMER_DURATION_14S) {
          Message message = Message.obtain();
          message.what = REPORT_TIMER_DURATION_14S;
          handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_14S - watchedTime);
        } else if (watchedTime < REPORT_TIMER_DURATION_30S) {
          Message message = Message.obtain();
          message.what = REPORT_TIMER_DURATION_30S;
          handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_30S - watchedTime);
        } else if (watchedTime < REPORT_TIMER_DURATION_60S) {
          Message message = Message.obtain();
          message.what = REPORT_TIMER_DURATION_60S;
          handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_60S - watchedTime);
        } else if (watchedTime < REPORT_TIMER_DURATION_200S) {
          Message message = Message.obtain();
          message.what = REPORT_TIMER_DURATION_200S;
          handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_200S - watchedTime);
        }
      } else {
        Message message = Message.obtain();
        message.what = REPORT_TIMER_DURATION_3S;
        handler.sendMessageDelayed(message, REPORT_TIMER_DURATION_3S - watchedTime);
        Logger.i("DetailLogPagePresenter", "execute left 3s watching time " +
            (REPORT_TIMER_DURATION_3S - watchedTime));
      }
    }
  }

  private void pauseWatchTimer() {
    if (isLivePlaying && playStartTime > 0) {
      // Adds the segment length. E.g. started at 10000 ms and paused at 12500 ms adds 2500. The
      // segment is closed, so a live pause right after the page turns invisible adds it only once.
      watchedTime += (SystemClock.elapsedRealtime() - playStartTime);
      playStartTime = 0;
      Logger.i("DetailLogPagePresenter", "update live watched time" + watchedTime);
      if (watchedTime < REPORT_TIMER_DURATION_5S) {
        Logger.i("DetailLogPagePresenter", "cancel watched time task" + watchedTime);
      }
    }
    // Runs even with no open segment, so any pending milestone is always dropped.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onBind() {
    super.onBind();

    Logger.i("DetailLogPagePresenter", "live log presenter onBind");
    HomePageHolder holder = detailContext.homeContext;
    if (holder != null) {
      visibleHelper = holder.visibleHelper;
    }
    // position is read once per bind, for logging.
    position = detailContext.currentPosition;

    // Inserted at the front of slideListeners, ahead of listeners appended with add, such as the
    // background presenter's.
    detailContext.slideListeners.add(0, pageVisibleListener);

    if (detailContext.livePlayModule != null) {
      detailContext.livePlayModule.addLifecycleListener(liveStatusListener);
      detailContext.livePlayModule.addLiveListener(liveEndListener);
    }
  }

  @Override
  protected void onUnbind() {
    super.onUnbind();

    Logger.i("DetailLogPagePresenter", "live log presenter onUnBind");
    resetWatchState();
    detailContext.slideListeners.remove(pageVisibleListener);

    if (detailContext.livePlayModule != null) {
      detailContext.livePlayModule.removeLifecycleListener(liveStatusListener);
      detailContext.livePlayModule.removeLiveListener(liveEndListener);
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Each branch reports its milestone unless it was already reported, marks it, and posts the
    // next one after the gap between them: after 3 s, the 5 s report follows in 2000 ms. The chain
    // assumes unbroken play, which holds because pauses and invisibility clear the queue.
    if (msg.what == REPORT_TIMER_DURATION_3S) {
      Logger.i("DetailLogPagePresenter", "report 3s execute");
      if (!reported3s) {
        Logger.i("DetailLogPagePresenter", "report 3s");
        AdLogReporter.reportPlayDuration(detailContext.adTemplate, REPORT_TIMER_DURATION_3S);
      }
      // The flag is set after the check, so a repeated message only re-chains and sends no second
      // report.
      reported3s = true;
      Message reportMessage = Message.obtain();
      reportMessage.what = REPORT_TIMER_DURATION_5S;
      handler.sendMessageDelayed(reportMessage, REPORT_TIMER_DURATION_5S - REPORT_TIMER_DURATION_3S);
    } else if (msg.what == REPORT_TIMER_DURATION_5S) {
      Logger.i("DetailLogPagePresenter", "report 60s execute");
      if (!reported5s) {
        Logger.i("DetailLogPagePresenter", "report 60s");
        AdLogReporter.reportPlayDuration(detailContext.adTemplate, REPORT_TIMER_DURATION_5S);
      }
      reported5s = true;
      Message reportMessage = Message.obtain();
      reportMessage.what = REPORT_TIMER_DURATION_14S;
      handler.sendMessageDelayed(reportMessage, REPORT_TIMER_DURATION_14S - REPORT_TIMER_DURATION_5S);
    } else if (msg.what == REPORT_TIMER_DURATION_14S) {
      Logger.i("DetailLogPagePresenter", "report 14s execute");
      if (!reported14s) {
        AdLogReporter.reportPlayDuration(detailContext.adTemplate, REPORT_TIMER_DURATION_14S);
      }
      reported14s = true;
      Message reportMessage = Message.obtain();
      reportMessage.what = REPORT_TIMER_DURATION_30S;
      handler.sendMessageDelayed(reportMessage, REPORT_TIMER_DURATION_30S - REPORT_TIMER_DURATION_14S);
    } else if (msg.what == REPORT_TIMER_DURATION_30S) {
      Logger.i("DetailLogPagePresenter", "report 30s execute");
      if (!reported30s) {
        AdLogReporter.reportPlayDuration(detailContext.adTemplate, REPORT_TIMER_DURATION_30S);
      }
      reported30s = true;
      Message reportMessage = Message.obtain();
      reportMessage.what = REPORT_TIMER_DURATION_60S;
      handler.sendMessageDelayed(reportMessage, REPORT_TIMER_DURATION_60S - REPORT_TIMER_DURATION_30S);
    } else if (msg.what == REPORT_TIMER_DURATION_60S) {
      Logger.i("DetailLogPagePresenter", "report 60s execute");
      if (!reported60s) {
        Logger.i("DetailLogPagePresenter", "report 60s");
        AdLogReporter.reportPlayDuration(detailContext.adTemplate, REPORT_TIMER_DURATION_60S);
      }
      reported60s = true;
      Message reportMessage = Message.obtain();
      reportMessage.what = REPORT_TIMER_DURATION_200S;
      handler.sendMessageDelayed(reportMessage, REPORT_TIMER_DURATION_200S - REPORT_TIMER_DURATION_60S);
    } else if (msg.what == REPORT_TIMER_DURATION_200S) {
      Logger.i("DetailLogPagePresenter", "report 200s execute");
      if (!reported200s) {
        Logger.i("DetailLogPagePresenter", "report 200s");
        AdLogReporter.reportPlayDuration(detailContext.adTemplate, REPORT_TIMER_DURATION_200S);
      }
      reported200s = true;
      // The 200 s report ends the chain and clears the queue.
      handler.removeCallbacksAndMessages(null);
    }
    // Returning false lets the Handler also run its own handleMessage, which a plain Handler
    // leaves empty.
    return false;
  }
}
