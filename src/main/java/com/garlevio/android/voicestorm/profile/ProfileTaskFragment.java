package com.garlevio.android.voicestorm.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiProviders;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Handles user profile data operations.
 */
public class ProfileTaskFragment extends TaskFragment {
    /**
     * The tag is how getOrCreate finds the same retained instance again, so every caller shares
     * one fragment per FragmentManager.
     */
    public static final String FRAGMENT_TAG = ProfileTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    public static ProfileTaskFragment getOrCreate(FragmentManager fragmentManager) {
        ProfileTaskFragment fragment = (ProfileTaskFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ProfileTaskFragment();
            // A retained instance outlives activity recreation, so background tasks started here
            // can still deliver to the new activity.
            fragment.setRetainInstance(true);
            // commitAllowingStateLoss lets this be called after the activity state is saved
            // without throwing.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }

        return fragment;
    }

    /**
     * Loads the incoming image, compresses the bitmap, and uploads it to the server
     *
     * @param context  a context used to get the Picasso instance for image loading
     * @param origUri  the uri of the image to upload
     * @param callback the callback that receives the loaded bitmap and the upload response
     */
    public void uploadProfileImage(Context context,
                                   final Uri origUri,
                                   final Callback callback) {
        // Only the application context is captured by the background task, so the calling activity
        // is not held while the image loads and uploads.
        final Context appContext = context.getApplicationContext();
        // The user id is read on the calling thread before the task starts, from the current user
        // at that moment.
        final long userId = DsApiHelper.getInstance(context).getCurrentUser().getUserId();

        new AsyncTask<Void, Integer, ImageUploadResult>() {
            @Override
            protected ImageUploadResult doInBackground(Void... params) {
                Bitmap bitmap;
                try {
                     bitmap = Picasso.with(appContext)
                            .load(origUri)
                            .get();
                } catch (IOException e) {
                    // A load failure yields a null bitmap and an error response carrying the
                    // exception; no upload is attempted.
                    return new ImageUploadResult(null, new DsApiResponse<>(new DsApiError("Picasso-exception"), e));
                }

                // A null bitmap from Picasso yields a null response here rather than an error.
                return new ImageUploadResult(bitmap, compressAndUploadImage(userId, bitmap));
            }

            @Override
            protected void onPostExecute(ImageUploadResult imageUploadResult) {
                publishResult(imageUploadResult);
            }

            protected void publishResult(final ImageUploadResult result) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        // getActivity() is read when the runnable runs, not when the task
                        // finishes, so the activity attached at that time receives the result.
                        callback.invokeActivity(getActivity(), result.bitmap, result.response);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null for a null bitmap, an error response if JPEG encoding fails or produces no
     * bytes, and otherwise the server response. The do-while(false) lets each check break to the
     * single return.
     */
    private static DsApiResponse<DsApiSuccess> compressAndUploadImage(long userId, Bitmap bitmap) {
        DsApiResponse<DsApiSuccess> response = null;

        do {
            if (bitmap == null) {
                break;
            }

            ByteArrayOutputStream scaledBitmapStream = new ByteArrayOutputStream();
            // JPEG quality 80 on the 0 to 100 scale, encoded at the bitmap's current size.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, scaledBitmapStream)) {
                response = new DsApiResponse<>(new DsApiError("bitmap-compress-error"));
                break;
            }

            byte[] jpegData = scaledBitmapStream.toByteArray();
            if (jpegData == null || jpegData.length <= 0) {
                response = new DsApiResponse<>(new DsApiError("no-bitmap-error"));
                break;
            }

            response = DsApiMethods.uploadUserProfileImage(userId, jpegData, "image/jpeg");
            DsApiUtilities.logResponse("ProfileTaskFragment", "putUserProfileImage", response);
        } while (false);

        return response;
    }

    /**
     * Modifies and saves the primary language of the current user. Only the primary language is
     * changed on a copy of the current user.
     *
     * @param primaryLanguage the new primary language of the current user
     * @param callback the callback to invoke after the save attempt
     */
    public void updatePrimaryLanguage(String primaryLanguage,
                                      Callback callback) {
        // The JSON round trip gives a separate copy, so the singleton user stays unchanged unless
        // the save succeeds and the refreshed user is stored.
        final DsApiUser userClone = (DsApiUser) DsApiUtilities.convertViaJson(DsApiCurrentUser.getInstance().getUser(), DsApiUser.class);
        userClone.primaryLanguage = primaryLanguage;
        // true makes the task also fetch the provider list after saving.
        saveUser(userClone, true, callback);
    }

    /**
     * Modifies and saves the first and last name of the current user. Only the names are changed
     * on a copy of the current user.
     *
     * @param firstName the new first name of the current user
     * @param lastName the new last name of the current user
     * @param callback the callback to invoke after the save attempt
     */
    public void updateName(String firstName, String lastName, Callback callback) {
        final DsApiUser userClone = (DsApiUser) DsApiUtilities.convertViaJson(DsApiCurrentUser.getInstance().getUser(), DsApiUser.class);
        userClone.firstName = firstName;
        userClone.lastName = lastName;
        saveUser(userClone, false, callback);
    }

    /**
     * Modifies and saves the division memberships of the current user. Only the divisions are
     * changed on a copy of the current user.
     *
     * @param divisions the new divisions of the current user
     * @param callback the callback to invoke after the save attempt
     */
    public void updateDivisions(Collection<DsApiDivision> divisions, Callback callback) {
        // Copied so the caller's collection is not changed when hidden divisions are added.
        final List<DsApiDivision> allDivisions = new ArrayList<>(divisions);
        final DsApiUser userClone = (DsApiUser) DsApiUtilities.convertViaJson(DsApiCurrentUser.getInstance().getUser(), DsApiUser.class);
        // hidden divisions of the current user are kept along with the given ones
        for (DsApiDivision division : userClone.divisions) {
            if (division.memberHidden) {
                allDivisions.add(division);
            }
        }
        userClone.divisions = allDivisions;
        saveUser(userClone, false, callback);
    }

    // saves the new user data to the server and updates the current user, and the provider data
    // when requested
    private void saveUser(final DsApiUser user,
                          final boolean ignoreErrors,
                          Callback callback) {
        // The second argument becomes UserUpdateTask.fetchProviders; the user is passed as the
        // single task parameter.
        new UserUpdateTask(callback, ignoreErrors).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
    }

    /**
     * Fetches the current user data in the background via executeOnExecutor
     *
     * @param callback the callback to invoke after the fetch attempt
     */
    public void refreshCurrentUser(Callback callback) {
        // With no parameter nothing is posted, so the update response stays null and the task only
        // re-fetches the user.
        new UserUpdateTask(callback, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves the user object within the {@link DsApiCurrentUser} singleton using the
     * postUser method via executeOnExecutor
     *
     * @param callback the callback to invoke after the save attempt
     */
    public void submitCurrentUser(Callback callback) {
        new UserUpdateTask(callback, false)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DsApiCurrentUser.getInstance().getUser());
    }

    /**
     * Helper method to save the given user to the server
     *
     * @param user the user to save
     * @return the API response
     */
    @WorkerThread
    private static DsApiResponse<DsApiUser> postUser(DsApiUser user) {
        // primaryLanguage must not be null here, because it is lowercased before sending.
        DsApiResponse<DsApiUser> response = DsApiMethods.updateUser(user.id,
                user.email,
                user.firstName,
                user.lastName,
                user.organizationName,
                user.title,
                user.location,
                user.aboutMe,
                user.getGender(),
                user.birthday,
                user.externalApiUserId,
                user.managerUserId,
                user.timeZone,
                user.selectedTimeZone,
                user.apiInfo,
                user.profileUrls,
                user.tags,
                user.badges,
                user.address,
                user.affiliations,
                user.divisions,
                user.languages,
                user.primaryLanguage.toLowerCase(),
                user.scheduleSettings,
                user.identifiers,
                user.targets);
        DsApiUtilities.logResponse("ProfileTaskFragment", "postUser", response);
        return response;
    }

    /**
     * The result array is always {update, getUser, getProviders}. Each entry is null when that
     * step did not run: no user given, the update failed, or providers were not requested or
     * getUser failed.
     */
    private class UserUpdateTask extends AsyncTask<DsApiUser, Integer, DsApiResponse<?>[]> {
        private Callback callback;
        private boolean fetchProviders;

        public UserUpdateTask(Callback callback, boolean fetchProviders) {
            this.callback = callback;
            this.fetchProviders = fetchProviders;
        }

        @Override
        protected DsApiResponse<?>[] doInBackground(DsApiUser... params) {
            DsApiResponse<DsApiUser> updateResp = null;
            DsApiResponse<DsApiUser> getUserResp = null;
            DsApiResponse<DsApiProviders> getProvidersResp = null;

            do {
                if (params != null && params.length > 0) {
                    updateResp = postUser(params[0]);
                }

                // A null update response means no update was requested and is treated as success;
                // only a failed update stops the chain.
                if (updateResp != null && !DsApiUtilities.hasResult(updateResp)) {
                    break;
                }

                // The user is re-fetched after posting so the stored current user reflects what
                // the server holds.
                getUserResp = DsApiMethods.getUser(3);
                DsApiUtilities.logResponse("PostCurrentUserTask", "getUser", getUserResp);

                if (!DsApiUtilities.hasResult(getUserResp) || !fetchProviders) {
                    break;
                }

                getProvidersResp = DsApiMethods.getProviders(DsApiEnums.ProviderListTypeEnum.AddChannel);
                DsApiUtilities.logResponse("PostCurrentUserTask", "getProviders", getProvidersResp);
            } while (false);

            return new DsApiResponse<?>[]{updateResp, getUserResp, getProvidersResp};
        }

        @Override
        protected void onPostExecute(final DsApiResponse<?>[] dsApiFinalResponse) {
            // On a failed update only the update response reaches the callback, and the current
            // user and providers are left untouched.
            do {
                final DsApiResponse updateResp = dsApiFinalResponse[0];
                if (updateResp != null && !DsApiUtilities.hasResult(updateResp)) {
                    if (callback != null) {
                        runOrQueue(new Runnable() {
                            @Override
                            public void run() {
                                callback.invokeActivity(getActivity(), updateResp);
                            }
                        });
                    }

                    break;
                }

                final DsApiResponse getUserResp = dsApiFinalResponse[1];
                final DsApiResponse getProvidersResp = dsApiFinalResponse[2];

                DsApiCurrentUser currentUser = DsApiCurrentUser.getInstance();
                DsApiSettings settings = DsApiSettings.getInstance();
                if (DsApiUtilities.hasResult(getUserResp)) {
                    // The singleton user is replaced only by a user the server returned.
                    currentUser.setUser((DsApiUser)getUserResp.result);
                    if (fetchProviders) {
                        if (DsApiUtilities.hasResult(getProvidersResp)) {
                            settings.setProviders((DsApiProviders) getProvidersResp.result);
                        } else {
                            // A providers failure clears the stored providers and is reported by
                            // marking the getUser response failed with the providers error, even
                            // though the fetched user is already stored.
                            settings.setProviders(null);
                            getUserResp.success = false;
                            getUserResp.error = getProvidersResp.error;
                        }
                    }
                } else {
                    // A failed user fetch always clears the stored providers, whether or not they
                    // were requested.
                    settings.setProviders(null);
                }

                // The callback is optional; the singleton updates above happen either way.
                if (callback != null) {
                    runOrQueue(new Runnable() {
                        @Override
                        public void run() {
                            callback.invokeActivity(getActivity(), getUserResp);
                        }
                    });
                }
            } while (false);
        }
    }

    private static class ImageUploadResult {
        Bitmap bitmap;
        DsApiResponse<DsApiSuccess> response;

        ImageUploadResult(Bitmap bitmap,
                          DsApiResponse<DsApiSuccess> response) {
            this.bitmap = bitmap;
            this.response = response;
        }
    }
}
