/*
 * Covers a live stream's detail page with a blurred copy of the live cover, a looping loading
 * animation and a close button until the stream renders, and times the visit for ad reporting.
 * onInit finds the views once. onBind registers listeners on the detail context, the live play
 * module and the video player, then loads the cover; the load callback blurs the cover into both
 * background views and shows it. Video render start hides the cover at once, and audio render
 * start hides it 150 ms later. liveStopwatch counts rendered play, pageStopwatch counts visible
 * time, and a page detach reports the stay.
 */
package com.kwad.sdk.live.slide.detail.overlay;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.kuaishou.live.audience.LivePlayer;
import com.kuaishou.live.audience.kwai.LiveStatusListener;
import com.kuaishou.live.audience.model.LiveInfo;
import com.kuaishou.live.audience.player.listener.RenderListener;
import com.kwad.lottie.LottieAnimationView;
import com.kwad.sdk.R;
import com.kwad.sdk.contentalliance.detail.DetailPresenter;
import com.kwad.sdk.contentalliance.home.HomePageHolder;
import com.kwad.sdk.contentalliance.kwai.PageSelectAdapter;
import com.kwad.sdk.contentalliance.kwai.PageSelectListener;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.visibility.VisibilityListener;
import com.kwad.sdk.core.visibility.VisibleHelper;
import com.kwad.sdk.core.imageloader.ImageLoaderProxy;
import com.kwad.sdk.core.imageloader.KSImageLoader;
import com.kwad.sdk.core.imageloader.core.decode.DecodedResult;
import com.kwad.sdk.core.imageloader.core.listener.SimpleImageLoadingListener;
import com.kwad.sdk.core.report.ReportUploader;
import com.kwad.sdk.core.report.adlog.AdLogReporter;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.live.mode.LiveInfoHelper;
import com.kwad.sdk.live.slide.detail.kwai.LivePlayModule;
import com.kwad.sdk.utils.HandlerUtils;
import com.kwad.sdk.utils.Stopwatch;
import com.kwad.sdk.utils.ToastUtil;
import com.ksad.download.net.NetworkUtils;

/**
 * 直播落地页背景图展示
 */
@SuppressWarnings("ConstantConditions")
public class LiveBackgroundPresenter extends DetailPresenter {

    private static final String TAG = "LiveBackground";
    private AdTemplate adTemplate;
    private ImageView bgView;
    private ImageView playBgView;
    private ImageView closeButton;
    private VisibleHelper visibleHelper;
    private LottieAnimationView loadingView;
    /**
     * Pending hide posted when audio starts rendering; video render start and onUnbind remove it
     * from the handler before it can run.
     */
    private Runnable delayedHideTask;
    private LivePlayer livePlayer;
    private Stopwatch liveStopwatch;
    private Stopwatch pageStopwatch;
    private RenderListener videoRenderListener;
    /**
     * Set on the first video render start. After that, showBgView does nothing, so a late cover
     * load cannot cover the playing video, and hides show no Wi-Fi toast. onReset and onUnbind
     * clear it.
     */
    private boolean videoRendered;
    /**
     * True once onLiveEnd has stored and reported the played time, so onPageDetached keeps that
     * value instead of reading liveStopwatch again.
     */
    private boolean playedTimeReported;

    /**
     * Limits ReportUploader.reportEnter to once until resetState runs, which happens on bind, page
     * detach and unbind.
     */
    private boolean reported = false;
    /**
     * Last liveStopwatch reading, taken at live end or page detach; resetState zeroes it.
     */
    private long elapsedTime = 0;

    /**
     * Picks the first non-empty of: the live cover URL, the ad's image URL, the live cover URL. If
     * all three are empty, the last lookup's result is returned as is.
     */
    private String getCoverUrl(AdTemplate adTemplate) {
        String url = LiveInfoHelper.getCoverUrl(adTemplate);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        url = AdInfoHelper.getImageUrl(AdTemplateHelper.getAdInfo(adTemplate));
        if (TextUtils.isEmpty(url)) {
            url = LiveInfoHelper.getCoverUrl(adTemplate);
        }
        return url;
    }

