/*
 * Runs the survey network calls (fetching a survey, submitting one question's answers, and marking
 * a survey complete) off the main thread and hands each response to a caller-supplied callback.
 * The fragment has no view and is kept across configuration changes; findOrCreate looks it up by
 * tag so callers share one instance. Each operation starts its own AsyncTask on the thread pool
 * and does the blocking API call and logging in doInBackground. Then, on the main thread, it
 * passes the response through runOrQueue to the callback along with the fragment's current
 * activity.
 */
package com.garlevio.android.voicestorm.survey;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiAnswers;
import com.garlevio.dsapi.v1.type.DsApiSubmittedAnswer;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;

import java.util.List;

public class SurveyTaskFragment extends TaskFragment {

    public static final String FRAGMENT_TAG = SurveyTaskFragment.class.getName() + ".FRAGMENT_TAG";

    public static SurveyTaskFragment findOrCreate(FragmentManager fm) {
        SurveyTaskFragment fragment = (SurveyTaskFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        // Only the first call creates and adds the fragment; retaining the instance lets running
        // tasks outlive an activity recreation and deliver to the new activity.
        if (fragment == null) {
            fragment = new SurveyTaskFragment();
            fragment.setRetainInstance(true);
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
        }
        return fragment;
    }

    public void fetchSurveys(final long surveyId, final Callback callback) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel instead of on AsyncTask's default serial
        // executor, so operations started together may finish in any order.
        new AsyncTask<Void, Void, DsApiResponse<DsApiSurveyWithAnswers>>() {

            @Override
            protected DsApiResponse<DsApiSurveyWithAnswers> doInBackground(Void... args) {
                DsApiResponse<DsApiSurveyWithAnswers> postsResponse = DsApiMethods.getSurvey(surveyId, true, null);
                DsApiUtilities.logResponse("SurveyTaskFragment", "getSurveys", postsResponse);
                return postsResponse;
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiSurveyWithAnswers> response) {
                deliverSurveys(response);
            }

            protected void deliverSurveys(final DsApiResponse<DsApiSurveyWithAnswers> response) {
                // With a null callback the request still runs and its result is dropped.
                if (callback != null) {
                    runOrQueue(new Runnable() {
                        @Override
                        public void run() {
                            // getActivity is read when the runnable runs, not when the task
                            // started, so the response goes to whichever activity is attached at
                            // that point.
                            callback.invokeActivity(getActivity(), response);
                        }
                    });
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void submitAnswers(final long surveyId, final long questionId, final List<DsApiSubmittedAnswer> answers, final Callback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiAnswers>>() {

            @Override
            protected DsApiResponse<DsApiAnswers> doInBackground(Void... args) {
                DsApiResponse<DsApiAnswers> response = postSurveyAnswers(surveyId, questionId, answers);
                return response;
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiAnswers> response) {
                deliverAnswers(response);
            }

            protected void deliverAnswers(final DsApiResponse<DsApiAnswers> response) {
                if (callback != null) {
                    runOrQueue(new Runnable() {
                        @Override
                        public void run() {
                            callback.invokeActivity(getActivity(), response);
                        }
                    });
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the answers, then logs the response together with the survey, the question, and each
     * answer's index, option id and quoted free-form text. For example, survey 12, question 3 and
     * one answer with option 44 and text hi log postSurveysAnswers: survey: 12, question: 3,
     * answer: 0: 44:"hi". An empty list logs only the survey and question.
     */
    private static DsApiResponse<DsApiAnswers> postSurveyAnswers(final long surveyId, final long questionId, final List<DsApiSubmittedAnswer> answerList) {
        DsApiResponse<DsApiAnswers> response = DsApiMethods.submitSurveyAnswers(surveyId, questionId, answerList, null);
        StringBuilder sb = new StringBuilder();
        sb.append("postSurveysAnswers: ")
                .append("survey: ").append(surveyId).append(", question: ").append(questionId);
        for (int ii = 0; ii < answerList.size(); ++ii) {
            DsApiSubmittedAnswer answer = answerList.get(ii);
            sb.append(", answer: ").append(ii).append(": ").append(answer.optionId).append(":")
                    .append("\"").append(Utilities.escapeControlChars(answer.freeFormText)).append("\"");
        }
        DsApiUtilities.logResponse("SurveyTaskFragment", sb.toString(), response);
        return response;
    }

    public void completeSurvey(final long surveyId, final Callback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>() {

            @Override
            protected DsApiResponse<DsApiSuccess> doInBackground(Void... args) {
                DsApiResponse<DsApiSuccess> response = postSurveyComplete(surveyId);
                return response;
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiSuccess> response) {
                deliverCompletion(response);
            }

            protected void deliverCompletion(final DsApiResponse<DsApiSuccess> response) {
                if (callback != null) {
                    runOrQueue(new Runnable() {
                        @Override
                        public void run() {
                            callback.invokeActivity(getActivity(), response);
                        }
                    });
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The response is returned as received after logging; the callback decides how to treat
     * success or error.
     */
    private static DsApiResponse<DsApiSuccess> postSurveyComplete(long surveyId) {
        DsApiResponse<DsApiSuccess> response = DsApiMethods.completeSurvey(surveyId, null);
        DsApiUtilities.logResponse("SurveyTaskFragment", "postSurveysComplete", response);
        return response;
    }

}
