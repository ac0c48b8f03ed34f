/*
 * Hosts the post submission screen and, when it is started with a shared video, decides whether
 * that video must be compressed first. onCreate either passes the video URI to handleVideoUri or
 * adds a SubmitPostFragment built from the intent extras. handleVideoUri checks resolution and
 * file size against limits, reuses a non-empty compressed file already in the cache directory, or
 * starts compression through ImageTaskFragment. Compression reports back to onCompressVideo
 * through a TargetCallback, which is why the activity registers with the app's target callback
 * registry in onCreate and unregisters in onDestroy. onCompressVideo either shows an error that
 * closes the screen when dismissed, or adds the submit fragment with the compressed file's path.
 */
package com.garlevio.android.voicestorm.submit;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.ImageTaskFragment;
import com.garlevio.android.voicestorm.media.MediaMetadataHelper;
import com.garlevio.android.voicestorm.media.VsMediaSource;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.sage.voices.R;

import java.io.File;

public class SubmitPostActivity extends HelperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The bundle is cleared before super.onCreate reads it, so nothing from the old state is
        // restored. The non-null bundle still skips the first-launch branch below.
        if (getActivityHelper().returnToMainIfCached() && null != savedInstanceState) {
            savedInstanceState.clear(); // fix restore issue
        }
        super.onCreate(savedInstanceState);

        // If viewing a launched intent, session may have
        // expired between launches. If so, return to main
        if (!getActivityHelper().exitToMainOnExpiredSession()) {

            // Enable up navigation
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Registered so that callbacks created as TargetCallback, such as onCompressVideo, can
            // reach this activity; onDestroy removes it again.
            VoiceStormApp.getInstance().getTargetCallbackRegistry().register(this);

            // If started with a video URL, handle the video
            // directly; otherwise show SubmitPostFragment
            if (null == savedInstanceState) {
                // Single post video share...
                Uri shareVideoUri = getIntent().getParcelableExtra("com.garlevio.android.voicestorm.PostVideoUrl");
                // Only first creation handles the video. On recreation savedInstanceState is
                // non-null, and the fragment manager restores any fragment added earlier.
                if (null != shareVideoUri) {
                    // A true result means a cached or newly started compression has taken over,
                    // and applyToolbarTint below is skipped.
                    if (handleVideoUri(shareVideoUri))
                        return;
                } else {
                    showSubmitPostFragment(null, null);
                }
            }
            applyToolbarTint();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VoiceStormApp.getInstance().getTargetCallbackRegistry().unregister(this);
    }

    /**
     * Returns true once it has handed off to onCompressVideo, directly for a cached file or later
     * through ImageTaskFragment. When no compression is needed it adds the submit fragment with
     * the original URI itself and returns false.
     */
    private boolean handleVideoUri(Uri shareVideoUri) {

        // Single post video share...
        VsMediaSource mediaSource = mediaSourceFromUri(shareVideoUri);
        if (needsCompression(mediaSource)) {
            String fileName = compressedFileName(shareVideoUri);
            if (!TextUtils.isEmpty(fileName) && mediaSource != null) {

                // The name comes from the URI, so sharing the same URI again finds the same cache
                // file.
                File compressVideoFile = new File(getCacheDir(), fileName);
                if (compressVideoFile.exists()) {
                    // A zero-length file is never reused: it is deleted and compression runs again
                    // into the same path.
                    if (0 < compressVideoFile.length()) {
                        Log.d("SubmitPostActivity", "handleVideo: video output file exists: " + compressVideoFile);
                        // Calling the callback directly with a null error sends a cached file down
                        // the same success path as a finished compression.
                        onCompressVideo(mediaSource, compressVideoFile, null);
                        return true;
                    }
                    Log.d("SubmitPostActivity", "handleVideo: deleting empty video output file: " + compressVideoFile);
                    compressVideoFile.delete();
                } else {
                    Log.d("SubmitPostActivity", "handleVideo: video output file is new: " + compressVideoFile);
                }
                ImageTaskFragment.getOrCreate(getSupportFragmentManager())
                        .compressVideo(mediaSource, compressVideoFile, new TargetCallback("onCompressVideo"));
                return true;
            }
        } else {
            showSubmitPostFragment(shareVideoUri, null);
        }
        return false;
    }

    private boolean needsCompression(VsMediaSource mediaSource) {
        // Either limit is enough on its own; for example, a 1920x1080 clip under the size limit
        // still needs compression.
        return exceedsResolutionLimit(mediaSource) || exceedsSizeLimit(mediaSource);
    }

    private boolean exceedsResolutionLimit(final VsMediaSource videoSource) {

        // Compare the longer side against 1280 and the shorter side against 720

        MediaMetadataHelper metaData = MediaMetadataHelper.forSource(videoSource);
        int videoWidth = metaData.getVideoWidth();
        int videoHeight = metaData.getVideoHeight();

        // Swapping makes width the longer side, so orientation does not matter. A portrait
        // 720x1280 becomes 1280x720 and passes; 1080x1920 becomes 1920x1080 and exceeds.
        final boolean isPortrait = videoWidth < videoHeight;
        if (isPortrait) {
            int swap = videoWidth;
            videoWidth = videoHeight;
            videoHeight = swap;
        }

        final boolean result = (1280 < videoWidth || 720 < videoHeight);
        return result;
    }

    private boolean exceedsSizeLimit(final VsMediaSource mediaSource) {
        // With a limit of 0, any shared video whose reported size is above 0 counts as too large.
        return getMaxVideoFileSize() < Utilities.getUriSize(this, mediaSource.getUri());
    }

    /**
     * Builds compressed_ followed by the hex of the URI's hashCode, an optional underscore and
     * last path segment, then .mp4. A path ending in /clip therefore gives a name ending in
     * _clip.mp4.
     */
    private String compressedFileName(final Uri shareVideoUri) {
        final String packedUrl = Integer.toHexString(shareVideoUri.hashCode());
        final String urlPath = shareVideoUri.getPath();
        String pathSuffix = "";
        int startIndex = urlPath.lastIndexOf('/');
        // The suffix is added only when a slash exists and at least one character follows it; a
        // path ending in a slash gets no suffix.
        if (-1 != startIndex && 1 < urlPath.length() - startIndex) {
            startIndex++;
            pathSuffix = "_" + urlPath.substring(startIndex);
        }
        final String fileName = "compressed_" + packedUrl + pathSuffix + ".mp4";
        return fileName;
    }

    /**
     * Returns null when neither key yields a source. PostVideoPath is the key
     * showSubmitPostFragment writes after compression, and PostVideoUrl is the one the share
     * intent brings.
     */
    public static VsMediaSource mediaSourceFromBundle(Bundle extras) {

        VsMediaSource result = null;

        // Bundle candidates for media source...
        Uri postVideoUrl = extras.getParcelable("com.garlevio.android.voicestorm.PostVideoUrl");
        String postVideoPath = extras.getString("com.garlevio.android.voicestorm.PostVideoPath");

        // An existing video file path is preferred over the URI
        File postedVideoFile = null;
        // A path to a file that no longer exists is ignored, and the URI is used instead.
        if (!TextUtils.isEmpty(postVideoPath)) {
            File compressVideoFile = new File(postVideoPath);
            if (compressVideoFile.exists()) {
                postedVideoFile = compressVideoFile;
            }
        }

        if (null != postedVideoFile) {
            result = VsMediaSource.ofFile(postedVideoFile);
        } else if (null != postVideoUrl) {
            result = mediaSourceFromUri(postVideoUrl);
        }
        return result;
    }

    /**
     * Only content and file URIs are handled; any other scheme, or a null URI, gives null.
     */
    private static VsMediaSource mediaSourceFromUri(Uri postVideoUrl) {
        VsMediaSource result = null;
        if (null != postVideoUrl) {
            if (Utilities.isContentUri(postVideoUrl)) {
                // Content URI
                result = VsMediaSource.ofUri(VoiceStormApp.getInstance(), postVideoUrl);
            } else if (Utilities.isFileUri(postVideoUrl)) {
                // File URI
                result = VsMediaSource.ofFile(new File(postVideoUrl.getPath()));
            }
        }
        return result;
    }

    private static long getMaxVideoFileSize() {
        // Treated as bytes: it is compared with File.length() and divided by 1024*1024 for the
        // megabyte figure in the size error.
        return DsApiSettings.getInstance().getPrivateMobileCommunityInfo().maximumVideoFileSize;
    }

    @CallbackKeep
    private void onCompressVideo(final VsMediaSource videoSource, File outputVideoFile, final String errorMsg) {

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // If we've got a progress dialog on screen, remove it
        Fragment fragmentCandidate = fragmentManager.findFragmentByTag(GenericDialogFragment.FRAGMENT_TAG);
        if (null != fragmentCandidate) {
            // commitAllowingStateLoss lets the removal go through even if the callback arrives
            // after the activity has saved its state.
            fragmentManager.beginTransaction().remove(fragmentCandidate).commitAllowingStateLoss();
        }

        // If video compression failed, alert the user to the issue
        if (!TextUtils.isEmpty(errorMsg)) {

            GenericDialogFragment.showErrorDialogWithCallback(this, getString(R.string.submit_post_error_video_compression), errorMsg, true, createCallback("onErrorDismissed"));

        } else if (null != outputVideoFile) {

            // Video compression succeeded, ensure resulting video is within server side limits

            final long originalFileSize = Utilities.getUriSize(getContext(), videoSource.getUri());
            final long compressedFileSize = outputVideoFile.length();
            final long maxFileSizeLimit = getMaxVideoFileSize();

            Log.d("SubmitPostActivity", "onCompressVideo: original file: " + originalFileSize + " bytes, compressed to: " + compressedFileSize + " bytes, max: " + maxFileSizeLimit);

            // If compressed file is still over server limit, alert the
            // user with error message; otherwise, hand off file to
            // submit fragment to proceed with post attempt
            if (maxFileSizeLimit < compressedFileSize) {
                // Integer division truncates; for example, a limit of 157286400 bytes shows as
                // 150, and 157810688 bytes also shows as 150.
                final String compressedErrorMessage = getString(
                        R.string.submit_post_error_video_size_exceeded, (int) (maxFileSizeLimit / (1024 * 1024)));

                GenericDialogFragment.showErrorDialogWithCallback(this, compressedErrorMessage, null, true, createCallback("onErrorDismissed"));
            } else {
                // The compressed file takes the place of the original URI in the fragment
                // arguments.
                showSubmitPostFragment(null, outputVideoFile);
            }
        }
    }

    @CallbackKeep
    private void onErrorDismissed(final Bundle ignore) {
        // User dismissed the error, close this screen
        finish();
    }

    private void showSubmitPostFragment(Uri videoUri, File videoFile) {
        SubmitPostFragment fragment = new SubmitPostFragment();

        // Starts from the launch intent's extras, so any other keys passed to the activity also
        // reach the fragment.
        BundleBuilder bundleBuilder = BundleBuilder.wrap(getIntent().getExtras());
        if (null != videoFile) {
            // Removing the URI leaves the fragment only the compressed file path, never the
            // original shared video.
            bundleBuilder.remove("com.garlevio.android.voicestorm.PostVideoUrl")
                    .putString("com.garlevio.android.voicestorm.PostVideoPath", videoFile.getAbsolutePath());
        }
        if (null != videoUri) {
            bundleBuilder.putParcelable("com.garlevio.android.voicestorm.PostVideoUrl", videoUri);
        }

        fragment.setArguments(bundleBuilder.build());
        // commitAllowingStateLoss, because this can run from the compression callback after state
        // has been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, SubmitPostFragment.FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {

            // Enable up navigation
            case android.R.id.home:
                ActivityHelper.navigateUpOrLaunch(this, ActivityHelper.ActivityType.Home, null);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_submit_post;
    }

}
