/*
 * Plays a post's video full screen in an ExoPlayerView. start() packs the media, wrapped with
 * Parceler, together with the post id, comment id and reason into the intent. onCreate unwraps the
 * media and finishes at once if it is missing; otherwise it loads and starts playback, and the
 * activity finishes when playback ends or full screen is exited. Tapping the player toggles
 * between immersive mode and a visible action bar through delayed runnables on one handler, each
 * cancelling the other's pending work, with controlsVisible recording the current side. Media view
 * events are reported with ids read back from the intent, and a local broadcast announces
 * destruction.
 */
package com.garlevio.android.voicestorm.viewpost;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garlevio.android.voicestorm.BaseWebChromeClient;
import com.garlevio.android.voicestorm.DefaultVideoPlayerEventListener;
import com.garlevio.android.voicestorm.PostMediaHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.customviews.ExoPlayerView;
import com.garlevio.android.voicestorm.customviews.VideoPlayerView;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPostMedia;
import com.sage.voices.R;

import org.parceler.Parcels;

public class FullscreenVideoActivity extends HelperActivity implements BaseWebChromeClient.FullScreenListener,
        DefaultVideoPlayerEventListener.Handler {
    /**
     * Sent through LocalBroadcastManager from onDestroy, so only receivers in this process learn
     * that the player closed.
     */
    public static final String DESTROY_ACTION = "INTENT.ACTION_DESTROY" + FullscreenVideoActivity.class.getName();

    private VideoPlayerView.VideoPlayerEventListener playerListener;
    private ExoPlayerView videoPlayer;
    /**
     * True while the action bar and system bars are meant to be shown; a tap enters full screen
     * when true and leaves it when false.
     */
    private boolean controlsVisible;

    /**
     * Created while the activity is constructed, so its runnables run on that thread. All delayed
     * UI changes go through it so they can be cancelled by identity.
     */
    private final android.os.Handler handler = new android.os.Handler();

    /**
     * The comment id is stored under the ActivityId key. onCreate and onMediaViewEvent read all
     * four extras back under the same keys.
     */
    public static void start(Activity activity, String postId, String commentId, String reason, DsApiPostMedia media) {
        activity.startActivity(new Intent(activity, FullscreenVideoActivity.class)
                .putExtra("com.garlevio.android.voicestorm.PostVideoUrl", Parcels.wrap(media))
                .putExtra("com.garlevio.android.voicestorm.PostId", postId)
                .putExtra("com.garlevio.android.voicestorm.Reason", reason)
                .putExtra("com.garlevio.android.voicestorm.ActivityId", commentId)
        );
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("FullscreenVideoActivity", "onCreate: savedInstanceState: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        if (extras.isEmpty()) {
        }
        Log.d("FullscreenVideoActivity", "onCreate: extras: " + extras);

        Parcelable parcelable = extras.getParcelable("com.garlevio.android.voicestorm.PostVideoUrl");
        Log.d("FullscreenVideoActivity", "onCreate: parcelable: " + parcelable);
        if (null == parcelable) {
            // Finishing here skips setContentView, so videoPlayer and playerListener stay null;
            // onDestroy checks for both.
            finish();
        } else {
            final DsApiPostMedia media = Parcels.unwrap(parcelable);
            Log.d("FullscreenVideoActivity", "onCreate: media from intent: " + PostMediaHelper.describeMedia(media));
            // Defaults to true when the extra is absent, and start() never sets it, so launches
            // through start() allow exiting full screen.
            final boolean fullscreenExitEnabled = extras.getBoolean("BUNDLE_ENABLE_FULLSCREEN_EXIT", true);

            setContentView(R.layout.activity_fullscreen_video);

            // Starts with controls shown, so both the first tap and the scheduled auto-hide enter
            // full screen.
            controlsVisible = true;

            videoPlayer = (ExoPlayerView) findViewById(R.id.fullscreen_video);
            videoPlayer.setFullscreenListener(this);
            // Runs the default handling first, then closes the screen once playback has ended.
            playerListener = new DefaultVideoPlayerEventListener(this) {
                @Override
                public void onPlaybackEnded() {
                    super.onPlaybackEnded();
                    FullscreenVideoActivity.this.finish();
                }
            };
            videoPlayer.addEventListener(playerListener);
            videoPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCleared();
                }
            });

            final String preferredLanguage = DsApiCurrentUser.getInstance().getUser().primaryLanguage;
            videoPlayer.setPreferredLanguage(preferredLanguage);
            videoPlayer.setFullscreenEnabled(fullscreenExitEnabled);
            videoPlayer.load(Uri.parse(media.url), media.mimeType, media.cookies);
            videoPlayer.startPlayback();
            videoPlayer.setFullscreenController(true);
        }
    }

    @Override
    public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum mediaViewEventType) {
        // The extras are read on every event rather than cached. The reason string put in by
        // start() is turned back into its enum here.
        final String postId = getIntent().getExtras().getString("com.garlevio.android.voicestorm.PostId");
        final DsApiEnums.UserActivityReasonEnum reason = HelperFragment.getEnumFromBundle(DsApiEnums.UserActivityReasonEnum.class, getIntent().getExtras(), "com.garlevio.android.voicestorm.Reason");
        final String activityId = getIntent().getExtras().getString("com.garlevio.android.voicestorm.ActivityId");
        // An activity id is passed only when one was given; null means none.
        DefaultVideoPlayerEventListener.reportMediaEvent(this, mediaViewEventType, postId, reason, activityId);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // About 100 ms after creation the controls are hidden, so playback settles into immersive
        // mode without a tap.
        scheduleHideControls(100);
    }

    @Override
    public boolean shouldShowCustomView(View view) {
        // Returns false for every view, so no custom view is shown through this listener.
        return false;
    }

    @Override
    public void onExitFullScreen(View view) {
        // Leaving full screen closes the activity and returns to the screen that started it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The broadcast goes out before teardown. Afterwards the player is hidden and the listener
        // removed, so player events no longer reach this activity.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(FullscreenVideoActivity.DESTROY_ACTION));
        super.onDestroy();
        if (null != videoPlayer) {
            videoPlayer.hide();
            if (null != playerListener)
                videoPlayer.removeEventListener(playerListener);
        }
    }

    /**
     * Called on each tap of the player: shown controls are hidden, hidden ones are shown.
     */
    private void onCleared() {
        if (controlsVisible) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    //////////////
    // Controls //
    //////////////
    private final Runnable hideUiRunnable = new Runnable() {
        // Sticky immersive mode hides the status and navigation bars until the user swipes. The
        // layout flags keep the content laid out as if the bars were absent, so it does not jump
        // when they come back.
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Hide UI first
            videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    private final Runnable showActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Show the action bar
            final ActionBar actionBar = getActionBar();
            if (null != actionBar) {
                actionBar.show();
            }
        }
    };

    /**
     * The action bar hides at once, but the system bars only after 300 ms. A pending action bar
     * show is cancelled first, so a quick double toggle cannot leave the bar showing in full
     * screen.
     */
    private void enterFullscreen() {
        // Hide controls
        final ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
        controlsVisible = false;
        // Remove the scheduled action bar runnable
        handler.removeCallbacks(showActionBarRunnable);
        // Schedule a runnable to remove the status and navigation bar after a delay
        handler.postDelayed(hideUiRunnable, 300);
    }

    @SuppressLint("InlinedApi")
    private void exitFullscreen() {
        final int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        videoPlayer.setSystemUiVisibility(newUiOptions);
        controlsVisible = true;
        // Remove the scheduled hide ui runnable
        handler.removeCallbacks(hideUiRunnable);
        // Add a scheduled runnable to show the action ui
        handler.postDelayed(showActionBarRunnable, 300);
    }

    /**
     * Wraps enterFullscreen in one fixed instance, so a scheduled auto-hide can be cancelled with
     * removeCallbacks.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            enterFullscreen();
        }
    };

    private void scheduleHideControls(int delay) {
        // Schedule a runnable to hide the status and nav bar
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, delay);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false, so touches are never consumed by this listener.
            return false;
        }

    };
}
