/*
 * Tests sharing a post through SharePostActivity against StandIn's server: sharing now to the
 * chosen channels, scheduling a share, a share that fails everywhere, an over-long Twitter text,
 * and a Comment reaction. Each test signs in, runs MainActivity until it starts Home, then
 * launches the share screen with the intent the feed would use. Channels are chosen by running
 * ChannelsActivity and feeding its result back to the share screen, and options are picked from
 * the bottom sheet or the schedule dialogs. The outcome is then read from the store's shares,
 * scheduled shares, posts and the member's channels, always under the store lock.
 */
package com.garlevio.android.voicestorm.sharepost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.activity.ScheduledDateDialogFragment;
import com.garlevio.android.voicestorm.activity.ScheduledOptionsDialogFragment;
import com.garlevio.android.voicestorm.broadcast.BroadcastPopupActivity;
import com.garlevio.android.voicestorm.channel.ChannelsActivity;
import com.garlevio.android.voicestorm.customviews.BottomSheetFragment;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import standin.server.Store;

/** J16: sharing a post to the chosen channels, now or scheduled. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * The SAM account and its credentials are used only by the scheduling test; its id is matched
     * against the userId of scheduled shares.
     */
    public static final long SAM = 504;
    public static final String SAM_EMAIL = "sam@acme.example";
    public static final String SAM_PASSWORD = "sales123";

    @Test
    public void sharesNowToTheChosenChannelsWithTheTextOfEachNetworkAndRemembersThem() {
        signInAndStart(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // Shares that already exist are recorded first so that removeAll leaves only the ones this
        // test makes. This relies on JsonObject equality comparing content.
        List<JsonObject> before = sharesOf(StandIn.MEMBER, "p1001");
        SharePostActivity share = StandIn.launch(shareIntent("p1001"));
        View screen = waitForShareView(share);

        // the channel row opens the picker, where the member adds her Twitter account
        pickChannels(share, screen, channels -> check(rowOf(channels, "Twitter"), true));

        // each network gets its own text; Twitter's may not be left empty
        View shareButton = screen.findViewById(R.id.share_button);
        screen.findViewById(R.id.twitter_icon_button).performClick();
        // Once the Twitter text is opened and still empty, the share button is disabled until that
        // text is filled in.
        assertFalse(shareButton.isEnabled());
        ((EditText) screen.findViewById(R.id.twitter_comment_text)).setText("Lyon!");
        StandIn.waitUntil("the share button to allow the share", shareButton::isEnabled);
        screen.findViewById(R.id.other_icon_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.other_comment_container).getVisibility());
        ((EditText) screen.findViewById(R.id.other_comment_text)).setText("A new office in Lyon");
        shareButton.performClick();
        chooseOption(share, R.string.schedule_share_now);
        StandIn.waitUntil("the share to finish", share::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        List<JsonObject> made = sharesOf(StandIn.MEMBER, "p1001");
        made.removeAll(before);
        // One share is made for each chosen channel, each carrying its own network's text.
        assertEquals(2, made.size());
        assertEquals("A new office in Lyon", comment(made, 9001));
        // The Twitter share is checked with startsWith, so it only has to begin with the typed
        // text.
        assertTrue(comment(made, 9002).startsWith("Lyon!"));
        // Both channels used in the share end up marked as sharing defaults on the server, so the
        // choice is remembered for next time.
        assertTrue(isDefault(9001) && isDefault(9002));
    }

    @Test
    public void schedulesAShareForAPickedDate() {
        signInAndStart(SAM_EMAIL, SAM_PASSWORD);
        SharePostActivity share = StandIn.launch(shareIntent("p1002"));
        // With no channels picked, the share button opens the timing options straight away.
        waitForShareView(share).findViewById(R.id.share_button).performClick();
        chooseOption(share, R.string.schedule_share_custom);

        // Midnight today has passed: Save is refused and the dialog stays for another choice.
        AlertDialog options = dialog(share, ScheduledOptionsDialogFragment.FRAGMENT_TAG);
        TimePicker time = options.findViewById(R.id.scheduled_options_time_picker);
        // The picker's current time is saved so it can be put back after the midnight attempt,
        // which leaves a time later than now on the day three days ahead.
        int hour = time.getCurrentHour(), minute = time.getCurrentMinute();
        time.setCurrentHour(0);
        time.setCurrentMinute(0);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error is shown as a separate GenericDialogFragment, while the options dialog stays
        // open so another time can be picked.
        StandIn.waitUntil("the past-time error", () -> StandIn.fragment(share, GenericDialogFragment.FRAGMENT_TAG) != null);
        assertTrue(options.isShowing());
        dialog(share, GenericDialogFragment.FRAGMENT_TAG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        // scheduleInDays picks the date and confirms both dialogs, which finishes the screen.
        Calendar day = scheduleInDays(share, options, 3);
        StandIn.waitUntil("the share to finish", share::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        JsonObject scheduled = scheduledOf(SAM, "p1002");
        long when = DsApiUtilities.parseDate(scheduled.getAsJsonArray("shareDates").get(0).getAsString()).getTime();
        // Both times are whole minutes since the epoch, and the delta of 2 allows for truncation
        // and for the clock moving while the test runs.
        assertEquals(day.getTimeInMillis() / 60000, when / 60000, 2);
        assertEquals(9004, scheduled.getAsJsonArray("userChannelIds").get(0).getAsLong());
    }

    @Test
    public void shareThatFailsEverywhereReturnsAnErrorAndKeepsTheDefaultChannels() {
        signInAndStart(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // The default flags are recorded before the share, because a failed share must leave them
        // exactly as they were.
        boolean[] defaults = {isDefault(9001), isDefault(9002)};
        SharePostActivity share = StandIn.launch(shareIntent("p1004"));
        View screen = waitForShareView(share);
        pickChannels(share, screen, channels -> {
            check(rowOf(channels, "LinkedIn"), false);
            check(rowOf(channels, "Twitter"), true);
        });

        ((EditText) screen.findViewById(R.id.twitter_comment_text)).setText("Benefits!");
        View shareButton = screen.findViewById(R.id.share_button);
        StandIn.waitUntil("the share button to allow the share", shareButton::isEnabled);
        shareButton.performClick();
        chooseOption(share, R.string.schedule_share_now);
        StandIn.waitUntil("the share to finish", share::isFinishing);

        // p1004 may not be shared: the caller gets the share error, not a success
        assertEquals(2, shadowOf(share).getResultCode());
        assertEquals(share.getString(R.string.share_failure_error_default),
                shadowOf(share).getResultIntent().getStringExtra("BUNDLE_SHARE_ERROR_MESSAGE"));
        assertEquals(defaults[0], isDefault(9001));
        assertEquals(defaults[1], isDefault(9002));
    }

    @Test
    public void twitterTextOfWideCharactersOverTheLimitShowsTheOverageAndLeavesTheShareOpen() {
        signInAndStart(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        SharePostActivity share = StandIn.launch(shareIntent("p1001"));
        View screen = waitForShareView(share);
        pickChannels(share, screen, channels -> check(rowOf(channels, "Twitter"), true));
        screen.findViewById(R.id.twitter_icon_button).performClick();

        // each of these weighs 2, so 300 of them are 320 over Twitter's 280
        String wide = new String(new char[300]).replace('\0', '\u3042');
        ((EditText) screen.findViewById(R.id.twitter_comment_text)).setText(wide);
        TextView counter = screen.findViewById(R.id.remaining_character_count);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("-320", counter.getText().toString());
        // Being over the limit does not keep the share button disabled, and the screen stays open.
        StandIn.waitUntil("the share button to allow the share", screen.findViewById(R.id.share_button)::isEnabled);
    }

    @Test
    public void commentReactionWaitsForItsTextAndIsSentWithIt() {
        // a copy of p1001 that came from LinkedIn, whose Comment reaction needs text
        Store store = StandIn.server().store();
        synchronized (store) {
            // The copy gets its own post id and a LinkedIn provider, so the store's p1001 itself
            // is left unchanged.
            JsonObject post = store.posts.get("p1001").deepCopy();
            post.addProperty("postId", "p1091");
            post.addProperty("provider", "LinkedIn");
            store.posts.put("p1091", post);
        }
        try {
            signInAndStart(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
            SharePostActivity share = StandIn.launch(shareIntent("p1091").putExtra("com.garlevio.android.voicestorm.ReactionType", "Comment"));
            View screen = waitForShareView(share);
            View shareButton = screen.findViewById(R.id.share_button);
            // The button is disabled until the reaction has text, and it is enabled as soon as the
            // text is set, with no wait needed.
            assertFalse(shareButton.isEnabled());
            ((EditText) screen.findViewById(R.id.share_reaction_edit)).setText("Great news for Lyon");
            assertTrue(shareButton.isEnabled());
            shareButton.performClick();
            StandIn.waitUntil("the reaction to finish", share::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
            JsonObject reaction;
            synchronized (store) {
                JsonArray reactions = store.posts.get("p1091").getAsJsonArray("_reactions");
                // The reaction just sent is the last entry in the post's _reactions array.
                reaction = reactions.get(reactions.size() - 1).getAsJsonObject();
            }
            assertEquals("Comment", reaction.get("type").getAsString());
            assertEquals("Great news for Lyon", reaction.get("comment").getAsString());
            assertEquals(9001, reaction.getAsJsonArray("channels").get(0).getAsJsonObject().get("userChannelId").getAsLong());
        } finally {
            synchronized (store) {
                // The finally block removes the copied post even if an assertion fails, so later
                // tests never see p1091.
                store.posts.remove("p1091");
            }
        }
    }

    // ---- helpers ----

    /** Ticks or unticks a row of the channel picker. */
    static void check(View row, boolean checked) {
        CheckBox box = row.findViewById(R.id.channel_check);
        // Clicks only when the box's state differs from the one wanted, so calling this for a box
        // that is already right changes nothing.
        if (box.isChecked() != checked) {
            box.performClick();
        }
    }

    /** Opens the channel picker from the share screen's channel row, sets its rows and hands its result back. */
    static void pickChannels(SharePostActivity share, View screen, Consumer<ChannelsActivity> choose) {
        ((View) screen.findViewById(R.id.channel_image).getParent()).performClick();
        // Clicking the channel image's parent row starts the picker, and the intent it started is
        // used to run ChannelsActivity directly.
        Intent pick = next(share);
        ChannelsActivity channels = StandIn.launch(pick);
        choose.accept(channels);
        shadowOf(channels).clickMenuItem(R.id.menu_done);
        // The picker's result code and intent are passed back to the share screen under the same
        // intent, as if the picker had returned.
        shadowOf(share).receiveResult(pick, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
    }

    /** The dialog that the screen shows under a tag, once it shows. */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        // The fragment is polled until it is added, and the dialog it shows is then cast to
        // AlertDialog.
        StandIn.waitUntil("the dialog " + tag, () -> StandIn.fragment(activity, tag) != null);
        return (AlertDialog) ((DialogFragment) StandIn.fragment(activity, tag)).getDialog();
    }

    /** Picks the day a number of days from now in the options dialog's date picker and confirms both dialogs. */
    public static Calendar scheduleInDays(FragmentActivity activity, AlertDialog options, int days) {
        options.findViewById(R.id.scheduled_options_date).performClick();
        AlertDialog date = dialog(activity, ScheduledDateDialogFragment.FRAGMENT_TAG);
        // Calendar.add carries into the next month or year, so a date three days after the 30th of
        // a month lands on the right day of the next month. The returned day keeps the current
        // time of day, which the scheduling test compares in minutes.
        Calendar day = DateTimeUtils.getCalendar();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) date.findViewById(1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The options dialog is confirmed only after the date dialog has closed, so the picked
        // date has been taken before the save.
        StandIn.waitUntil("the date taken", () -> !date.isShowing());
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return day;
    }

    /** The newest scheduled share of a user for a post in the stand-in's store. */
    static JsonObject scheduledOf(long userId, String postId) {
        Store store = StandIn.server().store();
        JsonObject found = null;
        synchronized (store) {
            // Every match replaces the previous one, so the last match in the iteration order of
            // store.scheduled.values() is returned.
            for (JsonObject sc : store.scheduled.values()) {
                if (sc.get("userId").getAsLong() == userId && postId.equals(sc.get("postId").getAsString())) {
                    found = sc;
                }
            }
        }
        assertNotNull("a scheduled share of " + postId, found);
        return found;
    }

    /** A signed-in session and the app started on it (StartupJob), which leaves it on Home. */
    public static Intent signInAndStart(String email, String password) {
        StandIn.signIn(email, password);
        // MainActivity is built through setup(), and the intent it starts next is returned for the
        // caller to launch.
        return next(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * The next screen that the app starts from an activity. The urgent-broadcast pop-up (J25),
     * which the feed may raise at any time on its own, is passed over.
     */
    public static Intent next(Activity from) {
        Intent intent = StandIn.nextStartedActivity(from);
        // Intents without a component are returned as they are; only those that target
        // BroadcastPopupActivity are skipped.
        while (intent.getComponent() != null && BroadcastPopupActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = StandIn.nextStartedActivity(from);
        }
        return intent;
    }

    /** Taps the drawer row of Home (the app started for a signed-in user) and returns what it starts. */
    public static Intent openFromDrawer(String email, String password, int row) {
        return openFromDrawer(signInAndStart(email, password), row);
    }

    public static Intent openFromDrawer(Intent homeIntent, int row) {
        HomeActivity home = StandIn.launch(homeIntent);
        ListView list = home.findViewById(R.id.profile_community_option_list);
        // Every adapter position whose item id equals row is clicked, with row also passed as the
        // clicked item's id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == row) {
                list.performItemClick(null, i, row);
            }
        }
        return next(home);
    }

    /** The intent with which the feed's share button starts the share screen. */
    public static Intent shareIntent(String postId) {
        Bundle bundle = BundleBuilder.fromPairs().putString("com.garlevio.android.voicestorm.PostId", postId).build();
        // The post id travels in the bundle under the PostId key, and FLAG_ACTIVITY_CLEAR_TOP
        // matches the flag the feed uses.
        return ActivityHelper.createActivityIntent(RuntimeEnvironment.getApplication(), ActivityHelper.ActivityType.SharePost,
                bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static View waitForShareView(final FragmentActivity activity) {
        StandIn.waitUntil("the share view", () -> {
            Fragment f = StandIn.fragment(activity, ShareViewFragment.FRAGMENT_TAG);
            // Both checks are needed because the fragment can be added before its view has been
            // created.
            return f != null && f.getView() != null;
        });
        return StandIn.fragment(activity, ShareViewFragment.FRAGMENT_TAG).getView();
    }

    /** Taps the option of the bottom sheet that the screen shows. */
    public static void chooseOption(FragmentActivity activity, int text) {
        StandIn.waitUntil("the options", () -> StandIn.fragment(activity, BottomSheetFragment.FRAGMENT_TAG) != null);
        View sheet = StandIn.fragment(activity, BottomSheetFragment.FRAGMENT_TAG).getView();
        // The string resource is resolved first because withText compares the full text exactly.
        withText(sheet, activity.getString(text)).performClick();
    }

    public static View rowOf(FragmentActivity activity, String text) {
        View view = withText(activity.findViewById(R.id.channels_list), text);
        // The text must be present in the list. The loop climbs from the matching text view until
        // its parent is the list, which gives the list's direct child, the whole row.
        while (view.getParent() != activity.findViewById(R.id.channels_list)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the text as a user would: the nearest view around it that reacts to a tap. */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text, view);
        // Climbs to the nearest ancestor that has a click listener, since the text view itself
        // often does not.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static View withText(View view, String text) {
        // Searches depth first, parent before children, and returns the first TextView whose whole
        // text equals the argument, or null if none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shares of a user for a post in the stand-in's store. */
    static List<JsonObject> sharesOf(long userId, String postId) {
        Store store = StandIn.server().store();
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonObject share : store.shares.values()) {
                // Shares are matched on postUserId and postId, so the list holds every share of
                // the post by that user.
                if (share.get("postUserId").getAsLong() == userId && postId.equals(share.get("postId").getAsString())) {
                    out.add(share);
                }
            }
        }
        return out;
    }

    static String comment(List<JsonObject> shares, long channelId) {
        for (JsonObject share : shares) {
            for (JsonElement channel : share.getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("userChannelId").getAsLong() == channelId) {
                    // Returns the comment of the first share that includes the channel; if none
                    // does, the AssertionError below fails the test.
                    return share.get("comment").getAsString();
                }
            }
        }
        throw new AssertionError("no share to channel " + channelId);
    }

    static boolean isDefault(long channelId) {
        Store store = StandIn.server().store();
        synchronized (store) {
            // Always reads the channels of StandIn.MEMBER, and fails with an AssertionError if
            // that member has no channel with this id.
            for (JsonElement channel : store.users.get(StandIn.MEMBER).getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("userChannelId").getAsLong() == channelId) {
                    return channel.getAsJsonObject().get("sharingDefault").getAsBoolean();
                }
            }
        }
        throw new AssertionError("no channel " + channelId);
    }
}
