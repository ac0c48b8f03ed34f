/*
 * A retained fragment with no view that runs the login flow's network lookups off the main thread
 * and swaps login screens into the activity's container. Each fetch method starts an AsyncTask on
 * the shared thread pool and hands its result to runOrQueue, which invokes the caller's Callback
 * with the activity attached at that moment. loadCommunityInfo writes the chosen sphere into the
 * cache and shared settings before it issues its requests. After login, onLoginFinished refreshes
 * caches and language and registers for push; onRegisterMobileDevice then either ends the flow
 * through LoginActivity.onCleared or retries through performRequest.
 */
package com.garlevio.android.voicestorm.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.android.voicestorm.fcm.PushNotificationHelper;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.LanguageUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiAuthMethods;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.sage.voices.R;

import java.net.URLEncoder;

public class LoginTaskFragment extends TaskFragment {
    /**
     * Tag under which obtain looks up and adds the single instance.
     */
    public static final String FRAGMENT_TAG = LoginTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Reuses the fragment already added under FRAGMENT_TAG, or creates and adds one with no
     * container view.
     */
    public static LoginTaskFragment obtain(FragmentManager fm) {
        LoginTaskFragment taskFragment = (LoginTaskFragment)fm.findFragmentByTag(FRAGMENT_TAG);
        if (taskFragment == null) {
            taskFragment = new LoginTaskFragment();
            // Retaining the instance keeps this fragment, and the tasks it started, alive across
            // activity recreation.
            taskFragment.setRetainInstance(true);
            fm.beginTransaction().add(taskFragment, FRAGMENT_TAG).commit();
            // Runs the add at once, so an immediate second obtain finds this instance instead of
            // adding a duplicate.
            fm.executePendingTransactions();
        }
        return taskFragment;
    }

    /**
     * Writes the sphere into the cache and the global DsApiSettings singleton, so every later
     * request and buildUrl use it.
     */
    public static void applySphere(DsApiAuthGetSphere sphere) {
        Caches.putSphere(sphere);

        DsApiSettings settings = DsApiSettings.getInstance();
        settings.setSphere(sphere);
        settings.setNetworkName(sphere.hostName);
    }