    /**
     * 直播间落地页停留上报
     */
    private void reportStayDuration(long stayDuration) {
        // exited is set by the top bar's close button after it has reported the stay itself, so
        // this skips a second report.
        if (detailContext.exited) {
            return;
        }
        int preItem = detailContext.viewPager.getPreItem();
        int curItem = detailContext.viewPager.getCurrentItem();

        // The reason comes from the pager's move: 1 when the current item is after the previous
        // one, 2 when it is before, 5 when they match. For example, previous 3 and current 4 gives
        // 1.
        int dropReason = 5;
        if (curItem > preItem) {
            dropReason = 1;
        } else if (curItem < preItem) {
            dropReason = 2;
        }
        // The duration is divided by 1000 with truncation, the same conversion the top bar applies
        // to milliseconds, so 2999 becomes 2.
        AdLogReporter.reportPlayProgress(adTemplate, stayDuration / 1000, dropReason);
    }

    private void showBgView() {
        // Returns early once video has rendered, which leaves the background and loading animation
        // hidden.
        if (videoRendered) {
            return;
        }
        if (bgView != null) {
            bgView.setVisibility(View.VISIBLE);
        }
        closeButton.setVisibility(View.VISIBLE);
        startLoading();
    }

    private void hideBgView() {
        // onVideoRenderStart calls this before it sets videoRendered, so the first hide still
        // shows the traffic toast when the device is not on Wi-Fi.
        if (!videoRendered && !NetworkUtils.isWifiConnected(this.getContext())) {
            ToastUtil.show(getContext(), "当前为非Wi-Fi环境，请注意流量消耗");
        }
        if (bgView != null) {
            bgView.setVisibility(View.GONE);
        }
        closeButton.setVisibility(View.GONE);
        stopLoading();
    }

    private void startLoading() {
        // Without any network the toast is shown instead, and the animation is left in whatever
        // state it had.
        if (!NetworkUtils.isNetworkConnected(this.getContext())) {
            ToastUtil.show(getContext(), "网络不给力");
            return;
        }
        if (loadingView == null) {
            return;
        }
        if (!loadingView.c()) {
            loadingView.b();
        }
        loadingView.setVisibility(View.VISIBLE);
    }


    private void stopLoading() {
        if (loadingView == null) {
            return;
        }
        if (loadingView.c()) {
            loadingView.d();
        }
        loadingView.setVisibility(View.GONE);
    }

    private void cancelDelayedHide() {
        // Nulling the field makes a second call a no-op and lets a new task be posted later.
        if (delayedHideTask != null) {
            HandlerUtils.removeCallbacks(delayedHideTask);
            delayedHideTask = null;
        }
    }

    private void resetState() {
        reported = false;
        elapsedTime = 0;
    }

    private void reportLiveEnter() {
        if (reported) {
            return;
        }
        reported = true;
        ReportUploader.reportEnter(adTemplate);
    }

