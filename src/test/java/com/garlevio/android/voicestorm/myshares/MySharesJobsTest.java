/*
 * Checks the two tabs of the my-shares screen, shares and scheduled shares, using shares made
 * beforehand through the API helper share() rather than the UI. The first test opens one share's
 * detail and shares it again, counting the server's shares of that post before and after. The
 * second schedules two posts, moves one to another day through the row's edit dialog, deletes the
 * other from its detail, and then checks the server's scheduled map. The list helpers find the
 * RecyclerView of the selected ViewPager tab and a row by its text; sharesOf and nextDate read the
 * server store under its lock.
 */
package com.garlevio.android.voicestorm.myshares;

import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.next;
import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.chooseOption;
import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.dialog;
import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.openFromDrawer;
import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.scheduleInDays;
import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.signInAndStart;
import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.tap;
import static com.garlevio.android.voicestorm.sharepost.ShareJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.activity.ScheduledOptionsDialogFragment;
import com.garlevio.android.voicestorm.sharepost.SharePostActivity;
import com.garlevio.android.voicestorm.sharepost.ShareJobsTest;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import standin.server.Store;

/** J18: my shares and my scheduled shares. */
@RunWith(RobolectricTestRunner.class)
public class MySharesJobsTest {
    /**
     * Sent as the only entry of the list argument of every share() call.
     */
    static final long LINKEDIN_OF_MANAGER = 9003;

