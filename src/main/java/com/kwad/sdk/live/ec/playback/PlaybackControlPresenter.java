/*
 * Drives a playback video's play/pause icon through a small state machine. Player callbacks in
 * videoListener move playerState between Idle, Playing, Paused and Ended. Each state's onEnter
 * swaps the playIcon drawable and hides controlButton. Taps on playIcon go through clickListener,
 * which pauses, resumes or replays depending on the current state. pausedByUser records whether
 * the last pause came from the user, and the player can read it through pauseChecker. onCreate
 * must run before onBind, which takes the player from callerContext and registers the listener and
 * provider; onUnbind undoes both and drops back to Idle.
 */
package com.kwad.sdk.live.ec.playback;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.kwad.sdk.R;
import com.kwad.sdk.contentalliance.detail.video.VideoPlayStateListenerAdapter;
import com.kwad.sdk.contentalliance.widget.KsAdFrameLayout;
import com.kwad.sdk.core.report.adlog.AdLogReporter;
import com.kwad.sdk.live.ec.LiveEcBasePresenter;

public class PlaybackControlPresenter extends LiveEcBasePresenter {

    private ImageButton controlButton;
    private ImageView playIcon;
    private KsAdFrameLayout videoContainer;
    private com.kwad.sdk.live.ec.player.LivePlaybackPlayer playerController;
    /**
     * Starts as Idle and is replaced either by resetState or by a state's transitionTo; only
     * transitionTo also calls the new state's onEnter.
     */
    private PlayerState playerState = new IdleState();
    private com.kwad.sdk.contentalliance.detail.video.VideoPlayStateListener videoListener =
            new VideoPlayStateListenerAdapter() {
                @Override
                public void onVideoPlayError(int what, int extra) {
                    // An error returns to Idle through resetState, which skips onEnter, so
                    // playIcon keeps whatever drawable it had.
                    resetState();
                }

                @Override
                public void onVideoPlayProgress(long currentPosition, long totalDuration) {
                }

                @Override
                public void onVideoPlayCompleted() {
                    // Order matters: resetState clears pausedByUser and drops to Idle, the player
                    // is rewound to 0, and the Ended transition then shows the play icon so the
                    // next tap replays.
                    resetState();
                    playerController.seekTo(0L);
                    getState().transitionTo(new EndedState());
                }

                @Override
                public void onVideoPlaying() {
                    getState().transitionTo(new PlayingState());
                }

                @Override
                public void onVideoPlayStart() {
                    // A fresh start clears the user-pause flag, so pauseChecker stops reporting a
                    // user pause.
                    pausedByUser = false;
                }

                @Override
                public void onVideoPlayPaused() {
                    getState().transitionTo(new PausedState());
                }
            };

    /**
     * Each state decides what a generic onPlay or onPause means and which icon onEnter shows;
     * transitionTo lives on the state but replaces the presenter's current state.
     */
    private interface PlayerState {

        void onPlay();

        void onPause();

        void onEnter();