    private void closePage() {
        // Does nothing when no activity is attached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onBind() {
        super.onBind();

        // Fields are refreshed from detailContext on each bind, and the enter flag and elapsed
        // time start over.
        adTemplate = detailContext.adTemplate;
        resetState();
        detailContext.slideListeners.add(pageVisibleListener);

        // New stopwatches on each bind, so times never carry over from a previous item.
        liveStopwatch = new Stopwatch();
        pageStopwatch = new Stopwatch();

        // Without a home context, visibleHelper keeps its earlier value or stays null. When it is
        // null, the page listener skips visibility tracking and pageStopwatch never starts.
        HomePageHolder homeHolder = detailContext.homeContext;
        if (homeHolder != null) {
            visibleHelper = homeHolder.visibleHelper;
        }

        if (detailContext.livePlayModule != null) {
            detailContext.livePlayModule.addLiveListener(liveListener);
            detailContext.livePlayModule.addLifecycleListener(liveStatusListener);
            livePlayer = detailContext.livePlayModule.getLivePlayer();
        }

        // The render listener is attached only when the player has a video player; otherwise
        // nothing in this class hides the cover.
        if (livePlayer != null && livePlayer.getVideoPlayer() != null) {
            videoRenderListener = new RenderListener() {
                @Override
                public void onVideoRenderStart() {
                    Logger.i(TAG, "onVideoRenderStart");
                    // Video start hides the cover immediately, so the delayed hide triggered by
                    // audio is dropped.
                    cancelDelayedHide();
                    hideBgView();
                    playBgView.setVisibility(View.VISIBLE);
                    playBgView.setKeepScreenOn(true);
                    videoRendered = true;
                    // After a live pause the stopwatch resumes, so played time accumulates across
                    // pauses; the first render starts it.
                    if (liveStopwatch.isPaused()) {
                        liveStopwatch.resume();
                    } else {
                        liveStopwatch.start();
                    }
                    reportLiveEnter();
                }

                @Override
                public void onAudioRenderStart() {
                    Logger.i(TAG, "onAudioRenderStart");
                    // Audio alone hides the cover after 150 ms; if video starts first, that task
                    // is cancelled.
                    delayedHideTask = new Runnable() {
                        @Override
                        public void run() {
                            hideBgView();
                        }
                    };
                    HandlerUtils.postDelayed(delayedHideTask, null, 150L);
                }
            };
            livePlayer.getVideoPlayer().addRenderListener(videoRenderListener);
        }

        // showBgView runs on completion even when no bitmap was decoded, so the cover view, close
        // button and loading animation still appear, just without an image.
        ImageLoaderProxy.INSTANCE.load(bgView.getContext(),
                        getCoverUrl(adTemplate),
                        KSImageLoader.IMGOPTION_NORMAL,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, DecodedResult decodedResult) {
                                super.onLoadingComplete(imageUri, view, decodedResult);
                                if (null != decodedResult && null != decodedResult.mBitmap) {
                                    Bitmap bitmap = decodedResult.mBitmap;
                                    // Shrinks each side to a tenth before blurring, so 1080x1920
                                    // becomes 108x192. A side under 10 pixels would become 0,
                                    // which createScaledBitmap rejects, so a full-size mutable
                                    // ARGB_8888 copy is blurred instead.
                                    int width = bitmap.getWidth() / 10;
                                    int height = bitmap.getHeight() / 10;
                                    if (0 != width && 0 != height) {
                                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                                    } else {
                                        bitmap = decodedResult.mBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    }
                                    // The same reduced bitmap is blurred with radius 5 twice, once
                                    // for each view.
                                    bgView.setImageBitmap(KSImageLoader.blur(getContext(), bitmap, 5));
                                    playBgView.setImageBitmap(KSImageLoader.blur(getContext(), bitmap, 5));
                                }
                                showBgView();
                            }
                        }
                );
    }

    @Override
    protected void onInit() {
        super.onInit();
        bgView = (ImageView) findViewById(R.id.ksad_bg_view);
        playBgView = (ImageView) findViewById(R.id.ksad_play_bg_view);
        loadingView = (LottieAnimationView) findViewById(R.id.ksad_live_loading);
        loadingView.setAnimation(R.raw.ksad_detail_loading_amin_new);
        // Each cycle restarts from the first frame rather than playing in reverse.
        loadingView.setRepeatMode(ValueAnimator.RESTART);
        // The animation loops until stopped.
        loadingView.setRepeatCount(ValueAnimator.INFINITE);
        closeButton = (ImageView) findViewById(R.id.ksad_live_loading_page_close_btn);
        // This close button only finishes the activity; unlike the top bar's close button, it
        // reports nothing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Clears only the render and played-time flags; the listeners stay registered until
        // onUnbind.
        videoRendered = false;
        playedTimeReported = false;
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        // Stops the animation but leaves the background views' visibility as it is.
        stopLoading();

        if (detailContext.livePlayModule != null) {
            detailContext.livePlayModule.removeLiveListener(liveListener);
            detailContext.livePlayModule.removeLifecycleListener(liveStatusListener);
        }
        detailContext.slideListeners.remove(pageVisibleListener);

        if (livePlayer != null && livePlayer.getVideoPlayer() != null) {
            livePlayer.getVideoPlayer().removeRenderListener(videoRenderListener);
        }
        videoRendered = false;
        playedTimeReported = false;
        // Releases the keep-screen-on flag set on render start, since onLiveEnd may never have
        // run.
        playBgView.setKeepScreenOn(false);
        resetState();
        // Drops a pending audio hide so it cannot run after unbind.
        cancelDelayedHide();
    }

    /**
     * Only a live pause acts here. It pauses liveStopwatch so paused spans are left out, and the
     * next video render start resumes it.
     */
    private LivePlayModule.LivePlayStateListener liveStatusListener = new LivePlayModule.LivePlayStateListener() {
        @Override
        public void onLiveConfigured() {
        }

        @Override
        public void onLiveStarted() {
        }

        @Override
        public void onLiveResumed() {
        }

        @Override
        public void onLivePaused() {
            liveStopwatch.pause();
        }

        @Override
        public void onLiveReleased() {
        }
    };

    private LiveStatusListener liveListener = new LiveStatusListener() {
        @Override
        public void onLiveEnd() {
            // 直播结束
            if (videoRendered) {
                // Played time is reported when the live ends. playedTimeReported then stops
                // onPageDetached from overwriting elapsedTime with a later reading.
                elapsedTime = liveStopwatch.elapsed();
                AdLogReporter.reportPlayedTime(adTemplate, elapsedTime);
                playedTimeReported = true;
            }
            // The screen is allowed to sleep after the live ends, whether or not video ever
            // rendered.
            playBgView.setKeepScreenOn(false);
        }

        @Override
        public void onLiveInfoUpdated(LiveInfo liveInfo, boolean flag) {
        }
    };

    /**
     * Visibility listening lasts from page attach to page detach, and detach reports the stay.
     */
    private PageSelectListener pageVisibleListener = new PageSelectAdapter() {

        @Override
        public void onPageAttached() {
            super.onPageAttached();
            if (visibleHelper == null) {
                Logger.w(TAG, "mVisibleHelper is null");
                return;
            }
            visibleHelper.addListener(visibilityListener);
        }

        @Override
        public void onPageDetached() {
            super.onPageDetached();
            // slip out, report watch duration.
            if (visibleHelper == null) {
                Logger.w(TAG, "mVisibleHelper is null");
                return;
            }
            visibleHelper.removeListener(visibilityListener);
            // The stay counts visible time only, since onInvisible pauses pageStopwatch.
            long stayDuration = pageStopwatch.elapsed();
            if (!playedTimeReported) {
                elapsedTime = liveStopwatch.elapsed();
            }
            reportStayDuration(stayDuration);

            // Clearing reported lets the next page visit report enter again.
            resetState();
        }
    };

    /**
     * Each time the page becomes visible, both ad logs are sent again and page timing starts or
     * resumes.
     */
    private VisibilityListener visibilityListener = new VisibilityListener() {

        @Override
        public void onInvisible() {
            pageStopwatch.pause();
        }

        @Override
        public void onVisible() {
            if (pageStopwatch.isPaused()) {
                pageStopwatch.resume();
            } else {
                pageStopwatch.start();
            }
            ReportUploader.reportAdTemplate(adTemplate);
            AdLogReporter.reportLiveLog(adTemplate);
        }
    };

}
