/*
 * Drives the survey flow through Robolectric screens and the StandIn server, then checks what that
 * server stored. The first test opens broadcast 62's detail screen from a notification and taps
 * its call to action, which must start the questions screen for survey 41. It then answers a
 * choice, a rating slider and a free-text question, and reads the stored answers back through
 * answers(). The second test opens the survey's welcome screen as user 504, waits for the server
 * to mark the broadcast viewed, and starts the questions from there. StandIn.waitUntil polls for
 * state that appears asynchronously, and the After method closes every screen left open.
 */
package com.garlevio.android.voicestorm.survey;

import static com.garlevio.android.voicestorm.notification.NotificationJobsTest.notificationOf;
import static com.garlevio.android.voicestorm.notification.NotificationJobsTest.open;
import static com.garlevio.android.voicestorm.notification.NotificationJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.broadcast.ViewBroadcastDetailActivity;
import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.garlevio.android.voicestorm.notification.NotificationJobsTest;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.server.Store;

/** J28: a survey broadcast's survey, answered question by question and completed. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {

    /**
     * Runs after each test so no activity opened by one test is still open in the next.
     */
    @After
    public void closeScreens() {
        NotificationJobsTest.closeAll();
    }

    /** The member's answers to survey 41 in the store, and whether it was completed. */
    static String answers() {
        // The read holds the store's monitor, as every other read of the store in these tests
        // does, so it cannot see the JSON half-way through a change made under that lock.
        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject survey = store.surveys.get(41L);
            String mine = String.valueOf(StandIn.MEMBER);
            // Gson's getAsJsonObject returns null for a member that is absent, so both "no answers
            // yet" and "no answers from this member" end up as "{}".
            JsonObject given = survey.has("_answers") ? survey.getAsJsonObject("_answers").getAsJsonObject(mine) : null;
            // A member who answered nothing and did not complete yields "{}"; answers plus
            // completion yield the JSON followed by " completed", which is the form the first test
            // compares against.
            return (given == null ? "{}" : given.toString()) + (survey.has("_completed") && survey.getAsJsonObject("_completed").has(mine) ? " completed" : "");
        }
    }

    @Test
    public void surveyOfABroadcastIsAnsweredQuestionByQuestionAndCompleted() {
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // Clearing both caches makes the detail and survey screens load notification and survey
        // data from the server instead of reusing anything an earlier test left behind.
        Caches.clearNotifications();
        Caches.clearSurveys();
        // The returned notification id travels in the intent extras, together with broadcast 62,
        // so the detail screen can tie the broadcast to this member's notification.
        long id = notificationOf(StandIn.MEMBER, 62);
        StandIn.startApp();
        Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), ViewBroadcastDetailActivity.class)
                .putExtras(BundleBuilder.fromPairs()
                        .putLong("com.garlevio.android.voicestorm.NotificationId", id)
                        .putLong("com.garlevio.android.voicestorm.BroadcastId", 62).build()));
        final View cta = detail.findViewById(R.id.broadcast_cta);
        // The call-to-action button shows only once the broadcast has loaded, so clicking it
        // before then would do nothing.
        StandIn.waitUntil("the survey's button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cta.isShown();
            }
        });
        cta.performClick();
        Intent questions = started(SurveyQuestionsActivity.class);
        // A -1 here means the survey id extra was missing from the started intent.
        assertEquals(41, questions.getLongExtra("com.garlevio.android.voicestorm.SurveyId", -1));

        final SurveyQuestionsActivity screen = open(questions);
        final View root = screen.getWindow().getDecorView();
        StandIn.waitUntil("the questions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = Views.find(root, ViewPager.class, null);
                // The pager is not ready until it has an adapter, and the wait also needs the
                // first RecyclerView under the root to hold four rows, the first question's
                // choices, so that the row clicked below exists.
                return pager != null && pager.getAdapter() != null && Views.find(root, RecyclerView.class, null).getChildCount() == 4;
            }
        });
        final ViewPager pager = Views.find(root, ViewPager.class, null);
        Button next = root.findViewById(R.id.survey_button_next);

        // Next does nothing while the required choice is missing.
        next.performClick();
        assertEquals(0, pager.getCurrentItem());
        // Selecting the second row satisfies the required choice, and the stored answer below
        // expects its option to read "This app".
        Views.find(root, RecyclerView.class, null).getChildAt(1).performClick();
        next.performClick();
        assertEquals(1, pager.getCurrentItem());

        SeekBar rating = Views.find(pager.getChildAt(1), SeekBar.class, null);
        long now = SystemClock.uptimeMillis();
        // This is three quarters of the way along the track between the paddings. For example, a
        // width of 200 with 10 padding on each side gives 10 + 180 × 3 / 4 = 145. The 4f keeps the
        // division in floating point, and the assertion below expects the rating to be stored as
        // "4".
        float x = rating.getPaddingLeft() + (rating.getWidth() - rating.getPaddingLeft() - rating.getPaddingRight()) * 3 / 4f;
        // A down event and an up event at the same point, 10 ms apart, make a tap on the SeekBar.
        // The y coordinate sits at half its height.
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, rating.getHeight() / 2f, 0));
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, rating.getHeight() / 2f, 0));
        next.performClick();
        assertEquals(2, pager.getCurrentItem());

        Views.find(pager.getChildAt(2), EditText.class, null).setText("More plants, please");
        // Next on the last page submits the survey, so the test waits for the screen to finish
        // rather than checking the pager index.
        next.performClick();
        StandIn.waitUntil("the survey to be completed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The answers are keyed by question id, and each holds a list of chosen options. The typed
        // text comes back as a free-form option.
        assertEquals("{\"4101\":[{\"questionId\":4101,\"optionId\":41012,\"text\":\"This app\",\"isFreeForm\":false,\"displayOrder\":0}],"
                + "\"4102\":[{\"questionId\":4102,\"optionId\":41024,\"text\":\"4\",\"isFreeForm\":false,\"displayOrder\":0}],"
                + "\"4103\":[{\"questionId\":4103,\"optionId\":41031,\"text\":\"More plants, please\",\"isFreeForm\":true,\"displayOrder\":0}]} completed",
                answers());
    }

    @Test
    public void welcomeShowsTheSurveyAcknowledgesItsBroadcastAndStartsItsQuestions() {
        // Signing in as this user makes the notification below, created for 504, belong to the
        // signed-in member.
        StandIn.signIn("sam@acme.example", "sales123");
        Caches.clearSurveys();
        StandIn.startApp();
        long id = notificationOf(504, 62);
        // The notification fetched from the API is put in the cache because buildSurveyBundle
        // reads it back from Caches.getNotification.
        Caches.putNotification(DsApiMethods.getUserNotification(id, null).result);
        Activity welcome = open(ActivityHelper.createActivityIntent(RuntimeEnvironment.getApplication(), ActivityHelper.ActivityType.SurveyWelcome,
                NotificationFragment.buildSurveyBundle(Caches.getNotification(id)), 0));
        final View root = welcome.getWindow().getDecorView();
        StandIn.waitUntil("the survey's welcome", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Views.find(root, TextView.class, "Workplace pulse") != null;
            }
        });
        // Opening the welcome screen must lead the server to record a "viewed" entry for recipient
        // 504 on broadcast 62.
        StandIn.waitUntil("the broadcast to be acknowledged", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Store store = StandIn.server().store();
                synchronized (store) {
                    return store.broadcasts.get(62L).getAsJsonObject("_recipients").getAsJsonObject("504").has("viewed");
                }
            }
        });
        // The start button is looked up by its localized label, so it is found whatever language
        // the resources give.
        Views.find(root, Button.class, welcome.getString(R.string.broadcast_cta_start_survey)).performClick();
        Intent questions = started(SurveyQuestionsActivity.class);
        assertEquals(41, questions.getLongExtra("com.garlevio.android.voicestorm.SurveyId", -1));
    }
}
