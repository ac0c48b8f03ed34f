/*
 * Shows one article broadcast notification, building it from cached data and fetching whatever the
 * cache lacks. refreshContent is the hub. It needs the user notification, then the broadcast, then
 * any attached survey. Each fetch caches its result and calls refreshContent again until all are
 * present; then the view is bound, the notification is acknowledged and the loading state is
 * cleared. Results arrive through direct callbacks or through onResponse, keyed by request id, and
 * failures go to performRequest with a named retry method. The fragment observes the notification
 * cache from view creation until onDestroyView, and its CTA opens either a survey screen or a
 * confirm dialog.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.customviews.BroadcastDetailView;
import com.garlevio.android.voicestorm.customviews.DocumentsView;
import com.garlevio.android.voicestorm.databinding.FragmentViewBroadcastDetailBinding;
import com.garlevio.android.voicestorm.notification.Notification;
import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.survey.SurveyTaskFragment;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.sage.voices.R;

import java.util.List;

public class ViewBroadcastDetailFragment extends ProgressFragment implements Caches.NotificationObserver, GenericDialogFragment.DialogCallback, BroadcastDetailView.EventListener, DocumentsView.EventListener {
    public static final String TAG = ViewBroadcastDetailFragment.class.getName();

    FragmentViewBroadcastDetailBinding binding;
    /**
     * Looked up inside the binding. It receives the body prefix, the bound notification, listeners
     * and the CTA enabled state.
     */
    BroadcastDetailView broadcastDetailView;

    /**
     * Both ids are read from the arguments in onCreateView. newInstance checks only the
     * notification id, so a missing broadcast id reads as 0 through getLong's default.
     */
    Long notificationId;
    Long broadcastId;
    /**
     * Created on the first complete refresh and reused after that, so later refreshes only swap in
     * new data. It is handed to Notification.recycle in onDestroyView.
     */
    Notification.ArticleBroadcastNotification articleNotification;

    /**
     * Rejects a bundle without the notification id up front, because every cache lookup and fetch
     * here is keyed on it.
     */
    public static ViewBroadcastDetailFragment newInstance(Bundle args) {
        if (!args.containsKey("com.garlevio.android.voicestorm.NotificationId")) {
            throw new IllegalArgumentException(ViewBroadcastDetailFragment.class.getName() + " needs notification id");
        }

        ViewBroadcastDetailFragment fragment = new ViewBroadcastDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Main view returned by the super implementation
        View mainView = super.onCreateView(inflater, container, savedInstanceState);

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_view_broadcast_detail, container, false);
        broadcastDetailView = (BroadcastDetailView) binding.broadcastDetailView.findViewById(R.id.broadcast_detail_view);

        // setContentView takes the root view of the detail screen
        setContentView(binding.getRoot());
        // Stays in the loading state until refreshContent has all its data and calls
        // updateState(null, false).
        updateState(getString(R.string.progress_bar_loading), true);

        // Read the notification and broadcast ids
        notificationId = getArguments().getLong("com.garlevio.android.voicestorm.NotificationId");
        broadcastId = getArguments().getLong("com.garlevio.android.voicestorm.BroadcastId");

        refreshContent();
        // Undone in onDestroyView. onNotificationChanged filters the events down to this
        // notification id.
        Caches.registerNotificationObserver(this);

        return mainView;
    }

    @CallbackKeep
    private void fetchUserNotification() {
        // The outcome is routed to onResponse under this same request id. The method is also the
        // retry target named in createCallback("fetchUserNotification").
        NotificationTaskFragment.fetchUserNotification(getContext(), notificationId, 354891);
    }

    @CallbackKeep
    private void fetchBroadcastInfo() {
        // The request runs as a background job. notifyResult posts the response through
        // mainHandler, so onManagerBroadcasts runs from that handler rather than on the job
        // thread.
        VoiceStormApp.fromActivity(getActivity()).getJobManager()
                .addJobInBackground(new DsApiNetworkJob<DsApiBroadcastInfo>(getContext()) {
                    @Override
                    public DsApiResponse<DsApiBroadcastInfo> executeRequest() {
                        super.executeRequest();
                        return DsApiMethods.getBroadcast(broadcastId);
                    }

                    @Override
                    protected void notifyResult(boolean cancelled) {
                        super.notifyResult(cancelled);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onManagerBroadcasts(getResponse());
                            }
                        });
                    }
                });
    }

    @CallbackKeep
    private void onManagerBroadcasts(DsApiResponse<DsApiBroadcastInfo> response) {
        // On success the broadcast is cached and refreshContent runs again, now finding it. On
        // failure, performRequest gets fetchBroadcastInfo as its retry, and when it returns false
        // the default broadcast error replaces the loading view.
        if (DsApiUtilities.hasResult(response)) {
            // add broadcast to cache
            Caches.addBroadcast(response.result);
            refreshContent();
        } else {
            if (!performRequest(false,
                    null,
                    createCallback("fetchBroadcastInfo"),
                    response.error)) {
                updateState(getResources().getString(R.string.broadcast_error_default), false);
            }
        }
    }

    public void refreshContent() {
        // Async callbacks can arrive after the fragment is detached, when getActivity() is null
        // and the activity cast and resource calls below would fail.
        if (getActivity() == null) {
            return;
        }

        // Look up the cached data
        DsApiUserNotification userNotification = Caches.getNotification(notificationId);
        DsApiBroadcastInfo broadcast = Caches.getBroadcast(broadcastId);
        // Order matters: the notification is fetched before the broadcast, and each fetch's
        // callback re-enters here. So one missing item is fetched per pass, and binding happens
        // only once both are cached.
        if (userNotification == null) {
            fetchUserNotification();
        } else if (broadcast == null) {
            fetchBroadcastInfo();
        } else {
            if (articleNotification == null) {
                // The cast assumes Notification.create returns an ArticleBroadcastNotification for
                // this user notification.
                articleNotification = (Notification.ArticleBroadcastNotification) Notification.create(getContext(), userNotification);
            } else {
                // Update the notification with new data
                articleNotification.setUserNotification(userNotification);
            }
            articleNotification.setBroadcastInfo(broadcast);

            //check if survey exists
            if (articleNotification instanceof Notification.ArticleBroadcastSurveyNotification) {
                Notification.ArticleBroadcastSurveyNotification articleBroadcastSurveyNotification = (Notification.ArticleBroadcastSurveyNotification) articleNotification;
                // The survey id comes from the attached broadcast. retrieveSurvey fetches only
                // positive ids, and its callback re-enters this method once the survey is cached.
                long surveyId = articleBroadcastSurveyNotification.getBroadcast().survey.surveyId;
                DsApiSurveyWithAnswers surveyWithAnswers = Caches.getSurvey(surveyId);
                if (surveyWithAnswers == null) {
                    retrieveSurvey(surveyId);
                    // We're async with fetching the survey.  Once returned, coming back to refresh content
                    return;
                } else {
                    // store the survey status on the notification
                    articleBroadcastSurveyNotification.setStatus(surveyWithAnswers.getStatus());
                    // Set before bind is called further down, along with the survey status stored
                    // just above.
                    broadcastDetailView.bodyPrefix = Utilities.convertHtmlBreaks(surveyWithAnswers.description);
                }
            }

            // While an urgent confirmation is pending, back navigation is disabled
            boolean upEnabled = !articleNotification.isReadConfirmationPending() || articleNotification.getPriority() != DsApiEnums.UserNotificationPriorityEnum.Urgent;
            ((ViewBroadcastDetailActivity) getActivity()).setHomeUpEnabled(upEnabled);

            // Bind the base view
            int cardContentWidth = getHelperActivity().estimateViewWidth(broadcastDetailView, binding.getRoot());
            // The cached image is chosen for the width estimated for the detail view inside the
            // root.
            broadcastDetailView.bind(articleNotification, DsApiUtilities.getCachedImageForWidth(articleNotification.getImages(),
                    cardContentWidth));
            broadcastDetailView.setDocumentEventListener(this);
            broadcastDetailView.setEventListener(this);

            // Runs on every complete refresh. markNotificationAsRead itself skips notifications
            // that are already grouped-read.
            markNotificationAsRead();

            // A null message ends the loading state, and swipe-to-refresh is switched off for this
            // screen.
            updateState(null, false);
            swipeLayout.setEnabled(false);
        }
    }

    @CallbackKeep
    private void retrieveSurvey(long surveyId) {
        // Ids of 0 or below are not fetched.
        if (0 < surveyId) {
            // The result comes back through onSurvey by name, via createCallback.
            SurveyTaskFragment.findOrCreate(getFragmentManager()).fetchSurveys(surveyId, createCallback("onSurvey"));
        }
    }

    @CallbackKeep
    private void onSurvey(DsApiResponse<DsApiSurveyWithAnswers> response) {
        // The survey is cached first, so the next refreshContent pass finds it and goes on to
        // bind.
        if (DsApiUtilities.hasResult(response)) {
            Caches.putSurvey(response.result);
            refreshContent();
        } else {
            // refreshContent is passed as the retry callback; it fetches the survey again.
            performRequest(true, null, createCallback("refreshContent"), response.error);
        }
    }

    @Override
    public void onResponse(DsApiResponse response, int requestId) {
        // The request ids match those passed in fetchUserNotification, markNotificationAsRead and
        // onDialogButtonPressed. Any other id is ignored.
        switch (requestId) {
            case 354891: // User notification retrieved
                // A false return from performRequest shows an error message built from the
                // response error, falling back to the default broadcast error.
                if (!performRequest(false, null, createCallback("fetchUserNotification"), response.error)) {
                    updateState(ErrorUtils.getErrorMessageWithDefault(getContext(),
                            getString(R.string.broadcast_error_default), new DsApiError[]{response.error}), false);
                }

                break;
            case 235456: // Notification acknowledged
                // The retry reruns the acknowledge through markNotificationAsRead.
                performRequest(true, null, createCallback("markNotificationAsRead"), response.error);
                break;
            case 531538: // Notification confirmed
                // Re-enables the CTA that onDialogButtonPressed disabled before sending this
                // request, whatever the outcome. No retry callback is given.
                broadcastDetailView.setCtaEnabled(true);
                performRequest(true, null, null, new DsApiError[]{response.error});
                break;
            default:
                break;
        }
    }

    @CallbackKeep
    private void markNotificationAsRead() {
        // Dereferences articleNotification, so it may only be called after refreshContent has
        // built it.
        if (!articleNotification.isGroupedRead()) {
            NotificationTaskFragment.postNotificationAcknowledge(getContext(), articleNotification.getUserNotification(), DsApiEnums.NotificationActionSource.Default, 235456);
        }
    }

    @Override
    public void onNotificationsLoaded(List<DsApiUserNotification> userNotifications, DsApiCursors cursors, int requestId) {

    }

    @Override
    public void onNotificationChanged(DsApiUserNotification userNotification,
                                      int notificationEvent,
                                      Bundle bundle) {

        // Events for other notifications are ignored. The key is compared with equals against the
        // boxed notificationId.
        if (Caches.getNotificationKey(userNotification).equals(notificationId)) {
            switch (notificationEvent) {
                // Event 0 dismisses by the broadcast id, reattaches the context to the existing
                // wrapper, updates its user notification and refreshes.
                case 0:
                    NotificationTaskFragment.dismissNotification(getContext(), userNotification.broadcast.broadcastId);
                    articleNotification.attachContext(getContext());
                    articleNotification.setUserNotification(userNotification);
                    refreshContent();
                    break;
                // Events 1, 4 and 5 leave the screen unchanged.
                case 1:
                case 4:
                case 5:
                    break;
                default:
                    // Any other event refreshes the screen, or shows the default error when no
                    // notification came with it.
                    if (userNotification == null) {
                        updateState(getString(R.string.broadcast_error_default), false);
                    } else {
                        refreshContent();
                    }
            }
        }
    }

    @Override
    public void onSummaryChanged(Caches.UserNotificationsSummary summary, int status) {

    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops observer callbacks from reaching articleNotification after it
        // has been handed to Notification.recycle.
        Caches.unregisterNotificationObserver(this);
        Notification.recycle(articleNotification);
        super.onDestroyView();
    }

    @Override
    public void onCtaClicked(View v) {
        // The view tag decides the action. A survey notification opens the survey screen with
        // request code 107, handled in onActivityResult. An article notification whose button
        // shows the acknowledge label opens a confirm dialog instead.
        if (v.getTag() instanceof Notification.ArticleBroadcastSurveyNotification) {
            Intent intent = ActivityHelper.createActivityIntent(getContext(),
                    ActivityHelper.ActivityType.SurveyQuestion,
                    NotificationFragment.buildSurveyBundle(articleNotification.getUserNotification()),
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 107);
        } else if (v.getTag() instanceof Notification.ArticleBroadcastNotification &&
                getString(R.string.notification_broadcast_cta_acknowledge).equals(((Button) v).getText())) {
            GenericDialogFragment dialogFragment = GenericDialogFragment.newInstance(
                    getString(R.string.broadcast_dialog_confirm_title_ack),
                    getString(R.string.broadcast_dialog_confirm_message_ack),
                    null);
            dialogFragment.setPositiveButtonText(getString(R.string.broadcast_dialog_confirm_positive_button_text));
            dialogFragment.setNegativeButtonText(getString(R.string.cancel));
            // Button presses come back to this fragment in onDialogButtonPressed.
            dialogFragment.setDialogCallback(this, this);
            dialogFragment.show(getFragmentManager(), GenericDialogFragment.FRAGMENT_TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful return from the survey screen started in onCtaClicked. args is
        // the cached survey for this broadcast.
        if (requestCode == 107 && resultCode == Activity.RESULT_OK) {
            final DsApiSurveyWithAnswers args = Caches.getSurvey(
                    articleNotification.getUserNotification().broadcast.survey.surveyId);

            // Both the plural form and the format value come from pointsAwarded, so 1 point
            // selects the singular text.
            final String message = getResources().getQuantityString(R.plurals.survey_points_earned_format, args.settings.pointsAwarded, args.settings.pointsAwarded);
            // The thank-you snackbar leads to a points snackbar when DISMISS is tapped or when it
            // times out. Other dismissals show nothing more, and zero points never shows it.
            Snackbar.make(getView(), R.string.survey_thank_you, Snackbar.LENGTH_LONG)
                    .setAction("DISMISS",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (args.settings.pointsAwarded != 0) {
                                        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            })
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            if (event == DISMISS_EVENT_TIMEOUT) {
                                if (args.settings.pointsAwarded != 0) {
                                    Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onTitleClicked() {

    }

    @Override
    public void onAttachmentClicked(View v) {
        // Survey notifications do nothing here. Post notifications open the full post, passing the
        // reason and activity id from the fragment args. They also set the Notifications screen
        // under the same key the detail activity reads for up navigation.
        if (v.getTag() instanceof Notification.ArticleBroadcastNotification) {
            Notification.ArticleBroadcastNotification articleNotification = (Notification.ArticleBroadcastNotification) v.getTag();
            if (articleNotification instanceof Notification.ArticleBroadcastSurveyNotification) {
                // no-op
            } else if (articleNotification instanceof Notification.ArticleBroadcastPostNotification) {
                ActivityHelper.launchActivityWithBundle(getContext(), ActivityHelper.ActivityType.ViewPostFull,
                        BundleBuilder.fromPairs()
                                .putString("com.garlevio.android.voicestorm.PostId", articleNotification.getBroadcast().post.postId)
                                .putString("com.garlevio.android.voicestorm.Reason", getArgs().getString("com.garlevio.android.voicestorm.Reason"))
                                .putLong("com.garlevio.android.voicestorm.ActivityId", getArgs().getLong("com.garlevio.android.voicestorm.ActivityId"))
                                .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.Notifications.toString())
                                .build()
                );
            }
        }
    }

    @Override
    public void onDocumentSelected(DsApiDocumentInfo docInfo) {
        // The download is delegated to the PostTaskFragment found in, or added to, this fragment
        // manager.
        PostTaskFragment.findOrCreate(getFragmentManager()).downloadDocument(docInfo);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDialogButtonPressed(Bundle args) {
        // Only the positive button sends the read confirmation, with request id 531538, and
        // disables the CTA until onResponse re-enables it. Every button press then dismisses the
        // dialog found by its tag.
        switch (args.getInt(GenericDialogFragment.BUTTON_WHICH_KEY)) {
            case DialogInterface.BUTTON_POSITIVE:
                // Trigger the API
                NotificationTaskFragment.markNotificationsRead(getContext(), articleNotification.getUserNotification(), 531538);

                // Disable the button to prevent re-click
                broadcastDetailView.setCtaEnabled(false);
        }

        GenericDialogFragment dialogFragment = (GenericDialogFragment) getFragmentManager().findFragmentByTag(GenericDialogFragment.FRAGMENT_TAG);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }
}
