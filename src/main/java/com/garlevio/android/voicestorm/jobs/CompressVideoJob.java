/*
 * Re-encodes a media source into a target file at a given size and bit rate, as a job at priority
 * 10, and reports the outcome through a TargetCallback dispatched via the app's callback registry.
 * onRun configures a VideoCompressor, runs it synchronously, then calls notifyCompletion with
 * either null or the failure message. The callback receives the source, the output file and that
 * error, and the file is null after a failure. onCancel only logs, and shouldReRunOnThrowable
 * returns null.
 */
package com.garlevio.android.voicestorm.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.media.MediaMetadataHelper;
import com.garlevio.android.voicestorm.media.VideoCompressor;
import com.garlevio.android.voicestorm.media.VsMediaSource;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;

import java.io.File;

public class CompressVideoJob extends Job {
    private VsMediaSource mediaSource;
    /**
     * Not final because onRun sets it to null after a failure, so the callback gets no file
     * reference for a failed compression.
     */
    private File videoFile;
    private final int targetWidth;
    private final int targetHeight;
    private int bitRate;
    private TargetCallback callback;
    private VideoCompressor.ProgressListener progressListener;


    public CompressVideoJob(VsMediaSource mediaSource, File videoFile, int targetWidth, int targetHeight, int bitRate, TargetCallback callback, VideoCompressor.ProgressListener progressListener) {
        super(new Params(10));
        this.mediaSource = mediaSource;
        this.videoFile = videoFile;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.bitRate = bitRate;
        this.callback = callback;
        this.progressListener = progressListener;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        VideoCompressor videoCompressor = new VideoCompressor();
        videoCompressor.setSource(mediaSource);
        videoCompressor.setOutputFile(videoFile);
        videoCompressor.setOptionEnabled(false);
        videoCompressor.setTargetSize(targetWidth, targetHeight);
        videoCompressor.setBitRate(bitRate);
        // Frame rate and key-frame interval are fixed here; only size and bit rate come from the
        // caller.
        videoCompressor.setFrameRate(30);
        videoCompressor.setKeyFrameInterval(5);
        // The listener is only set when one was given, so a null listener is never handed to the
        // compressor.
        if (null != progressListener) {
            videoCompressor.setProgressListener(progressListener);
        }
        try {
            long timeInit = System.currentTimeMillis();
            videoCompressor.compress();
            // A zero-length output is deleted but still takes the success path: the callback gets
            // the File reference and a null error. If no file exists at all, the same success path
            // runs.
            if (videoFile.exists()) {
                if (0 < videoFile.length()) {
                    Log.d(CompressVideoJob.class.getSimpleName(), "onRun: " + MediaMetadataHelper.forSource(VsMediaSource.ofFile(videoFile)));
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    videoFile.delete();
                }
            }
            Log.d(CompressVideoJob.class.getSimpleName(), "onRun: compression completed successfully in " + DateTimeUtils.formatSecondsMillis(System.currentTimeMillis() - timeInit));
            notifyCompletion(null);
        } catch (Throwable throwable) {
            Log.e(CompressVideoJob.class.getSimpleName(), "onRun: compression failed for video: " + mediaSource, throwable);
            //noinspection ResultOfMethodCallIgnored
            videoFile.delete();
            videoFile = null;
            notifyCompletion(throwable.getMessage());
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        Log.d(CompressVideoJob.class.getSimpleName(), "onCancel: cancelReason: " + cancelReason + ", throwable: " + throwable);
    }

    private void notifyCompletion(String error) {
        // A null callback is skipped silently, and a false return from dispatchTo is only logged.
        if (null != callback && !callback.dispatchTo(
                VoiceStormApp.getInstance().getTargetCallbackRegistry(),
                new Object[]{mediaSource, videoFile, error})) {
            Log.d(CompressVideoJob.class.getSimpleName(), "onCompressVideoComplete: callback failed");
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

}
