package com.garlevio.android.voicestorm.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentSurveyWelcomeBinding;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.sage.voices.R;

import java.text.SimpleDateFormat;

public class SurveyWelcomeFragment extends HelperFragment {

	public static final String FRAGMENT_TAG = SurveyWelcomeFragment.class.getSimpleName() + ".FRAGMENT_TAG";

	private FragmentSurveyWelcomeBinding binding;

	private long surveyId;
	private DsApiUserNotification notification;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing id defaults to 0, which makes onCreateView return no view.
		surveyId = getArgs().getLong("com.garlevio.android.voicestorm.SurveyId", 0);
		// getLong returns 0 when the extra is absent; notification may be null and is checked
		// before each use.
		notification = Caches.getNotification(getArgs().getLong("com.garlevio.android.voicestorm.NotificationId"));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// No view is built for a non-positive id, and binding stays null.
		if (surveyId <= 0) {
			return null;
		}

		binding = FragmentSurveyWelcomeBinding.inflate(inflater, container, false);
		binding.primaryButton.setTextColor(VoiceStormApp.getPrimaryColor());
		binding.secondaryButton.setTextColor(VoiceStormApp.getPrimaryColor());
		binding.setFragment(this);

		// If we do not have any survey data or the information is stale, fill it from the API.
		// Otherwise, fill in the survey view with the existing data.
		if (Caches.isSurveyStale(surveyId)) {
			retrieveSurvey();
		} else {
			bindSurveyData();
		}

		return binding.getRoot();
	}

	/**
	 * This method and onSurvey are named by string in createCallback, so renaming either means
	 * changing those strings too.
	 */
	@CallbackKeep
	private void retrieveSurvey() {
		// The guard matters because this also runs as the callback passed to performRequest.
		if (0 < surveyId) {
			SurveyTaskFragment.findOrCreate(getFragmentManager()).fetchSurveys(surveyId, createCallback("onSurvey"));
		}
	}

	@CallbackKeep
	private void onSurvey(DsApiResponse<DsApiSurveyWithAnswers> response) {
		if (DsApiUtilities.hasResult(response)) {
			Caches.putSurvey(response.result);

			bindSurveyData();
		} else {
			// On failure the error goes to performRequest with retrieveSurvey as its callback, so
			// invoking that callback fetches the survey again.
			performRequest(true, null, createCallback("retrieveSurvey"), response.error);
		}
	}

	private void bindSurveyData() {
		// survey may be null here; the binding then receives null and only the acknowledgement
		// below still runs.
		DsApiSurveyWithAnswers survey = Caches.getSurvey(surveyId);
		binding.setSurvey(survey);

		// If the survey exists, set additional information on the survey welcome screen
		if (survey != null) {
			// Set the "Closing" text if there is a survey end date
			if (survey.settings.surveyEndDate != null) {
				// Formats with the default locale and time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
				String dateString = String.format(
						getResources().getString(R.string.survey_end_date_message),
						sdf.format(survey.settings.surveyEndDate));
				binding.endDateText.setText(dateString);
			}

			// Set the "Issued" text if there is a user notification creation date
			if (notification != null && notification.groupedCreatedDate != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
				String createdDate = sdf.format(notification.groupedCreatedDate);
				binding.creationDateText.setText(createdDate);
			}

			// Set the "Completed at" text if the user completed the survey
			if (survey.userCompleteDate != null) {
				// Format example: "11:10 AM, Oct 6"
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, MMM dd");
				String completionDate = String.format("Survey completed at %s", sdf.format(survey.userCompleteDate));
				binding.completeDateText.setText(completionDate);
				binding.completeDateText.setVisibility(View.VISIBLE);
			} else {
				binding.completeDateText.setVisibility(View.GONE);
			}
		}

		// Runs on every bind, cached or fetched, even when the survey is null;
		// notification.broadcast must be non-null.
		if (notification != null) {
			NotificationTaskFragment.acknowledgeNotification(getContext(), notification.broadcast.broadcastId);
		}
	}

	public void onStartSurveyClicked() {
		launchSurveyQuestions();
	}

	public void onEditAnswersClicked() {
		launchSurveyQuestions();
	}

	/**
	 * Forwards this fragment's arguments, starting at question 0 and carrying the hosting
	 * activity's VerifyCode extra, so the questions screen can reopen the same screen when going
	 * up.
	 */
	private void launchSurveyQuestions() {
		Bundle args = BundleBuilder.wrap(getArguments())
				.putLong("com.garlevio.android.voicestorm.SurveyId", surveyId)
				.putInt("com.garlevio.android.voicestorm.SurveyQuestionId", 0)
				.putString("com.garlevio.android.voicestorm.VerifyCode", getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode"))
				.build();

		Intent intent = ActivityHelper.createActivityIntent(
				getContext(),
				ActivityHelper.ActivityType.SurveyQuestion,
				args,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 107 must match the check in onActivityResult.
		startActivityForResult(intent, 107);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If a survey has just been completed, display a thank you message and any points earned.
		if (requestCode == 107 && resultCode == Activity.RESULT_OK) {
			// Assumes the survey is still cached; a null survey would throw on the next line.
			final DsApiSurveyWithAnswers survey = Caches.getSurvey(surveyId);
			// pointsAwarded picks the plural form and fills it in: with 5 points, the "other" form
			// is formatted with 5.
			final String pointsMessage = getResources().getQuantityString(R.plurals.survey_points_earned_format, survey.settings.pointsAwarded, survey.settings.pointsAwarded);

			// Show the thank you bubble with a dismiss option
			Snackbar.make(getView(), R.string.survey_thank_you, Snackbar.LENGTH_LONG)
					.setAction("DISMISS", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Show the points message when the user clicks the dismiss action
							// NOTE: We don't have to call .dismiss() on the current snackbar. Clicking the
							// action dismisses the snackbar and performs the animation.
							if (survey.settings.pointsAwarded != 0) {
								Snackbar.make(getView(), pointsMessage, Snackbar.LENGTH_LONG).show();
							}
						}
					})
					.addCallback(new Snackbar.Callback() {
						@Override
						public void onDismissed(Snackbar snackbar, int event) {
							super.onDismissed(snackbar, event);
							// Show the points message on timeout
							if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
								if (survey.settings.pointsAwarded != 0) {
									Snackbar.make(getView(), pointsMessage, Snackbar.LENGTH_LONG).show();
								}
							}
						}
					})
					.show();
		}
	}
}