        void transitionTo(PlayerState newState);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the icon, Playing pauses as a user pause and logs, Paused resumes, and Ended
            // replays from 0. Idle and Preparing ignore the click. Other views go to the state's
            // onPlay or onPause.
            if (v.getId() == R.id.ksad_playback_video_play_controller_button) {
                if (playerState instanceof PlaybackControlPresenter.PlayingState) {
                    AdLogReporter.reportPlaybackPause(PlaybackControlPresenter.this.callerContext.adTemplate, PlaybackControlPresenter.this.liveId);
                    // Marks the pause as user-initiated before pausing, so pauseChecker answers
                    // true for as long as it lasts.
                    applyPlayMode(1);
                } else if (playerState instanceof PlaybackControlPresenter.PausedState) {
                    applyPlayMode(0);
                } else if (playerState instanceof PlaybackControlPresenter.EndedState) {
                    // Replay from the beginning
                    playerState.transitionTo(new PlaybackControlPresenter.PlayingState());
                    // The icon switches to the pause drawable before the player is rewound and
                    // started; the later onVideoPlaying callback enters Playing again with the
                    // same drawable.
                    playerController.seekTo(0L);
                    playerController.start();
                }
            } else {
                // Only PreparingState receives onPause here, which pauses as a user pause; every
                // other state receives onPlay.
                if (getState() instanceof PlaybackControlPresenter.PreparingState) {
                    getState().onPause();
                } else {
                    getState().onPlay();
                }
            }
        }
    };

    /**
     * True only between a user pause through applyPlayMode(1) and the next resume, play start,
     * error, completion or reset.
     */
    private boolean pausedByUser = false;
    /**
     * Lets the player ask whether the current pause came from the user; added in onBind and
     * removed in onUnbind.
     */
    private com.kwad.sdk.live.ec.player.LivePlaybackPlayer.UserPauseProvider pauseChecker =
            new com.kwad.sdk.live.ec.player.LivePlaybackPlayer.UserPauseProvider() {
                @Override
                public boolean isUserPaused() {
                    return PlaybackControlPresenter.this.pausedByUser;
                }
            };
    private String liveId;

    private abstract class BaseState implements PlayerState {
        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        /**
         * Sets the outer playerState before calling onEnter, so onEnter code that calls getState
         * sees the new state.
         */
        public void transitionTo(PlayerState newState) {
            playerState = newState;
            newState.onEnter();
        }
    }

    /**
     * Here onPlay pauses as a user pause and onPause resumes.
     */
    private class PlayingState extends BaseState {
        @Override
        public void onPlay() {
            applyPlayMode(1);
        }

        @Override
        public void onPause() {
            applyPlayMode(0);
        }

        @Override
        public void onEnter() {
            resetControlButton(true);
            playIcon.setBackgroundResource(R.drawable.ksad_live_playback_pause_icon);
        }
    }

    private class PausedState extends BaseState {
        @Override
        public void onPlay() {
            applyPlayMode(0);
        }

        @Override
        public void onPause() {
            applyPlayMode(0);
        }

        @Override
        public void onEnter() {
            resetControlButton(true);
            playIcon.setBackgroundResource(R.drawable.ksad_live_playback_play_icon);
        }
    }

    /**
     * onPlay does nothing and onPause pauses as a user pause; onEnter hides controlButton but
     * leaves playIcon's drawable as it was.
     */
    private class PreparingState extends BaseState {
        @Override
        public void onPause() {
            applyPlayMode(1);
        }

        @Override
        public void onEnter() {
            resetControlButton(false);
        }
    }

    /**
     * Both generic actions resume; a tap on playIcon instead restarts from 0 in clickListener.
     */
    private class EndedState extends BaseState {
        @Override
        public void onPlay() {
            applyPlayMode(0);
        }

        @Override
        public void onPause() {
            applyPlayMode(0);
        }

        @Override
        public void onEnter() {
            resetControlButton(true);
            playIcon.setBackgroundResource(R.drawable.ksad_live_playback_play_icon);
        }
    }

    private class IdleState extends BaseState {
        @Override
        public void onEnter() {
            resetControlButton(false);
            playIcon.setBackgroundResource(R.drawable.ksad_live_playback_play_icon);
        }
    }

    public PlaybackControlPresenter(String liveId) {
        this.liveId = liveId;
    }

    // mode 1 pauses on behalf of the user, any other value resumes
    private void applyPlayMode(int mode) {
        // Before onBind sets playerController, nothing happens and pausedByUser keeps its value.
        if (playerController != null) {
            if (mode == 1) {
                pausedByUser = true;
                playerController.pause();
            } else {
                pausedByUser = false;
                playerController.resume(true);
            }
        }
    }

    /**
     * Always resets the button icon and hides the button, and the result is the same whatever
     * buttonVisible is.
     */
    private void resetControlButton(boolean buttonVisible) {
        controlButton.setBackgroundResource(R.drawable.ksad_photo_video_play_icon_2);
        controlButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Falls back to Idle without calling onEnter and clears the user-pause flag; used on bind,
     * unbind, error and completion.
     */
    private void resetState() {
        playerState = new IdleState();
        resetControlButton(false);
        pausedByUser = false;
    }

    /**
     * Returns the current state, creating a PreparingState only when playerState is null.
     */
    public PlayerState getState() {
        if (playerState == null) {
            playerState = new PreparingState();
        }
        return playerState;
    }

    @Override
    protected void onBind() {
        super.onBind();
        pausedByUser = false;
        // The player comes from callerContext here, so onUnbind, which uses it, has to follow
        // onBind.
        playerController = callerContext.playerController;
        playerController.addUserPauseProvider(pauseChecker);
        playerController.registerVideoPlayStateListener(videoListener);
        // Set again here because onUnbind clears it.
        playIcon.setOnClickListener(clickListener);
        resetState();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        controlButton = (ImageButton) findViewById(R.id.ksad_video_control_button);
        videoContainer = (KsAdFrameLayout) findViewById(R.id.ksad_video_container);
        videoContainer.setClickable(true);
        playIcon = (ImageView) findViewById(R.id.ksad_playback_video_play_controller_button);
        playIcon.setOnClickListener(clickListener);
    }


    @Override
    protected void onUnbind() {
        super.onUnbind();
        // Unregisters what onBind added and clears the tap listener so later taps do nothing;
        // resetState leaves Idle for the next bind.
        playerController.removeUserPauseProvider(pauseChecker);
        playerController.unregisterVideoPlayStateListener(videoListener);
        playIcon.setOnClickListener(null);
        resetState();
    }
}
