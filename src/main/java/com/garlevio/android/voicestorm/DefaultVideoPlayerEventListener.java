/*
 * Forwards each VideoPlayerView playback callback as a single MediaViewEventTypeEnum value to a
 * Handler, one callback to one constant of the same name. The static reportMediaEvent records such
 * an event: a playback start is also recorded as a view of the post, and every event is queued as
 * a background MediaEventJob.
 */
package com.garlevio.android.voicestorm;

import android.support.v7.app.AppCompatActivity;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.customviews.VideoPlayerView;
import com.garlevio.android.voicestorm.jobs.MediaEventJob;
import com.garlevio.dsapi.v1.type.DsApiEnums.MediaViewEventTypeEnum;
import com.garlevio.dsapi.v1.type.DsApiEnums.UserActivityReasonEnum;

public class DefaultVideoPlayerEventListener implements VideoPlayerView.VideoPlayerEventListener {
    /**
     * Receives every playback callback. The constructor does not check for null, so a null handler
     * makes each callback throw.
     */
    public interface Handler {
        void onMediaViewEvent(MediaViewEventTypeEnum eventType);
    }

    private Handler handler;

    public DefaultVideoPlayerEventListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onPlaybackStarted() {
        handler.onMediaViewEvent(MediaViewEventTypeEnum.PlaybackStarted);
    }

    @Override
    public void onPlaybackPaused() {
        handler.onMediaViewEvent(MediaViewEventTypeEnum.PlaybackPaused);
    }

    @Override
    public void onPlaybackEnded() {
        handler.onMediaViewEvent(MediaViewEventTypeEnum.PlaybackEnded);
    }

    @Override
    public void onPlaybackTwentyFivePercent() {
        handler.onMediaViewEvent(MediaViewEventTypeEnum.PlaybackTwentyFivePercent);
    }

    @Override
    public void onPlaybackFiftyPercent() {
        handler.onMediaViewEvent(MediaViewEventTypeEnum.PlaybackFiftyPercent);
    }

    @Override
    public void onPlaybackSeventyFivePercent() {
        handler.onMediaViewEvent(MediaViewEventTypeEnum.PlaybackSeventyFivePercent);
    }

    @Override
    public void onPlaybackSeekedForward() {
        handler.onMediaViewEvent(MediaViewEventTypeEnum.PlaybackSeekedForward);
    }

    @Override
    public void onPlaybackSeekedBackward() {
        handler.onMediaViewEvent(MediaViewEventTypeEnum.PlaybackSeekedBackward);
    }

    /**
     * A null reason falls back to Organic for both the post-view event and the media job. Only
     * PlaybackStarted also records a post view. Every event, including PlaybackStarted, is queued
     * as a media job.
     */
    public static void reportMediaEvent(AppCompatActivity activity, MediaViewEventTypeEnum mediaViewEvent, String contentMediaId, UserActivityReasonEnum reason, String referenceId) {
        if (mediaViewEvent == MediaViewEventTypeEnum.PlaybackStarted) {
            // Record this view against the post.
            PostTaskFragment fragment = PostTaskFragment.findOrCreate(activity.getSupportFragmentManager());
            // The post-view call takes the reason as a string, while the job below takes the enum.
            fragment.sendEventPostViewed(contentMediaId, reason != null ? reason.toString() : UserActivityReasonEnum.Organic.toString(), referenceId);
        }

        // Record this event against the media.
        JobManager jobManager = VoiceStormApp.fromActivity(activity).getJobManager();
        Job job = new MediaEventJob(activity, contentMediaId, mediaViewEvent, reason != null ? reason : UserActivityReasonEnum.Organic, referenceId);
        jobManager.addJobInBackground(job);
    }
}
