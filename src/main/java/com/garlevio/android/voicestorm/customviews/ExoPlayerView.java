/*
 * Wraps an ExoPlayer PlayerView in a custom view that adds fullscreen and closed-caption toggle
 * buttons to the playback controls and reports playback events through inherited VideoPlayerView
 * hooks. load() builds a DefaultPlayer for a URI, registers a PlayerListener on it and binds it to
 * the PlayerView. hide() and release() undo that binding. The listener's state callbacks call
 * onPlaybackStart, onPlaybackPause, onReset and onPlaybackEnd, using fullscreenActive to tell a
 * first start from a later resume. The ControlDispatcher turns seeks made from the controls into
 * forward or backward events. Fullscreen clicks go to a FullScreenListener, and caption clicks
 * switch the player's text output and swap the two caption buttons.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.garlevio.android.voicestorm.BaseWebChromeClient;
import com.garlevio.android.voicestorm.media.DefaultPlayer;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sage.voices.R;

import java.util.Map;

public class ExoPlayerView extends VideoPlayerView implements View.OnClickListener {
    private static final String TAG = "ExoPlayerView";
    /**
     * Indexed by ExoPlayer playback state value; those states start at 1 (STATE_IDLE), so index 0
     * stands for no state.
     */
    private static final String[] stateNames = { "", "STATE_IDLE", "STATE_BUFFERING", "STATE_READY", "STATE_ENDED" };

    private PlayerView playerView;

    /**
     * Kept so a player created later by load() receives it; setPreferredLanguage also passes it to
     * a player that already exists.
     */
    private String preferredLanguage;
    private DefaultPlayer player;
    private ImageButton fullscreenEnterButton;
    private ImageButton fullscreenExitButton;
    private ImageButton captionsOnButton;
    private ImageButton captionsOffButton;

    /**
     * While false, setFullscreenController changes nothing, so both fullscreen buttons stay as
     * initState left them.
     */
    private boolean fullscreenEnabled = true;
    /**
     * Set on the first ready state with play requested and cleared when playback ends; while set,
     * another ready-and-playing state counts as a resume and goes to onReset instead of
     * onPlaybackStart.
     */
    private boolean fullscreenActive;
    private BaseWebChromeClient.FullScreenListener fullscreenListener;

    /**
     * While false, updateCaptionsVisibility hides both caption buttons whatever text tracks the
     * player has.
     */
    private boolean captionsEnabled = true;
    /**
     * The same instance that load() adds is the one hide() removes and onReset checks for, so it
     * must be replaced only together with the player.
     */
    private PlayerListener eventListener;

    public ExoPlayerView(Context ctx) {
        super(ctx);
        initView();
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.exo_player_view, this);
        playerView = (PlayerView) findViewById(R.id.exo_player_view);
        // In the layout editor preview the custom dispatcher is skipped; only at run time do
        // control actions pass through it.
        if (!isInEditMode()) {
            playerView.setControlDispatcher(new ControlDispatcher());
        }

        // Runs after inflation because the buttons live inside the inflated PlayerView's control
        // view.
        initCaptionButtons();
    }

    /**
     * The four buttons are assigned only when a PlayerControlView child is found. The methods
     * that show or hide them rely on that lookup having succeeded.
     */
    private void initCaptionButtons() {
        PlayerControlView controlView = findControlView(playerView);
        if (controlView != null) {
            fullscreenEnterButton = (ImageButton) controlView.findViewById(R.id.fullscreen_enter);
            fullscreenExitButton = (ImageButton) controlView.findViewById(R.id.fullscreen_exit);
            captionsOnButton = (ImageButton) controlView.findViewById(R.id.closed_caption_on);
            captionsOffButton = (ImageButton) controlView.findViewById(R.id.closed_caption_off);

            // initial states: fullscreen exit and captions-on buttons hidden
            fullscreenExitButton.setVisibility(GONE);
            captionsOnButton.setVisibility(GONE);

            // All four buttons share one click handler, which tells them apart by view id.
            fullscreenEnterButton.setOnClickListener(this);
            fullscreenExitButton.setOnClickListener(this);
            captionsOnButton.setOnClickListener(this);
            captionsOffButton.setOnClickListener(this);
        }
    }

    /**
     * Returns the first direct child that is a PlayerControlView, or null when there is none.
     */
    private static PlayerControlView findControlView(PlayerView view) {
        PlayerControlView controlView = null;
        int children = view.getChildCount();
        // Only direct children are checked; a control view nested deeper is not found.
        for (int i = 0; i < children; i++) {
            View child = view.getChildAt(i);
            if (child instanceof PlayerControlView) {
                controlView = (PlayerControlView) child;
                break;
            }
        }
        return controlView;
    }


    @Override
    public void onClick(final View view) {
        // Clicks from views other than ImageButtons are ignored without logging.
        if (view instanceof ImageButton) {
            switch (view.getId()) {
                case R.id.fullscreen_enter: {
                    changeFullscreenMode(true);
                    break;
                }
                case R.id.fullscreen_exit: {
                    changeFullscreenMode(false);
                    break;
                }
                // Needs a player from load(); the player's text output is switched first, then the
                // buttons swap so the one shown offers the opposite action.
                case R.id.closed_caption_on: {
                    player.setTextEnabled(true);
                    setCaptionsController(true);
                    break;
                }
                case R.id.closed_caption_off: {
                    player.setTextEnabled(false);
                    setCaptionsController(false);
                    break;
                }
                default: {
                    Log.e(TAG, "onClick: unknown ID: " + view);
                    break;
                }
            }
        }
    }

    public void setFullscreenEnabled(boolean enable) {
        fullscreenEnabled = enable;
        // Disabling hides both fullscreen buttons at once; enabling again shows nothing until
        // setFullscreenController runs.
        if (!fullscreenEnabled) {
            initState();
        }
    }

    public void initState() {
        fullscreenEnterButton.setVisibility(GONE);
        fullscreenExitButton.setVisibility(GONE);
    }

    public void setFullscreenController(boolean visible) {
        if (fullscreenEnabled) {
            // For example, visible=true (fullscreen showing) hides the enter button and shows the
            // exit button.
            fullscreenEnterButton.setVisibility(visible ? GONE : VISIBLE);
            fullscreenExitButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setFullscreenListener(BaseWebChromeClient.FullScreenListener fsListener) {
        fullscreenListener = fsListener;
    }

    private void changeFullscreenMode(boolean active) {
        // Without a listener the click is only logged and the view stays as it is.
        if (fullscreenListener != null) {
            if (active) {
                fullscreenListener.shouldShowCustomView(this);
            } else {
                playerView.hideController();
                fullscreenListener.onExitFullScreen(this);
            }
        } else {
            Log.e(TAG, "changeFullscreenMode: " + (active ? "enter" : "exit") + ", no fullscreen listener");
        }
    }

    public void setCaptionsEnabled(boolean enable) {
        captionsEnabled = enable;
        // Disabling hides both caption buttons at once; enabling shows them again only on the next
        // updateCaptionsVisibility.
        if (!captionsEnabled) {
            checkMilestones();
        }
    }

    public void checkMilestones() {
        captionsOnButton.setVisibility(GONE);
        captionsOffButton.setVisibility(GONE);
    }

    private void setCaptionsController(boolean visible) {
        // For example, visible=true (captions on) hides the on button and shows the off button.
        captionsOnButton.setVisibility(visible ? GONE : VISIBLE);
        captionsOffButton.setVisibility(visible ? VISIBLE : GONE);
    }

    private void updateCaptionsVisibility() {
        // Called from load() and on each track change, since the player's text tracks can appear
        // after loading; the buttons then follow the player's current text setting.
        if (!captionsEnabled || !player.hasTextTracks()) {
            checkMilestones();
        } else {
            setCaptionsController(player.isTextEnabled());
        }
    }

    public void setPreferredLanguage(String language) {
        preferredLanguage = language;
        if (player != null) {
            player.setPreferredLanguage(preferredLanguage);
        }
    }

    public void load(@NonNull Uri uri, @Nullable String contentType, @Nullable Map<String, String> headers) {
        // Any previous player is detached and paused by hide() before the field is overwritten.
        hide();
        player = DefaultPlayer.create(getContext(), uri, contentType, headers, preferredLanguage);
        eventListener = new PlayerListener();
        player.addListener(eventListener);
        // Binding happens before updateCaptionsVisibility, which reads the new player.
        playerView.setPlayer(player);
        updateCaptionsVisibility();
    }

    @Override
    public void hide() {
        // Does nothing before the first load() or after release().
        if (this.player != null) {
            resetFiredEvents();
            player.removeListener(eventListener);
            playerView.setPlayer(null);
            // Playback is paused so it cannot start while the view is hidden.
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Detaches the player, drops it from the player registry and frees it. load() must run again
     * before the view can play.
     */
    public void release() {
        if (player != null) {
            // hide() runs first so the listener and the PlayerView let go of the player before it
            // is freed; the null afterwards makes later hide() and release() calls do nothing.
            hide();
            DefaultPlayer.releaseIfNoListeners(player);
            player.release();
            player = null;
        }
    }

    @Override
    public long getPosition() {
        // This and the next three methods need a player from load().
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    public void startPlayback() {
        this.player.setPlayWhenReady(true);
    }

    @Override
    public void reset() {
        this.player.stop();
        this.player.setPlayWhenReady(false);
    }

    @Override
    public boolean isPlayable() {
        // All three must hold: a ready but paused player, or a player still buffering, is not
        // playable.
        return player != null && player.getPlaybackState() == Player.STATE_READY && player.isPlaying();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // The surface is reattached only while this view's listener is still registered, that is
        // between load() and hide().
        if (this.player.containsListener(eventListener)) {
            attachVideoSurface();
        }
    }

    public void attachVideoSurface() {
        // The cast assumes the PlayerView was inflated with a SurfaceView surface; any other
        // surface type makes it throw.
        player.setVideoSurfaceView((SurfaceView) playerView.getVideoSurfaceView());
    }

    /**
     * Actions from the control view pass through this dispatcher; only seeks add behaviour, and
     * the other overrides just delegate.
     */
    private class ControlDispatcher extends DefaultControlDispatcher {

        /**
         * When super.dispatchSeekTo accepts the request, the window index i and position l are compared with
         * the values read before the call. A higher window or a later position within the same
         * window counts as forward. If both are equal, nothing is fired.
         */
        @Override
        public boolean dispatchSeekTo(Player player, int i, long l) {
            boolean result = false;
            if (player != null) {
                // These values must be read before super.dispatchSeekTo runs, since it can change them.
                int currentWindow = player.getCurrentWindowIndex();
                long currentPosition = player.getCurrentPosition();
                result = super.dispatchSeekTo(player, i, l);
                if (result) {
                    if (currentWindow < i) {
                        // seeked forward
                        fireSeekedForward();
                    } else if (i < currentWindow) {
                        // seeked backward
                        fireSeekedBackward();
                    } else {
                        // For example, from window 0 at 5000 ms, a seek to (0, 2000) fires
                        // backward, (0, 9000) fires forward, and (1, 0) fires forward whatever the
                        // position.
                        if (currentPosition < l) {
                            // seeked forward
                            fireSeekedForward();
                        } else if (l < currentPosition) {
                            // seeked backward
                            fireSeekedBackward();
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public boolean dispatchSetRepeatMode(Player player, int i) {
            return super.dispatchSetRepeatMode(player, i);
        }

        @Override
        public boolean dispatchSetPlayWhenReady(Player player, boolean b) {
            return super.dispatchSetPlayWhenReady(player, b);
        }

        @Override
        public boolean dispatchSetShuffleModeEnabled(Player player, boolean b) {
            return super.dispatchSetShuffleModeEnabled(player, b);
        }
    }

    /**
     * Only track changes, state changes and errors act; the other callbacks are empty.
     */
    private class PlayerListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateCaptionsVisibility();
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Clearing fullscreenActive makes the next ready-and-playing state count as a fresh
            // start.
            if (playbackState == Player.STATE_ENDED) {
                onPlaybackEnd();
                fullscreenActive = false;
                DefaultPlayer.releaseIfNoListeners(player);
            } else if (playbackState == Player.STATE_READY) {
                // Trace: the first ready state with playWhenReady calls onPlaybackStart and shows
                // the controller; a later one calls this class's onReset. A paused ready state
                // after a start calls onPlaybackPause, one before any start is ignored, and idle
                // or buffering states do nothing.
                if (playWhenReady) {
                    if (!fullscreenActive) {
                        fullscreenActive = true;
                        onPlaybackStart();
                        playerView.showController();
                    } else {
                        onReset();
                    }
                } else if (fullscreenActive) {
                    onPlaybackPause();
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(TAG, "EventListener.onPlayerError: error: " + error, error);
            // hide() detaches and pauses the failed player but keeps it in the field until
            // release().
            hide();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }
    }
}
