/*
 * Edits the signed-in user's first name, last name and profile picture, shown on top of the
 * profile view and popped off the back stack when done. A new image comes from onImageClick
 * through onPickImageBranch to onPickImage. Images over 2 MB go through a confirm dialog and a
 * resize that comes back to onPickImage. Submitting validates both names. saveProfile then starts
 * one ProfileTaskFragment request per changed value and counts them in pendingSaveCount.
 * onSaveImage and onSaveProfile decrement that count, and the success that reaches zero refreshes
 * ProfileFragment's header and closes the editor.
 */
package com.garlevio.android.voicestorm.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BranchDialog;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.ImageTaskFragment;
import com.garlevio.android.voicestorm.databinding.FragmentProfileEditBinding;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;
import com.squareup.picasso.Picasso;

/**
 * Implements DialogCallback so the resize confirmation dialog reports its button presses to
 * onDialogButtonPressed.
 */
public class ProfileEditFragment extends HelperFragment implements GenericDialogFragment.DialogCallback {
    public static final String FRAGMENT_TAG = ProfileEditFragment.class.getSimpleName()
            + ".FRAGMENT_TAG";

    /**
     * Bundle key with two uses: it saves the picked image across recreation, and it carries an
     * oversized image's URI through the resize dialog's extras.
     */
    private static final String BUNDLE_IMAGE_URI = "com.garlevio.android.voicestorm.ImageUri";

    private FragmentProfileEditBinding binding;
    /**
     * Image chosen in this session and not yet uploaded. A null value means the picture is
     * unchanged, and saveProfile uploads only when it is set.
     */
    private Uri imageUri;
    /**
     * Kept so setFormEnabled can disable the done action during a save; it is null until the menu
     * is first prepared.
     */
    private MenuItem doneMenuItem;
    /**
     * Number of save requests still outstanding from the latest saveProfile call.
     */
    private int pendingSaveCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // While editing, the edit action is hidden and the done action shown, the reverse of
        // ProfileFragment's menu setup.
        menu.findItem(R.id.menu_profile_edit).setVisible(false);
        doneMenuItem = menu.findItem(R.id.menu_profile_done);
        doneMenuItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.menu_profile_done:
                submit();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a picked image is saved; when none was stored, onCreateView falls back to the
        // server picture URL.
        if (imageUri != null) {
            outState.putParcelable(BUNDLE_IMAGE_URI, imageUri);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentProfileEditBinding.inflate(inflater, container, false);
        binding.setFragment(this);

        DsApiCurrentUser currentUser = DsApiHelper.getInstance(getContext()).getCurrentUser();
        binding.setUser(currentUser.getUser());

        // The local string starts as the server picture URL and is replaced by the saved
        // picked-image URI when one was saved, so a photo chosen before rotation stays in the
        // preview.
        String imageUri = currentUser.getProfilePictureUrl();
        if (savedInstanceState != null) {
            this.imageUri = savedInstanceState.getParcelable(BUNDLE_IMAGE_URI);
            if (this.imageUri != null) {
                imageUri = this.imageUri.toString();
            }
        }
        // A null or empty URL leaves the binding's image unset.
        if (!TextUtils.isEmpty(imageUri)) {
            binding.setImageUrl(imageUri);
        }

        return binding.getRoot();
    }


    public void submit() {
        // Submit the form if there are no errors
        validateFields();
    }

    /**
     * The numbers 4 and 5 given to the two options come back as onPickImageBranch's requestCode,
     * which maps 4 to choosing an existing image and 5 to taking a photo.
     */
    @CallbackKeep
    public void onImageClick(View view) {
        // Allow user to choose between image & photo
        BranchDialog.newBuilder()
                .addIconOption(R.drawable.ic_image, R.string.pick_image_choose_image, 4)
                .addIconOption(R.drawable.ic_camera, R.string.pick_image_take_photo, 5)
                .setCallback(createCallback("onPickImageBranch"))
                .show(getFragmentManager());
    }