    @Test
    public void listsMySharesAndSharesOneAgain() {
        Intent home = signInAndStart(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        share("p1001", DsApiEnums.ScheduleTypeEnum.Now, null, "Lyon, here we come");
        share("p1003", DsApiEnums.ScheduleTypeEnum.Now, null, "Worth a read");
        MySharesActivity shares = StandIn.launch(openFromDrawer(home, R.string.profile_community_drawer_item_my_shares));

        RecyclerView list = waitForRows(shares, "Acme opens its new Lyon office");
        assertNotNull(withText(list, "Industry outlook 2024: five trends to watch"));
        tap(list, "Acme opens its new Lyon office");
        ShareDetailActivity detail = StandIn.launch(next(shares));
        StandIn.waitUntil("the share's text", () -> withText(detail.findViewById(R.id.container), "Lyon, here we come") != null);

        // share again, from the detail's share button
        int before = sharesOf(StandIn.MANAGER, "p1001");
        detail.findViewById(R.id.post_share_fab).performClick();
        SharePostActivity again = StandIn.launch(next(detail));
        ShareJobsTest.waitForShareView(again).findViewById(R.id.share_button).performClick();
        chooseOption(again, R.string.schedule_share_now);
        // The share screen finishing marks the end of the share, after which the server count is
        // read.
        StandIn.waitUntil("the share to finish", again::isFinishing);
        assertEquals(before + 1, sharesOf(StandIn.MANAGER, "p1001"));
    }

    @Test
    public void scheduledSharesAreListedAndOneIsMovedAndAnotherDeleted() {
        Intent home = signInAndStart(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        // the first is set for a day in January at this time of day, when the manager's zone (Europe/Paris) is on standard time
        Calendar january = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        // Sets the 15th of January of next year and keeps the current time of day, so the date is
        // in the future on whatever day the test runs.
        january.set(january.get(Calendar.YEAR) + 1, Calendar.JANUARY, 15);
        long moved = share("p1002", DsApiEnums.ScheduleTypeEnum.Manual, Collections.singletonList(january.getTime()), "Orbit team").id;
        long deleted = share("p1003", DsApiEnums.ScheduleTypeEnum.Manual, inDays(3), "Trends").id;
        MySharesActivity shares = StandIn.launch(openFromDrawer(home, R.string.profile_community_drawer_item_scheduled_shares));

        // move the first to another day with the row's edit button
        RecyclerView list = waitForRows(shares, "Meet the team behind our new product");
        View row = rowOf(list, "Meet the team behind our new product");
        row.findViewById(R.id.scheduled_edit).performClick();
        AlertDialog options = dialog(shares, ScheduledOptionsDialogFragment.FRAGMENT_TAG);
        // The trailing space is part of the text the dialog shows.
        assertEquals("CET (Europe/Paris) ", ((TextView) options.findViewById(R.id.scheduled_options_timezone)).getText().toString());
        Calendar day = scheduleInDays(shares, options, 6);
        // The server's next date must lie within 120000 ms, two minutes, of the day that
        // scheduleInDays chose.
        StandIn.waitUntil("the share to move", () -> Math.abs(nextDate(moved) - day.getTimeInMillis()) < 120000);

        // delete the second from its detail screen
        tap(list, "Industry outlook 2024: five trends to watch");
        ScheduledDetailActivity detail = StandIn.launch(next(shares));
        detail.findViewById(R.id.scheduled_detail_delete).performClick();
        StandIn.waitUntil("the detail to close", detail::isFinishing);
        Store store = StandIn.server().store();
        synchronized (store) {
            // The delete removes only that share; the moved one must still be scheduled.
            assertFalse(store.scheduled.containsKey(deleted));
            assertTrue(store.scheduled.containsKey(moved));
        }
    }

    // ---- helpers ----

    /**
     * A share made through the app's API client, as the share screen makes it, and the lists of
     * shares marked stale as the share screen leaves them.
     */
    static DsApiPostComment share(String postId, DsApiEnums.ScheduleTypeEnum type, List<Date> dates, String comment) {
        final DsApiResponse<?>[] response = new DsApiResponse<?>[1];
        // The API call runs on its own thread and the wait below ends once that thread has ended.
        // Under the Java memory model, a thread seen as no longer alive has all its writes
        // visible, including response[0].
        Thread worker = new Thread(() -> response[0] = DsApiMethods.sharePost(postId, DsApiEnums.FeedCommentVisibilityStatusEnum.Everywhere,
                null, null, type, dates, Collections.singletonList(LINKEDIN_OF_MANAGER), comment, null,
                DsApiEnums.UserActivitySourceEnum.Android, null, null));
        worker.start();
        StandIn.waitUntil("the share", () -> !worker.isAlive());
        assertTrue(DsApiUtilities.hasResult(response[0]));
        Caches.setPostCommentsStale(true);
        Caches.setScheduledSharesStale(true);
        // The result is cast to DsApiPostComment, whose id the scheduled test uses as the key into
        // the server's scheduled map.
        return (DsApiPostComment) response[0].result;
    }

    static List<Date> inDays(int days) {
        // days is multiplied by a long literal, so the product is computed as a long; 3 days adds
        // 259200000 ms.
        return Collections.singletonList(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    static RecyclerView waitForRows(MySharesActivity activity, String title) {
        StandIn.waitUntil("the list to show " + title, () -> {
            // False while the tab's fragment has no view or the title is not yet shown.
            RecyclerView list = visibleList(activity);
            return list != null && withText(list, title) != null;
        });
        // Looked up again, because the list found inside the lambda cannot be returned from it.
        return visibleList(activity);
    }

    /** The list of the selected tab. */
    static RecyclerView visibleList(MySharesActivity activity) {
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.my_shares_viewpager);
        int tab = pager.getCurrentItem();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Tab 0 is the shares fragment and tab 1 the scheduled one. The first fragment of the
            // matching type decides, and any other tab index yields null.
            if ((tab == 0 && f instanceof SharesFragment) || (tab == 1 && f instanceof ScheduledFragment)) {
                return f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.shares_list);
            }
        }
        return null;
    }

    static View rowOf(RecyclerView list, String title) {
        View view = withText(list, title);
        // Climbs from the matching text view to the list's direct child, which is the row; title
        // must be shown inside list.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    static int sharesOf(long userId, String postId) {
        Store store = StandIn.server().store();
        int count = 0;
        synchronized (store) {
            for (JsonObject share : store.shares.values()) {
                // Adds one for each stored share whose postUserId and postId both match.
                count += share.get("postUserId").getAsLong() == userId && postId.equals(share.get("postId").getAsString()) ? 1 : 0;
            }
        }
        return count;
    }

    static long nextDate(long scheduledId) {
        Store store = StandIn.server().store();
        synchronized (store) {
            // The stored nextShareDate string is parsed with DsApiUtilities.parseDate and returned
            // as epoch milliseconds.
            return DsApiUtilities.parseDate(store.scheduled.get(scheduledId).get("nextShareDate").getAsString()).getTime();
        }
    }
}
