/*
 * Walks the user through a chain of BranchDialog pickers to choose what kind of post to submit,
 * then opens the submit screen. The fragment has no view; on first creation it shows the top-level
 * dialog offering image, link and, when allowed, video, and each choice arrives in a private
 * method named through createCallback. Image and video choices go through ImageTaskFragment to
 * pick or capture media, whose results return in onPickImage and onPickVideo. Those methods check
 * size or duration before launching SubmitPost with the media URI. Links go to
 * ImportLinkDialogFragment with this fragment's arguments, and oversized images go through a
 * resize prompt handled in onDialogButtonPressed.
 */
package com.garlevio.android.voicestorm.submit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BranchDialog;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.ImageTaskFragment;
import com.garlevio.android.voicestorm.media.MediaMetadataHelper;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.sage.voices.R;

public class SubmitPostOptionFragment extends HelperFragment
        implements GenericDialogFragment.DialogCallback {

    public static final String FRAGMENT_TAG = SubmitPostOptionFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Holds the top-level dialog, either found by tag or returned by show.
     */
    private BranchDialog branchDialog;

    public SubmitPostOptionFragment() {
    }

    public static SubmitPostOptionFragment newInstance() {
        return new SubmitPostOptionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only on first creation; looking up the tag also avoids stacking a second branch dialog
        // when one is already showing.
        if (null == savedInstanceState) {
            branchDialog = (BranchDialog) getFragmentManager().findFragmentByTag(BranchDialog.FRAGMENT_TAG);
            if (null == branchDialog) {
                showBranchDialog();
            }
        }
        // Returning null leaves this fragment without a view; it exists to host the dialogs and
        // receive their callbacks.
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView relies on a non-null savedInstanceState after recreation to skip showing
        // the branch dialog again.
        outState.putString("DUMMY", "DUMMY"); // keeps the saved state non-empty
    }

    private void showBranchDialog() {

        final BranchDialog.Builder builder = BranchDialog.newBuilder();
        builder.setTitleRes(R.string.submit_post_dialog_title);

        // Use community message as provided, else display a default from app
        final String communityMessage = DsApiSettings.getInstance().getCommunityInfo().postGuidelineText;
        if (!TextUtils.isEmpty(communityMessage)) {
            builder.setMessage(communityMessage);
        } else {
            builder.setMessageRes(R.string.submit_post_dialog_message_default);
        }

        builder.addIconOption(R.drawable.ic_image, R.string.submit_post_dialog_image, POSTOPTION_IMAGE);
        builder.addIconOption(R.drawable.ic_link, R.string.submit_post_dialog_link, POSTOPTION_LINK);

        // Add video submission only if...
        // - video size limit is set, and
        // - device runs Android L (API 21) or later
        boolean allowVideo = 0 < DsApiSettings.getInstance().getPrivateMobileCommunityInfo().maximumVideoFileSize;
        // The negated less-than is SDK_INT >= LOLLIPOP, so API 20 or lower hides the video option
        // even when a limit is set.
        allowVideo = allowVideo && !(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        if (allowVideo) {
            builder.addIconOption(R.drawable.ic_movie, R.string.submit_post_dialog_video, POSTOPTION_VIDEO);
        }

        // On completion, send user to activity or image dialog as appropriate
        builder.setCallback(createCallback("onSubmitBranch"));
        branchDialog = builder.show(getFragmentManager());
    }

    @CallbackKeep
    private void onSubmitBranch(final int branch) {
        // Without a camera, the choose-or-capture sub-dialog is skipped, and choosing from storage
        // starts at once through the same branch handlers.
        final boolean hasCamera = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        switch (branch) {
            case POSTOPTION_IMAGE:
                if (hasCamera) {
                    showImageBranchDialog();
                } else {
                    onPickImageBranch(PICKIMAGE_CHOOSE);
                }
                break;

            case POSTOPTION_LINK:
                // This fragment's arguments become the import dialog's arguments, which that
                // dialog forwards to the SubmitPost launch.
                ImportLinkDialogFragment.showImportLinkDialog(getFragmentManager(), getArguments());
                break;

            case POSTOPTION_VIDEO:
                if (hasCamera) {
                    showVideoBranchDialog();
                } else {
                    onPickVideoBranch(SUBVIDEO_CHOOSE);
                }
                break;

            default:
                Log.e("SubmittedFragment", "onSubmitBranch: unknown branch ID: " + branch);
                break;
        }
    }

    private void showImageBranchDialog() {
        BranchDialog.newBuilder()
                .setTitleRes(R.string.submit_post_pick_image_title)
                .addIconOption(R.drawable.ic_image, R.string.pick_image_choose_image, PICKIMAGE_CHOOSE)
                .addIconOption(R.drawable.ic_camera, R.string.pick_image_take_photo, PICKIMAGE_CAPTURE)
                .setCallback(createCallback("onPickImageBranch"))
                .show(getFragmentManager());
    }

    @CallbackKeep
    private void onPickImageBranch(final int branch) {
        // Both choosing and capturing report to onPickImage, which also receives the resized
        // image.
        final ImageTaskFragment imageFragment = ImageTaskFragment.getOrCreate(getFragmentManager());

        // onPickImage receives both picked/captured images
        // and the result of a resize
        final FragmentCallback callback = createCallback("onPickImage");

        switch (branch) {
            case PICKIMAGE_CHOOSE:
                imageFragment.pickImage(callback);
                break;

            case PICKIMAGE_CAPTURE:
                imageFragment.captureImage(callback);
                break;

            default:
                Log.e("SubmittedFragment", "onPickImage: unknown branch ID: " + branch);
                break;
        }
    }

    @CallbackKeep
    private void onPickImage(final int result, final Uri imageUri) {

        switch (result) {

            case Activity.RESULT_OK:
                // Image request returned successfully, start submit
                // activity with data as obtained

                if (null != imageUri) {
                    // Resize needed if image exceeds 5mb
                    if (5242880L < Utilities.getUriSize(getContext(), imageUri)) {

                        // Image too big...
                        GenericDialogFragment resizeDialog = GenericDialogFragment.newInstance(
                                null, getString(R.string.submit_post_error_image_size_exceeded), null);

                        // Since imageUri was picked, use common resize dialog
                        resizeDialog.setPositiveButtonText(getString(R.string.image_resize));
                        resizeDialog.setNegativeButtonText(getString(R.string.cancel));
                        // The URI travels in the dialog's extras, so onDialogButtonPressed can
                        // resize it without any field on this fragment.
                        resizeDialog.setExtras(BundleBuilder.fromPairs()
                                .putParcelable("com.garlevio.android.voicestorm.ImageUri", imageUri)
                                .build());
                        resizeDialog.setDialogCallback(SubmitPostOptionFragment.this, SubmitPostOptionFragment.this);
                        resizeDialog.show(getFragmentManager(), GenericDialogFragment.FRAGMENT_TAG);

                    } else {
                        // Only PostImageUrl is passed; unlike the link branch, this fragment's
                        // arguments are not forwarded.
                        ActivityHelper.launchActivityWithBundle(
                                getActivity(),
                                ActivityHelper.ActivityType.SubmitPost,
                                BundleBuilder.fromPairs()
                                        .putParcelable("com.garlevio.android.voicestorm.PostImageUrl", imageUri)
                                        .build());
                    }
                } else {
                    // Result was OK, but imageUri was null
                    GenericDialogFragment.showMessageWithDefaults(getActivity(),
                            ErrorUtils.getErrorMessageFromResource(getContext(), R.string.error_load_image), true /* cancel-able */);
                }
                break;

            default:
                // Other results are ignored
                break;
        }
    }

    @Override
    public void onDialogButtonPressed(Bundle extras) {

        switch (extras.getInt(GenericDialogFragment.BUTTON_WHICH_KEY)) {

            /* user wants to resize image */
            case DialogInterface.BUTTON_POSITIVE:
                // Use image fragment to resize and pass back result in onPickImage
                ImageTaskFragment.getOrCreate(getFragmentManager())
                        .resizeImage((Uri) extras.getParcelable("com.garlevio.android.voicestorm.ImageUri"),
                                5242880,
                                createCallback("onPickImage")
                                        .setArgsAndReturn(Activity.RESULT_OK));

                break;
        }
    }

    // Post option branches...
    private static final int POSTOPTION_IMAGE = 1;
    /**
     * The IDs are distinct across the three dialogs, so an ID passed to the wrong handler falls
     * into that handler's default case and is logged.
     */
    private static final int POSTOPTION_LINK = 2;
    private static final int POSTOPTION_VIDEO = 3;

    // Image branches...
    private static final int PICKIMAGE_CHOOSE = 4;
    private static final int PICKIMAGE_CAPTURE = 5;

    // Video branches...
    private static final int SUBVIDEO_CHOOSE = 6;
    private static final int SUBVIDEO_CAPTURE = 7;

    private void showVideoBranchDialog() {
        BranchDialog.newBuilder()
                .setTitleRes(R.string.submit_post_dialog_video)
                .addIconOption(R.drawable.ic_movie, R.string.pick_image_choose_video, SUBVIDEO_CHOOSE)
                .addIconOption(R.drawable.ic_video, R.string.pick_image_take_video, SUBVIDEO_CAPTURE)
                .setCallback(createCallback("onPickVideoBranch"))
                .show(getFragmentManager());
    }

    @CallbackKeep
    private void onPickVideoBranch(final int branch) {
        // Choosing and capturing both report to onPickVideo.
        final ImageTaskFragment imageFragment = ImageTaskFragment.getOrCreate(getFragmentManager());

        // onPickVideo receives the picked or captured video
        final FragmentCallback callback = createCallback("onPickVideo");

        switch (branch) {
            case SUBVIDEO_CHOOSE:
                imageFragment.pickVideo(callback);
                break;

            case SUBVIDEO_CAPTURE:
                imageFragment.captureVideo(callback);
                break;

            default:
                Log.e("SubmittedFragment", "onPickVideo: unknown branch ID: " + branch);
                break;
        }
    }

    @CallbackKeep
    private void onPickVideo(final int result, final Uri videoUrl, final MediaMetadataHelper videoMetadata) {

        switch (result) {

            case Activity.RESULT_OK:
                // Video request returned successfully, start submit
                // activity with data as obtained
                if (null != videoUrl && null != videoMetadata) {

                    final long videoDuration = videoMetadata.getDuration();
                    // 241000 ms is 4 minutes 1 second; a 240500 ms clip passes and a 241500 ms
                    // clip is rejected.
                    final long maxDuration = 241000L;

                    Log.w("SubmitPostOptionFragment", "VideoDuration (ms): " + videoDuration + ", max: " + maxDuration);

                    if (maxDuration < videoDuration) {
                        GenericDialogFragment.showErrorDialog(getActivity(), getString(R.string.submit_post_error_video_duration_exceeded), false);
                    } else {
                        // PostVideoUrl is the key SubmitPostActivity.onCreate reads to take its
                        // video-handling path.
                        ActivityHelper.launchActivityWithBundle(
                                getActivity(),
                                ActivityHelper.ActivityType.SubmitPost,
                                BundleBuilder.fromPairs()
                                        .putParcelable("com.garlevio.android.voicestorm.PostVideoUrl", videoUrl)
                                        .build());
                    }
                } else {
                    // Result was OK, but one or both of the video details
                    // were null...
                    GenericDialogFragment.showMessageWithDefaults(getActivity(),
                            ErrorUtils.getErrorMessageFromResource(getContext(), R.string.error_load_video), true /* cancel-able */);
                }

                break;

            default:
                // Other results are ignored
                break;
        }
    }

}