    /**
     * Looks up a sphere by numeric id; the callback receives the activity and the response.
     */
    public void fetchDirectorById(final long directorId, final Callback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiAuthGetSphere>>() {
            @Override
            protected DsApiResponse<DsApiAuthGetSphere> doInBackground(Void... params) {
                // Runs on a pool thread because the call goes over the network.
                final DsApiResponse<DsApiAuthGetSphere> response = DsApiAuthMethods.getById(directorId);
                DsApiUtilities.logResponse("LoginTaskFragment", "getDirectorGetById(" + directorId + ")", response);
                return response;
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiAuthGetSphere> response) {
                deliverResult(response);
            }

            // Delivery goes through runOrQueue rather than straight to the callback, and
            // getActivity() is read only when the runnable runs.
            protected void deliverResult(final DsApiResponse<DsApiAuthGetSphere> response) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeActivity(getActivity(), response);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Looks up a sphere from a free-text match; the callback receives the activity and the
     * response.
     */
    public void fetchDirectorByMatch(final String match, final Callback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiAuthGetSphere>>() {
            @Override
            protected DsApiResponse<DsApiAuthGetSphere> doInBackground(Void... params) {
                final DsApiResponse<DsApiAuthGetSphere> response = DsApiAuthMethods.match(match);
                // The match is passed through escapeControlChars for the log line only; the
                // request gets it as given.
                DsApiUtilities.logResponse("LoginTaskFragment", "getDirectorMatch(" + Utilities.escapeControlChars(match) + ")", response);
                return response;
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiAuthGetSphere> response) {
                deliverResult(response);
            }

            protected void deliverResult(final DsApiResponse<DsApiAuthGetSphere> response) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeActivity(getActivity(), response);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Looks up a sphere from the domain of an email address.
     */
    public void fetchDirectorByEmailDomain(final String email, final Callback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiAuthGetSphere>>() {
            @Override
            protected DsApiResponse<DsApiAuthGetSphere> doInBackground(Void... params) {
                final DsApiResponse<DsApiAuthGetSphere> response = DsApiAuthMethods.getByEmailDomain(email);
                DsApiUtilities.logResponse("LoginTaskFragment", "getDirectorGetByEmailDomain(" + email + ")", response);
                return response;
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiAuthGetSphere> response) {
                deliverResult(response);
            }

            protected void deliverResult(final DsApiResponse<DsApiAuthGetSphere> response) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other lookups, the callback also receives the email, ahead of
                        // the response.
                        callback.invokeActivity(getActivity(), email, response);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * applySphere runs on the calling thread before the task starts, so the shared settings
     * already hold this sphere when the requests are made.
     */
    void loadCommunityInfo(@NonNull DsApiAuthGetSphere sphere, final Callback callback) {
        applySphere(sphere);
        new AsyncTask<Void, Void, Pair<?, ?>>() {
            @Override
            protected Pair<?, ?> doInBackground(Void... params) {
                // The two requests run one after the other, and both responses are returned even
                // when the first one fails.
                final DsApiResponse<?> communityInfo = DsApiMethods.getCommunityInfo();
                DsApiUtilities.logResponse("LoginTaskFragment", "getCommunityInfo", communityInfo);
                final DsApiResponse<?> privateMobileCommunityInfo = DsApiMethods.getPrivateMobileCommunityInfo();
                DsApiUtilities.logResponse("LoginTaskFragment", "getPrivateMobileCommunityInfo", privateMobileCommunityInfo);
                return new Pair<>(communityInfo, privateMobileCommunityInfo);
            }

            @Override
            protected void onPostExecute(final Pair<?, ?> responses) {
                deliverResult(responses);
            }

            protected void deliverResult(final Pair<?, ?> responses) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        // The callback gets the public community info as its first value and the
                        // private mobile info as its second.
                        callback.invokeActivity(getActivity(), responses.first, responses.second);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the email community screen without a back stack entry; a null or empty email leaves
     * the fragment with no arguments.
     */
    public void showEmailCommunity(String email) {
        LoginEmailCommunityFragment fragment = new LoginEmailCommunityFragment();
        if (!TextUtils.isEmpty(email)) {
            fragment.setArguments(BundleBuilder.fromPairs()
                    .putString("BUNDLE_EMAIL", email)
                    .build());
        }
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, LoginEmailCommunityFragment.FRAGMENT_TAG)
                .commit();
    }

    public void showLoginWeb(String email) {
        try {
            // The base URL comes from DsApiSettings, so it points at whatever sphere applySphere
            // last set.
            String url = DsApiSettings.getInstance().buildUrl() + "/Auth/LogIn?fromMobile=true&activitySource=Android";
            if (Utilities.isValidEmail(email)) {
                url += "&email=" + URLEncoder.encode(email, "UTF-8");
            }

            getHelperActivity().applyToolbarColor();
            LoginWebFragment fragment = new LoginWebFragment();
            fragment.setArguments(BundleBuilder.fromPairs("BUNDLE_URL", url)
                    .putString("BUNDLE_EMAIL", email)
                    .build());
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment, LoginWebFragment.FRAGMENT_TAG);
            // The web screen joins the back stack only when the email community screen is present,
            // so Back returns to it.
            if (getFragmentManager().findFragmentByTag(LoginEmailCommunityFragment.FRAGMENT_TAG) != null) {
                ft.addToBackStack(LoginWebFragment.FRAGMENT_TAG);
            }
            ft.commit();
        } catch (Exception exception) {
            exception.printStackTrace();
            showError(email, R.string.login_user_account_error_default);
        }
    }

    /**
     * ErrorUtils chooses between the server errors and resId for the message; errors may be empty.
     */
    public void showError(String email, int resId, DsApiError... errors) {
        showErrorFragment(BundleBuilder.fromPairs()
                .putString("BUNDLE_EMAIL", email)
                .putString("BUNDLE_ERROR", ErrorUtils.getErrorMessageOrResource(getContext(), resId, errors))
                .build());
    }

    public void showErrorFragment(Bundle args) {
        // Passing null resets the language before the error screen is shown.
        LanguageUtils.updateLanguage(getContext(), null);
        LanguageUtils.refreshLocale(getContext());

        getHelperActivity().applyToolbarColor();
        LoginErrorFragment errorFragment = new LoginErrorFragment();
        errorFragment.setArguments(args);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, errorFragment, LoginErrorFragment.FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Also reached by name through createCallback("onLoginFinished") when onRegisterMobileDevice
     * retries.
     */
    @CallbackKeep
    public void onLoginFinished() {
        // Clearing all caches drops the sphere too, so it is put back from the DsApiHelper
        // settings.
        Caches.clearAll();

        // update toolbar color
        getHelperActivity().applyToolbarColor();

        Caches.putSphere(DsApiHelper.getInstance(getActivity()).getSettings().getSphere());
        LanguageUtils.updateLanguage(getContext(), DsApiCurrentUser.getInstance().getUser());
        // callbacks are resolved by method name
        if (!PushNotificationHelper.registerDevice(
                getActivity(),
                createCallback("onRegisterMobileDevice"))) {
            // When registerDevice returns false, the handler is called directly with null, which
            // takes its failure branch with no error.
            onRegisterMobileDevice(null);
        }
    }

    @CallbackKeep
    private void onRegisterMobileDevice(@Nullable DsApiResponse<DsApiSuccess> response) {
        // A result ends the flow; otherwise performRequest is given the error and onLoginFinished
        // as its callback, so a failed registration can run the login finish again.
        if (DsApiUtilities.hasResult(response)) {
            HelperActivity activity = getHelperActivity();
            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).onCleared();
            }
        } else {
            if (!performRequest(true, null,
                    createCallback("onLoginFinished"),
                    (response != null) ? response.error : null)) {
                // When performRequest returns false, the flow ends the same way as on success.
                HelperActivity activity = getHelperActivity();
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).onCleared();
                }
            }
        }
    }
}
