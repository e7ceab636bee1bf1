/*
 * Plays one live stream inside a slide page and reports its state to listeners. The constructor
 * builds a play config from the ad template's CDN list, or from a parsed JSON config, then creates
 * the player and hooks up its render, video size, live end and texture callbacks. The page attach
 * and visibility listeners call startLive, resumeLive and pauseLive, using isPageSelected,
 * isLiveStarted and isLivePaused to decide which one applies. While video renders, a
 * PlayTimeCounter tracks play duration and a one-second Timer posts onPlayProgress to the
 * handler's thread. releaseLive frees the player and the surfaces, then clears every listener
 * list.
 */
package com.kwad.sdk.live.slide.detail.kwai;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.kuaishou.live.audience.KSLivePlayer;
import com.kuaishou.live.audience.KSLivePlayerFactory;
import com.kuaishou.live.audience.KSLivePlayerOptions;
import com.kuaishou.live.audience.config.KSLivePlayConfig;
import com.kuaishou.live.audience.config.LiveCdnNode;
import com.kuaishou.live.audience.kwai.KSLiveListener;
import com.kuaishou.live.audience.player.listener.OnRenderStartListener;
import com.kuaishou.live.audience.player.listener.OnVideoSizeChangedListener;
import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.kwad.sdk.KsAdSDKImpl;
import com.kwad.sdk.SdkInfoUtils;
import com.kwad.sdk.api.core.fragment.KsFragment;
import com.kwad.sdk.contentalliance.home.HomePageParam;
import com.kwad.sdk.contentalliance.kwai.PageVisibleListenerAdapter;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.live.listener.kwai.LivePlayListener;
import com.kwad.sdk.live.mode.LiveInfo;
import com.kwad.sdk.live.mode.LiveInfoHelper;
import com.kwad.sdk.ui.kwai.ScreenUtils;
import com.kwad.sdk.utils.PlayTimeCounter;
import com.kwad.sdk.utils.PromoteInfoUtils;
import com.kwad.sdk.utils.VisibilityHelper;
import com.yxcorp.livestream.longconnection.LongConnectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class LivePlayModule {

    /**
     * Shared by all instances so each timer thread gets its own name: the first timer created is
     * suffixed 0, the next 1, and so on.
     */
    private static final AtomicInteger timerIndex = new AtomicInteger(0);

    private final AdTemplate adTemplate;
    private final KsFragment fragment;
    private final VisibilityHelper visibilityHelper;
    private final HomePageParam homeParam;
    private final Handler handler;
    private final PlayTimeCounter playTimer;
    /**
     * Show position from the template, used here only to tag log lines.
     */
    private final int position;
    private KSLivePlayer livePlayer;
    private TextureView textureView;
    /**
     * The first texture the view delivers; it is kept for the module's whole life and handed back
     * to the view if the view later offers a different one.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Wraps surfaceTexture and is the surface the player draws into; built once and released in
     * releaseLive.
     */
    private Surface surface;
    private KSLivePlayConfig playConfig;

    /**
     * Fan-out targets for the player and view callbacks, iterated in registration order.
     */
    private List<TextureView.SurfaceTextureListener> surfaceTextureListeners = new ArrayList<>();
    private List<KSLiveListener> liveListeners = new ArrayList<>();
    private List<LiveLayoutListener> layoutListeners = new ArrayList<>();
    private List<LivePlayStateListener> lifecycleListeners = new ArrayList<>();
    private final List<LivePlayListener> playListeners = new ArrayList<>();
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Becomes true once the player exists and start() or resume() has been called; it decides
     * between resumeLive and startLive.
     */
    private boolean isLiveStarted = false;
    private boolean isPageSelected = false;
    /**
     * Set only by pauseLive while a player exists; resumeLive does nothing unless it is true.
     */
    private boolean isLivePaused = false;
    /**
     * Set once by releaseLive and never reset, so pauseLive is ignored from then on.
     */
    private boolean isReleased = false;

    /**
     * Selecting the page starts playback the first time and resumes it afterwards; deselecting it
     * always pauses.
     */
    private com.kwad.sdk.contentalliance.kwai.PageAttachListener pageAttachListener = new com.kwad.sdk.contentalliance.kwai.PageAttachListenerAdapter() {
        @Override
        public void becomesAttachedOnPageSelected() {
            super.becomesAttachedOnPageSelected();
            Logger.d("LivePlayModule", "[" + position + "] becomesAttachedOnPageSelected");
            isPageSelected = true;
            if (isLiveStarted) {
                resumeLive();
            } else {
                startLive();
            }
        }

        @Override
        public void becomesDetachedOnPageSelected() {
            super.becomesDetachedOnPageSelected();
            Logger.d("LivePlayModule", "[" + position + "] becomesDetachedOnPageSelected");
            isPageSelected = false;
            pauseLive();
        }
    };

    /**
     * When non-empty, configLive parses it as the player config instead of building one from the
     * template's CDN list.
     */
    private String configJson;

    /**
     * configLive runs inside the constructor, so the player exists as soon as construction ends,
     * provided textureView is non-null; the Handler binds to the looper of the constructing
     * thread.
     */
    public LivePlayModule(AdTemplate adTemplate, KsFragment ksFragment, TextureView textureView, HomePageParam homeParam) {
        this.adTemplate = adTemplate;
        this.fragment = ksFragment;
        this.textureView = textureView;
        this.homeParam = homeParam;
        configJson = "";
        visibilityHelper = new VisibilityHelper(ksFragment.getContext());
        handler = new Handler();
        playTimer = new PlayTimeCounter();
        position = adTemplate.getShowPosition();
        configLive();
    }

    /**
     * Fits the video to the screen and tells layout listeners. Example with a 1080 wide screen and
     * 2340 total height: 720x1280 video has ratio 0.5625, 2340*0.5625=1316.25 > 1080, so it fits
     * to 1080x1920; 1920 > 0.70*2340=1638, so it goes full screen with height 2340, width
     * (int)(2340*0.5625)=1316 and scaleX 2340/1920=1.21875. A 1280x720 video fits to 1080x607,
     * which is below 1638, so it gets a 107dp top margin.
     */
    private void updateVideoSize(long width, long height) {
        // The zero checks keep the ratio division valid, and nothing is laid out while the
        // fragment is not added.
        if (textureView == null || width == 0 || height == 0 || !fragment.isAdded()) {
            return;
        }
        float videoRatio = width / (float) height;
        int newWidth;
        int newHeight;
        int newTopMargin;
        float scaleX = 1f;
        int screenWidth = ScreenUtils.getScreenWidth(fragment.getActivity());
        int screenHeight = ScreenUtils.getScreenHeight(fragment.getActivity())
                + ScreenUtils.getStatusBarHeight(fragment.getActivity());
        if ((screenHeight * videoRatio) > screenWidth) {
            newWidth = screenWidth;
            newHeight = (int) (screenWidth / videoRatio);
        } else {
            newWidth = (int) (screenHeight * videoRatio);
            newHeight = screenHeight;
        }
        // Precondition: the view's parent must supply MarginLayoutParams, or this cast throws.
        // This is the same object fetched again below, so the top margin is applied by the
        // setLayoutParams call.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) textureView.getLayoutParams();
        if (newHeight > (screenHeight * 0.70)) {
            // is full screen
            newTopMargin = 0;
            scaleX = screenHeight / (float) newHeight;
            newWidth = (int) (screenHeight * videoRatio);
            newHeight = screenHeight;
            for (LiveLayoutListener listener : layoutListeners) {
                listener.onLayoutChanged(screenWidth, screenHeight, true, 0);
            }
        } else if (newHeight == 0 || newWidth == 0) {
            newWidth = -1;
            newHeight = -1;
            newTopMargin = 0;
            for (LiveLayoutListener listener : layoutListeners) {
                listener.onLayoutChanged(screenWidth, screenHeight, true, 0);
            }
        } else {
            // is not full screen
            newTopMargin = ScreenUtils.dip2px(fragment.getActivity(), 107f);
            for (LiveLayoutListener listener : layoutListeners) {
                listener.onLayoutChanged(newWidth, newHeight, false, newTopMargin);
            }
        }
        marginLayoutParams.topMargin = newTopMargin;
        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        textureView.setLayoutParams(layoutParams);
        textureView.setScaleX(scaleX);
    }

    /**
     * Writes the stream id from a changed config back into the template's live info, so later
     * readers of the template see it; if there is no live info, nothing happens.
     */
    private void updateLiveStreamId(KSLivePlayConfig config) {
        if (adTemplate.mLiveInfo != null) {
            adTemplate.mLiveInfo.liveStreamId = config.liveStreamId;
        }
    }

    /**
     * Keeps a config that was already parsed; otherwise it builds one whose CDN nodes copy the
     * template's list in order. Requires mLiveInfo and its CDN list to be non-null.
     */
    private void buildPlayConfig() {
        if (playConfig != null) {
            return;
        }
        playConfig = new KSLivePlayConfig();
        for (LiveInfo.LiveStreamPlayCDNNode node : adTemplate.mLiveInfo.liveStreamPlayCdnList) {
            LiveCdnNode cdnNode = new LiveCdnNode();
            cdnNode.cdn = node.cdn;
            cdnNode.url = node.url;
            playConfig.cdnNodes.add(cdnNode);
        }
    }

    private void configLive() {
        if (textureView == null) {
            Logger.e("LivePlayModule", "configLive mTextureView is null ");
            return;
        }
        // Cleared first so that a config from an earlier run can't survive when configJson is
        // empty or fails to parse.
        playConfig = null;
        try {
            if (!TextUtils.isEmpty(configJson)) {
                playConfig = KSLivePlayConfig.parse(configJson);
            }
        } catch (JSONException e) {
            Logger.w("LivePlayModule", "configLive parse KSLivePlayConfig error: ", e);
        }
        buildPlayConfig();
        LiveInfo liveInfo = AdTemplateHelper.getLiveInfo(adTemplate);

        // The template's stream id always replaces any id taken from the parsed JSON.
        playConfig.liveStreamId = liveInfo.liveStreamId;
        // The config goes to the player only when it has a stream id and at least one CDN node;
        // otherwise null is passed.
        livePlayer = KSLivePlayerFactory.create(new KSLivePlayerOptions.Builder()
                .setBiz("sdk")
                .setPlayConfig(playConfig != null && !TextUtils.isEmpty(playConfig.liveStreamId) && playConfig.cdnNodes.size() > 0 ? playConfig : null)
                .setTimeoutSeconds(60)
                .setAppId(KsAdSDKImpl.get().getAppId())
                .setSdkVersion(SdkInfoUtils.VERSION_NAME)
                .setLiveExtraInfo(LiveInfoHelper.getLiveExtraInfo(adTemplate))
                .setToken("")
                .setPromoteInfo(PromoteInfoUtils.parsePromoteId(homeParam.scene.getPromoteId()))
                .build());
        livePlayer.setLiveListener(new KSLiveListener() {

            @Override
            public void onLiveEnd() {
                // The counter and timer stop before the final progress report, so listeners get
                // the full played duration before the end notices.
                playTimer.stop();
                stopPlayTimer();
                notifyPlayProgress();
                Logger.d("LivePlayModule", "[" + position + "] onLiveEnd");
                for (KSLiveListener listener : liveListeners) {
                    listener.onLiveEnd();
                }
                notifyLivePlayStop();
            }

            @Override
            public void onLivePlayConfigChanged(KSLivePlayConfig config, boolean ignore) {
                // Listeners are called before playConfig is replaced, so getPlayConfig still
                // returns the old config during their callbacks.
                for (KSLiveListener listener : liveListeners) {
                    listener.onLivePlayConfigChanged(config, ignore);
                }
                playConfig = config;
                updateLiveStreamId(playConfig);
            }
        });
        // The first video frame starts the counter and sends a start notice; a frame after a pause
        // resumes the counter and sends a resume notice. Either way the one-second progress timer
        // is started again.
        livePlayer.getMediaPlayer().addOnRenderStartListener(new OnRenderStartListener() {
            @Override
            public void onVideoRenderStart() {
                Logger.d("LivePlayModule", "[" + position + "] onVideoRenderStart");
                if (playTimer.isStarted()) {
                    playTimer.resume();
                    notifyLivePlayResume();
                } else {
                    playTimer.start();
                    notifyLivePlayStart();
                }
                startPlayTimer();
            }

            @Override
            public void onAudioRenderStart() {
                Logger.d("LivePlayModule", "[" + position + "] onAudioRenderStart");
            }
        });
        // The first texture is wrapped in a Surface and given to the player. If the view later
        // offers another texture, the kept one is put back into the view, so the player keeps the
        // same surface.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The same texture reported again is ignored and not forwarded.
                if (surface == surfaceTexture) {
                    return;
                }
                if (surfaceTexture == null) {
                    surfaceTexture = surface;
                    if (LivePlayModule.this.surface == null) {
                        LivePlayModule.this.surface = new Surface(surface);
                    }
                    livePlayer.getMediaPlayer().setSurface(LivePlayModule.this.surface);
                } else {
                    textureView.setSurfaceTexture(surfaceTexture);
                }
                for (TextureView.SurfaceTextureListener listener : surfaceTextureListeners) {
                    listener.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                for (TextureView.SurfaceTextureListener listener : surfaceTextureListeners) {
                    listener.onSurfaceTextureDestroyed(surface);
                }
                // Returning false tells TextureView not to release the texture, so it can be
                // reattached on the next onSurfaceTextureAvailable.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                for (TextureView.SurfaceTextureListener listener : surfaceTextureListeners) {
                    listener.onSurfaceTextureSizeChanged(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                for (TextureView.SurfaceTextureListener listener : surfaceTextureListeners) {
                    listener.onSurfaceTextureUpdated(surface);
                }
            }
        });
        livePlayer.getMediaPlayer().addOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int drawWidth, int drawHeight) {
                // Each size the player reports reflows the view through updateVideoSize.
                updateVideoSize(drawWidth, drawHeight);
            }
        });
        for (LivePlayStateListener listener : lifecycleListeners) {
            listener.onLiveConfigured();
        }
        // Logs the enter-room ack from the player's long connection and does nothing else.
        livePlayer.getLongConnection().addListener(new LongConnectionListener.SimpleListener() {
            @Override
            public void onEnterRoomAckReceived(LiveStreamMessages.SCEnterRoomAck ack) {
                super.onEnterRoomAckReceived(ack);
                Logger.d("LivePlayModule", "[" + position + "] onEnterRoomAckReceived");
            }
        });
    }

    /**
     * isLiveStarted is set only when a player exists, but visibility watching and the
     * onLiveStarted callbacks happen either way.
     */
    private void startLive() {
        Logger.d("LivePlayModule", "[" + position + "] startLive");
        if (livePlayer != null) {
            livePlayer.start();
            isLiveStarted = true;
            isLivePaused = false;
        }
        visibilityHelper.startObserve();
        for (LivePlayStateListener listener : lifecycleListeners) {
            listener.onLiveStarted();
        }
    }

    /**
     * Called last in releaseLive, after the onLiveReleased callbacks have run.
     */
    private void clearListeners() {
        layoutListeners.clear();
        liveListeners.clear();
        surfaceTextureListeners.clear();
        lifecycleListeners.clear();
        playListeners.clear();
    }

    /**
     * Timer callbacks arrive on the timer thread; posting moves onPlayProgress onto the handler's
     * thread.
     */
    private void postNotifyPlayProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyPlayProgress();
            }
        });
    }

    /**
     * Null entries are dropped while iterating; every listener gets the same total from playTimer.
     */
    private void notifyPlayProgress() {
        for (Iterator<LivePlayListener> it = playListeners.iterator(); it.hasNext(); ) {
            LivePlayListener listener = it.next();
            if (listener == null) {
                it.remove();
                continue;
            }
            listener.onPlayProgress(playTimer.getPlayDuration());
        }
    }

    private void notifyLivePlayStart() {
        Logger.d("LivePlayModule", "[" + position + "] notifyLivePlayStart");
        for (Iterator<LivePlayListener> it = playListeners.iterator(); it.hasNext(); ) {
            LivePlayListener listener = it.next();
            if (listener == null) {
                it.remove();
                continue;
            }
            listener.onLivePlayStart();
        }
    }

    private void notifyLivePlayResume() {
        Logger.d("LivePlayModule", "[" + position + "] onLivePlayResume");
        for (Iterator<LivePlayListener> it = playListeners.iterator(); it.hasNext(); ) {
            LivePlayListener listener = it.next();
            if (listener == null) {
                it.remove();
                continue;
            }
            listener.onLivePlayResume();
        }
    }

    private void notifyLivePlayPause() {
        Logger.d("LivePlayModule", "[" + position + "] notifyLivePlayPause");
        for (Iterator<LivePlayListener> it = playListeners.iterator(); it.hasNext(); ) {
            LivePlayListener listener = it.next();
            if (listener == null) {
                it.remove();
                continue;
            }
            listener.onLivePlayPause();
        }
    }

    private void notifyLivePlayStop() {
        for (Iterator<LivePlayListener> it = playListeners.iterator(); it.hasNext(); ) {
            LivePlayListener listener = it.next();
            if (listener == null) {
                it.remove();
                continue;
            }
            listener.onLivePlayEnd();
        }
    }

    /**
     * Calling it again does nothing while a task is scheduled. The task runs right away and then
     * every 1000 ms. A cancelled java.util.Timer can't schedule again, which is why stopPlayTimer
     * nulls both fields and a new Timer is created here.
     */
    private void startPlayTimer() {
        if (timer == null) {
            timer = new Timer("ksad-LivePlayModule-timer" + timerIndex.getAndIncrement());
        }
        if (timerTask == null) {
            timerTask = new LivePlayTimerTask(this);
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * Cancelling the Timer ends its thread and drops scheduled runs; a run already posted to the
     * handler may still be delivered.
     */
    private void stopPlayTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public com.kwad.sdk.contentalliance.kwai.PageVisibleListener getPageSelectListener() {
        return pageSelectListener;
    }

    /**
     * Reacts to the page becoming visible or invisible, but only while the page is selected.
     */
    private com.kwad.sdk.contentalliance.kwai.PageVisibleListener pageSelectListener = new PageVisibleListenerAdapter() {
        @Override
        public void onPageVisible() {
            super.onPageVisible();
            if (!isPageSelected) {
                return;
            }
            // While the page is visible, the visibility helper's callbacks are switched off, so
            // only this listener drives playback.
            visibilityHelper.setListener(null);
            if (isLiveStarted) {
                resumeLive();
            } else {
                startLive();
            }
        }

        @Override
        public void onPageInvisible() {
            pauseLive();
            // While the page is invisible, visibility changes can still pause, or resume an
            // already started stream; this path never starts playback.
            visibilityHelper.setListener(new VisibilityHelper.Listener() {
                @Override
                public void onInvisible() {
                    if (!isPageSelected) {
                        return;
                    }
                    pauseLive();
                }

                @Override
                public void onVisible() {
                    if (!isPageSelected) {
                        return;
                    }
                    if (isLiveStarted) {
                        resumeLive();
                    }
                }
            });
        }
    };

    public void addLiveListener(KSLiveListener listener) {
        liveListeners.add(listener);
    }

    /**
     * Null is ignored, so the notify loops only drop nulls if they get in some other way.
     */
    public void addPlayListener(LivePlayListener playListener) {
        if (playListener == null) {
            return;
        }
        playListeners.add(playListener);
    }

    public void addLifecycleListener(LivePlayStateListener listener) {
        lifecycleListeners.add(listener);
    }

    public void addLayoutListener(LiveLayoutListener listener) {
        layoutListeners.add(listener);
    }

    public com.kwad.sdk.contentalliance.kwai.PageAttachListener getPageAttachListener() {
        return pageAttachListener;
    }

    public void removeLiveListener(KSLiveListener listener) {
        liveListeners.remove(listener);
    }

    public void removePlayListener(LivePlayListener playListener) {
        if (playListener == null) {
            return;
        }
        playListeners.remove(playListener);
    }

    public void removeLifecycleListener(LivePlayStateListener listener) {
        lifecycleListeners.remove(listener);
    }

    public void removeLayoutListener(LiveLayoutListener listener) {
        layoutListeners.remove(listener);
    }

    public KSLivePlayer getLivePlayer() {
        return livePlayer;
    }

    public KSLivePlayConfig getPlayConfig() {
        return playConfig;
    }

    /**
     * Does nothing unless pauseLive ran before, so a call right after startLive is a no-op.
     */
    public void resumeLive() {
        Logger.d("LivePlayModule", "[" + position + "] resumeLive");
        if (!isLivePaused) {
            return;
        }
        if (livePlayer != null) {
            livePlayer.resume();
            isLiveStarted = true;
            isLivePaused = false;
        }
        visibilityHelper.startObserve();
        for (LivePlayStateListener listener : lifecycleListeners) {
            listener.onLiveResumed();
        }
    }

    /**
     * Pauses the counter and stops the timer before reporting progress, so listeners get the
     * duration up to the pause; after releaseLive it does nothing.
     */
    public void pauseLive() {
        if (isReleased) {
            return;
        }
        Logger.d("LivePlayModule", "[" + position + "] pauseLive");
        if (livePlayer != null) {
            livePlayer.pause();
            // Stays false when there is no player, so a later resumeLive will skip.
            isLivePaused = true;
        }
        visibilityHelper.stopObserve();
        playTimer.pause();
        stopPlayTimer();
        notifyPlayProgress();
        for (LivePlayStateListener listener : lifecycleListeners) {
            listener.onLivePaused();
        }
        notifyLivePlayPause();
    }

    /**
     * Releases the player and surfaces, then notifies and clears the listeners. Because
     * isLivePaused ends false and isReleased stays true, resumeLive and pauseLive both do nothing
     * afterwards.
     */
    public void releaseLive() {
        Logger.d("LivePlayModule", "[" + position + "] releaseLive");
        playTimer.stop();
        isReleased = true;
        if (livePlayer != null) {
            livePlayer.release();
        }
        isLiveStarted = false;
        isLivePaused = false;
        // The view does not free the kept texture (onSurfaceTextureDestroyed returns false), so
        // the Surface built from it and the texture are released here.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = null;
        visibilityHelper.setListener(null);
        stopPlayTimer();
        // Lifecycle listeners are told before clearListeners empties every list.
        for (LivePlayStateListener listener : lifecycleListeners) {
            listener.onLiveReleased();
        }
        clearListeners();
    }

    /**
     * Lifecycle callbacks: configured, started, resumed, paused and released.
     */
    @Deprecated
    public interface LivePlayStateListener {

        void onLiveConfigured();

        void onLiveStarted();

        void onLiveResumed();

        void onLivePaused();

        void onLiveReleased();
    }

    /**
     * Either the full screen size with isFullscreen true and margin 0, or the fitted video size
     * with isFullscreen false and a 107dp top margin.
     */
    public interface LiveLayoutListener {
        void onLayoutChanged(int width, int height, boolean isFullscreen, int topMargin);
    }

    /**
     * Holds the module through a weak reference, so scheduled runs don't keep it reachable; once
     * it is collected, each run does nothing.
     */
    private static class LivePlayTimerTask extends TimerTask {

        private final WeakReference<LivePlayModule> moduleRef;

        LivePlayTimerTask(LivePlayModule module) {
            moduleRef = new WeakReference<>(module);
        }

        @Override
        public void run() {
            LivePlayModule module = moduleRef.get();
            if (module != null) {
                module.postNotifyPlayProgress();
            }
        }
    }
}