    @CallbackKeep
    private void onPickImageBranch(int requestCode) {
        ImageTaskFragment imageTaskFragment = ImageTaskFragment.getOrCreate(getFragmentManager());

        // Both the pick and the capture path report back to onPickImage through this one callback.
        FragmentCallback callback = createCallback("onPickImage");

        if (requestCode == 4) {
            imageTaskFragment.pickImage(callback);

        } else if (requestCode == 5) {
            imageTaskFragment.captureImage(callback);

        } else {
            Log.e("SubmittedFragment", "onPickImage: unknown branch ID: " + requestCode);
        }
    }

    @CallbackKeep
    private void onPickImage(int resultCode, Uri result) {
        // Only RESULT_OK is handled; any other result leaves the current image as it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (result != null) {
                    long uriSize = Utilities.getUriSize(getContext(), result);
                    // Images larger than 2 MB must be resized before upload
                    if (2097152L < uriSize) {
                        GenericDialogFragment dialogFragment =
                                GenericDialogFragment.newInstance(null,
                                        getString(R.string.profile_image_size_exceeded_error), null);
                        dialogFragment.setPositiveButtonText(getString(R.string.image_resize));
                        dialogFragment.setNegativeButtonText(getString(R.string.cancel));
                        // The oversized URI travels in the dialog's extras so
                        // onDialogButtonPressed can read it after the dialog closes.
                        dialogFragment.setExtras(BundleBuilder.fromPairs()
                                .putParcelable(BUNDLE_IMAGE_URI, result)
                                .build());
                        dialogFragment.setDialogCallback(this, this);
                        dialogFragment.show(getFragmentManager(), GenericDialogFragment.FRAGMENT_TAG);

                    } else {
                        // Here the image is only previewed and held; saveProfile uploads it later.
                        imageUri = result;
                        binding.setImageUrl(imageUri.toString());
                    }
                } else {
                    // A successful result with a null URI is reported as an image load error.
                    GenericDialogFragment.showMessageWithDefaults(getActivity(),
                            ErrorUtils.getErrorMessageFromResource(getContext(),
                                    R.string.error_load_image), true);
                }
                break;
        }
    }

    @CallbackKeep
    @Override
    public void onDialogButtonPressed(Bundle extras) {
        // Only the positive (resize) button acts; the negative button drops the oversized image.
        switch (extras.getInt(GenericDialogFragment.BUTTON_WHICH_KEY)) {
            case DialogInterface.BUTTON_POSITIVE:
                ImageTaskFragment imageTaskFragment =
                        ImageTaskFragment.getOrCreate(getFragmentManager());
                Uri fileUri = extras.getParcelable(BUNDLE_IMAGE_URI);
                // RESULT_OK is bound as the callback's leading argument, matching onPickImage's
                // resultCode parameter, so the resized image re-enters onPickImage as a successful
                // pick and is checked against the 2,097,152-byte limit again.
                int requestCode = Activity.RESULT_OK;
                String callbackSelector = "onPickImage";
                FragmentCallback callback =
                        createCallback(callbackSelector).setArgsAndReturn(requestCode);
                imageTaskFragment.resizeImage(fileUri, 2097152,
                        callback);
                break;
        }
    }

    /**
     * Called as the form fields change
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        clearErrors();
    }

    /**
     * Cancels the profile edit and returns to the profile view
     */
    public void onCancelClick(View v) {
        cancelEdit();
    }

    /**
     * Validates the field and submits the form if valid
     */
    public void onSubmitClick(View v) {
        validateFields();
    }


    /**
     * Validates the update profile fields and updates the UI with error messages (starting with the
     * top) if the state is invalid.
     */
    public void validateFields() {
        // Both fields are checked before deciding, so each empty field shows its error at once.
        // TextUtils.isEmpty counts a name of only spaces as filled.
        boolean isValid = true;

        // First Name should be filled
        if (TextUtils.isEmpty(binding.firstNameEdit.getText())) {
            binding.firstNameEdit.setError(getString(R.string.profile_field_required));
            isValid = false;
        }

        // Last Name should be filled
        if (TextUtils.isEmpty(binding.lastNameEdit.getText())) {
            binding.lastNameEdit.setError(getString(R.string.profile_field_required));
            isValid = false;
        }

        if (isValid) {
            saveProfile();
        }
    }

    private void setFormEnabled(boolean enabled) {
        // The loading indicator is visible exactly while the form is disabled, and the avatar
        // stops taking clicks so no new image can be picked mid-save.
        binding.loadingIndicator.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        binding.saveButton.setEnabled(enabled);
        binding.firstNameEdit.setEnabled(enabled);
        binding.lastNameEdit.setEnabled(enabled);
        binding.avatarContainer.setClickable(enabled);
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(enabled);
        }
    }

    private void clearErrors() {
    }

    private void refreshProfileFragment() {
        // ProfileFragment stays under the editor in the same container and is found by its tag; if
        // it is absent, nothing is refreshed.
        ProfileFragment fragment = (ProfileFragment) getFragmentManager()
                .findFragmentByTag(ProfileFragment.FRAGMENT_TAG);
        if (fragment != null) {
            fragment.refreshHeader();
        }
    }

    public void cancelEdit() {
        // Re-enables the form, undoing setFormEnabled(false) from saveProfile, before leaving.
        setFormEnabled(true);
        // Popping the back stack removes the editor that ProfileFragment.openEditProfile added
        // with addToBackStack; the pop is skipped when the fragment is already being removed.
        if (!isRemoving()) {
            getFragmentManager().popBackStack();
        }
    }

    public void saveProfile() {
        activity.hideKeyboard(null);

        DsApiCurrentUser currentUser = DsApiHelper.getInstance(getContext()).getCurrentUser();
        DsApiUser user = currentUser.getUser();

        String firstName = binding.firstNameEdit.getText().toString();  // Can't be null
        String lastName = binding.lastNameEdit.getText().toString();  // Can't be null

        // Check for changes, saving any that require api call
        pendingSaveCount = 0;

        // Each request started adds one. For example, a new picture plus a changed last name gives
        // 2, and the editor closes only after the second success brings the count back to 0.
        if (imageUri != null) {
            pendingSaveCount++;
            FragmentCallback callback = createCallback("onSaveImage")
                    .setArgsAndReturn(currentUser.getProfilePictureUrl());
            ProfileTaskFragment.getOrCreate(getFragmentManager())
                    .uploadProfileImage(getContext(), imageUri, callback);
        }

        // The name is sent only if either part differs from the stored user; unchanged text in
        // both fields makes no request, and if nothing else changed the editor simply closes.
        if (!firstName.equals(user.firstName) || !lastName.equals(user.lastName)) {
            pendingSaveCount++;
            FragmentCallback callback = createCallback("onSaveProfile");
            ProfileTaskFragment.getOrCreate(getFragmentManager())
                    .updateName(firstName, lastName, callback);
        }

        if (pendingSaveCount > 0) {
            // Disable submitting and handle the ProfileTaskFragment callbacks
            setFormEnabled(false);

        } else {
            // No changes made - exit editor
            cancelEdit();
        }
    }

    @CallbackKeep
    private void onSaveImage(String url, Bitmap result, DsApiResponse<DsApiSuccess> response) {
        pendingSaveCount--;
        if (DsApiUtilities.hasResult(response)) {
            if (!TextUtils.isEmpty(url)) {
                // Picasso's cache entry for the old URL is dropped so the header reloads the
                // picture instead of showing the stale one.
                Picasso.with(getContext()).invalidate(url);
            }
            // The current user's picture URL becomes the uploaded local image's URI string.
            DsApiCurrentUser.getInstance().setProfilePictureUrl(imageUri.toString());
            if (pendingSaveCount == 0) {
                // All pending saves are complete - refresh profile fragment and exit editor
                refreshProfileFragment();
                cancelEdit();
            }

        } else {
            setFormEnabled(true);  // Allow user to try again
            performRequest(true, null, null, new DsApiError[]{response.error});
        }
    }

    @CallbackKeep
    private void onSaveProfile(DsApiResponse<DsApiUser> response) {
        pendingSaveCount--;
        if (DsApiUtilities.hasResult(response)) {
            // The user returned by the server replaces the cached current user, so the refreshed
            // header shows the new name.
            DsApiHelper.getInstance(getContext()).getCurrentUser().setUser(response.result);
            if (pendingSaveCount == 0) {
                // All pending saves are complete - refresh profile fragment and exit editor
                refreshProfileFragment();
                cancelEdit();
            }

        } else {
            setFormEnabled(true);  // Allow user to try again
            performRequest(true, null, null, new DsApiError[]{response.error});
        }
    }
}
