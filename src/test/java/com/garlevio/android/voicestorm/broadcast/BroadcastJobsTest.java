/*
 * Drives the broadcast screens end to end under Robolectric, against the server that
 * StandIn.server() returns. A manager signs in and opens the manager tab of Home, and the compose
 * tests step through the fragments that the compose activity shows in R.id.container. They then
 * read the resulting broadcast JSON from the server's store, or sign in as the member to find the
 * notification. The report tests create broadcasts through DsApiMethods and read the report and
 * stats screens. StandIn.waitUntil polls for each asynchronous result, and layout() measures lists
 * by hand before their rows are read.
 */
package com.garlevio.android.voicestorm.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garlevio.android.voicestorm.notification.NotificationJobsTest.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.ScheduledDateDialogFragment;
import com.garlevio.android.voicestorm.activity.ScheduledOptionsDialogFragment;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastReportBinding;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiOrganizationalHierarchy;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Store;

/** J29-J30: a manager composes a broadcast and reads its reports. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {
    /**
     * User ids that the recipient assertions expect next to StandIn.MEMBER in _recipientIds.
     */
    static final long NINA = 503;
    static final long SAM = 504;
    /**
     * Static, so it holds every controller that open() builds in the running test until
     * closeScreens empties it after that test.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Closes the screens of the test, so that none of them is laid out again in the next one. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : OPENED) {
            // Steps each screen through the rest of its lifecycle in order: pause, then stop, then
            // destroy.
            screen.pause().stop().destroy();
        }
        // Emptied so the next test does not try to destroy screens that are already destroyed.
        OPENED.clear();
    }

    @Test
    public void managerComposesABroadcastThatTheMembersFind() {
        BroadcastComposeActivity compose = composeFromManagerTab();
        BroadcastSelectOrganizationFragment audience = shown(compose, BroadcastSelectOrganizationFragment.class);
        // The option is matched by item id, which choose() compares with the string resource id.
        choose(audience.binding.selectionOptions, R.string.broadcast_select_divisions_groups_members);

        BroadcastSelectDivisionFragment divisions = shown(compose, BroadcastSelectDivisionFragment.class);
        // The divisions load asynchronously; row() would find no rows before the adapter is set.
        StandIn.waitUntil("the divisions", () -> divisions.binding.divisionsView.getAdapter() != null);
        // The two divisions tapped here are what _divisionIds must hold at the end, as [10,11].
        row(divisions.binding.divisionsView, "Sales").performClick();
        row(divisions.binding.divisionsView, "Sales North").performClick();
        shadowOf(compose).clickMenuItem(R.string.broadcast_compose_next);

        // users found by type-ahead within the divisions, kept across searches; they alone receive it
        BroadcastSelectRecipientFragment recipients = shown(compose, BroadcastSelectRecipientFragment.class);
        // pick types a two-letter term and waits until the first result starts with the name; the
        // two picks together give "2 recipients" below.
        pick(recipients.binding.searchRecipients, recipients.binding.searchedRecipientsGroups, "ma", "Maria Member");
        pick(recipients.binding.searchRecipients, recipients.binding.searchedRecipientsGroups, "ni", "Nina Newcomer");
        shadowOf(compose).clickMenuItem(R.string.broadcast_compose_next);

        BroadcastComposeFragment message = shown(compose, BroadcastComposeFragment.class);
        assertEquals("Recipients: 2 recipients", message.binding.recipientsText.getText().toString());
        // without a headline the screen stays and says so
        shadowOf(compose).clickMenuItem(R.string.broadcast_compose_next);
        // The error on the headline field and the unchanged container show that Next without a
        // headline keeps the screen.
        assertNotNull(message.binding.headlineEdit.getError());
        assertEquals(message, compose.getSupportFragmentManager().findFragmentById(R.id.container));

        message.binding.messageEdit.setText("Lunch at noon on Thursday");
        compose.findViewById(R.id.attach_post).performClick();
        BroadcastSearchPostFragment search = shown(compose, BroadcastSearchPostFragment.class);
        search.binding.searchEdit.setText("benefits");
        RecyclerView posts = search.binding.searchResultsList;
        StandIn.waitUntil("the posts found", () -> posts.getAdapter().getItemCount() > 0);
        row(posts, "Your 2024 benefits guide").performClick();
        shown(compose, BroadcastComposeFragment.class);
        // The post is attached asynchronously: the wait ends once params.extraData holds the post
        // id, and the headline is then filled from the post's title.
        StandIn.waitUntil("the post attached", () -> "p1004".equals(message.params.extraData));
        assertEquals("Your 2024 benefits guide", message.binding.headlineEdit.getText().toString());

        message.binding.sendButton.performClick();
        AlertDialog priority = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the priority list is the choice that the stored broadcast reports as
        // "High".
        priority.getListView().performItemClick(null, 1, 1);
        // press also idles the main looper, so the dialog's choice reaches the fragment before
        // Next is tapped.
        press(priority, DialogInterface.BUTTON_POSITIVE);
        shadowOf(compose).clickMenuItem(R.string.broadcast_compose_next);

        // in-app always, e-mail chosen; the community has no SMS
        BroadcastSelectChannelsFragment channels = shown(compose, BroadcastSelectChannelsFragment.class);
        assertEquals("In app\nEmail\nMobile notification\nFacebook\n", Views.texts(channels.channelsList));
        // Tapping the switch in the Email row turns e-mail on; the stored broadcast must have
        // _sendEmail true and _sendMobile false.
        row(channels.channelsList, "Email").findViewById(R.id.item_switchable_switch).performClick();
        shadowOf(compose).clickMenuItem(R.id.menu_broadcast_select_channels_send);
        // The positive button of the confirmation sends now; the scheduling test uses the neutral
        // button instead.
        button(dialog(compose, GenericDialogFragment.FRAGMENT_TAG), DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing the priority dialog makes sent() wait for a newer dialog, the outcome, rather
        // than accept the dialog already seen.
        Dialog done = sent(compose, priority);
        assertTrue(Views.texts(done.getWindow().getDecorView()).contains("Your broadcast was sent."));
        done.dismiss();
        started(HomeActivity.class);

        // Looked up by its message, because the headline was taken from the attached post.
        JsonObject sent = broadcastWithMessage("Lunch at noon on Thursday");
        assertEquals("Your 2024 benefits guide", sent.get("headline").getAsString());
        assertEquals("High", sent.get("priority").getAsString());
        assertEquals("[\"p1004\"]", sent.get("_postIds").toString());
        assertEquals("[10,11]", sent.get("_divisionIds").toString());
        assertTrue(sent.get("_sendEmail").getAsBoolean());
        assertFalse(sent.get("_sendMobile").getAsBoolean());
        // With no SMS channel, the key is left out entirely rather than set to false.
        assertFalse(sent.has("_sendSms"));
        assertEquals("[" + StandIn.MEMBER + "," + NINA + "]", sent.get("_recipientIds").toString());

        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        DsApiUserNotification found = null;
        // Read as the member, up to 100 notifications; the one whose broadcast id matches the
        // stored broadcast's id is kept.
        for (DsApiUserNotification n : DsApiMethods.getUserNotifications(null, null, null, null, 100).result.notifications) {
            if (n.broadcast != null && n.broadcast.broadcastId == sent.get("id").getAsLong()) found = n;
        }
        assertNotNull("the member's notification", found);
        assertEquals("Your 2024 benefits guide", found.broadcast.headline);
        assertEquals("p1004", found.broadcast.post.postId);
    }

    @Test
    public void broadcastToAManagersReportsCarriesAnImageAndIsScheduled() throws Exception {
        BroadcastComposeActivity compose = composeFromManagerTab();
        BroadcastSelectOrganizationFragment audience = shown(compose, BroadcastSelectOrganizationFragment.class);
        // The hierarchy option leads to the search for a reporting manager instead of the division
        // list.
        choose(audience.binding.selectionOptions, R.string.broadcast_select_organizational_hierarchy);
        BroadcastSelectReportingManagerFragment managers = shown(compose, BroadcastSelectReportingManagerFragment.class);
        pick(managers.binding.searchReportingManager, managers.binding.searchedReportingManagers, "mark", "Mark Manager");
        shadowOf(compose).clickMenuItem(R.string.broadcast_compose_next);

        // The same fragment class comes back for the chosen manager, so the wait is for a
        // different instance than the first one.
        StandIn.waitUntil("the options of that manager", () -> compose.getSupportFragmentManager().findFragmentById(R.id.container) != audience);
        BroadcastSelectOrganizationFragment relative = shown(compose, BroadcastSelectOrganizationFragment.class);
        // endsWith, since the label shows the manager's name after other text.
        assertTrue(relative.binding.reportingManager.getText().toString().endsWith("Mark Manager"));
        choose(relative.binding.selectionOptions, R.string.broadcast_select_manager_direct_reports);

        BroadcastComposeFragment message = shown(compose, BroadcastComposeFragment.class);
        message.binding.headlineEdit.setText("Quarterly targets");
        // The image is fetched from the server's media path into the cache dir, so the picker
        // result names a real file and its bytes can be compared with the upload.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "targets.png");
        try (InputStream in = new URL(StandIn.server().baseUrl() + "/media/img/40x20/00FF00.png").openStream()) {
            Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "gallery";
        picker.activityInfo.name = "Gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, picker);
        compose.findViewById(R.id.attach_image).performClick();
        // Idles the main looper so the start for a result is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(compose).getNextStartedActivityForResult().intent;
        // Feeds back RESULT_OK with the file's URI, as a gallery would after a pick.
        shadowOf(compose).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Turning on acknowledgement is what makes readConfirmationRequested true in the stored
        // broadcast.
        message.binding.requireAckSwitch.performClick();
        shadowOf(compose).clickMenuItem(R.string.broadcast_compose_next);

        shown(compose, BroadcastSelectChannelsFragment.class);
        shadowOf(compose).clickMenuItem(R.id.menu_broadcast_select_channels_send);
        // The neutral button leads to scheduling; the urgent test checks that this button is
        // hidden.
        button(dialog(compose, GenericDialogFragment.FRAGMENT_TAG), DialogInterface.BUTTON_NEUTRAL).performClick();
        DialogFragment schedule = dialog(compose, ScheduledOptionsDialogFragment.FRAGMENT_TAG);
        schedule.getDialog().findViewById(R.id.scheduled_options_date).performClick();
        DialogFragment date = dialog(compose, ScheduledDateDialogFragment.FRAGMENT_TAG);
        // Tomorrow's date is set in the date dialog's DatePicker; the check on the stored
        // broadcast then requires sentDate to be more than 12 hours after now (12 * 3600 * 1000 =
        // 43,200,000 ms).
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Views.find(date.getDialog().getWindow().getDecorView(), DatePicker.class, null)
                .updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        button(date, DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the chosen date reach the options dialog before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        button(schedule, DialogInterface.BUTTON_POSITIVE).performClick();
        // null before, since any dialog that is showing after the dialog fragments close counts as
        // the outcome.
        Dialog done = sent(compose, null);
        assertTrue(Views.texts(done.getWindow().getDecorView()).contains("Your broadcast is scheduled for"));

        JsonObject sent = broadcastWithHeadline("Quarterly targets");
        assertEquals("{\"managerId\":" + StandIn.MANAGER + ",\"searchType\":\"DirectReports\"}", sent.get("_hierarchy").toString());
        // Direct reports of the manager expand to three recipient ids, in this order.
        assertEquals("[" + StandIn.MEMBER + "," + NINA + "," + SAM + "]", sent.get("_recipientIds").toString());
        assertTrue(sent.get("readConfirmationRequested").getAsBoolean());
        assertTrue(DsApiUtilities.parseDate(sent.get("sentDate").getAsString()).getTime() > System.currentTimeMillis() + 12 * 3600 * 1000L);
        String image = sent.getAsJsonObject("images").getAsJsonObject("Original").get("url").getAsString();
        // The store is locked while it is read, as find() also does; the blob key is the last path
        // segment of the image URL.
        synchronized (StandIn.server().store()) {
            byte[] uploaded = StandIn.server().store().blobs.get(image.substring(image.lastIndexOf('/') + 1));
            assertArrayEquals(Files.readAllBytes(png.toPath()), uploaded);
        }
    }

    @Test
    public void urgentBroadcastCannotBeScheduledAndOneThatReachesNobodyIsRefused() {
        BroadcastComposeActivity compose = composeFromManagerTab();
        BroadcastSelectOrganizationFragment audience = shown(compose, BroadcastSelectOrganizationFragment.class);
        choose(audience.binding.selectionOptions, R.string.broadcast_select_divisions_groups_members);
        BroadcastSelectDivisionFragment divisions = shown(compose, BroadcastSelectDivisionFragment.class);
        StandIn.waitUntil("the divisions", () -> divisions.binding.divisionsView.getAdapter() != null);
        // nobody is in Engineering
        row(divisions.binding.divisionsView, "Engineering").performClick();
        shadowOf(compose).clickMenuItem(R.string.broadcast_compose_next);
        shown(compose, BroadcastSelectRecipientFragment.class).binding.selectAllMembers.performClick();

        BroadcastComposeFragment message = shown(compose, BroadcastComposeFragment.class);
        assertEquals("Recipients: 1 division", message.binding.recipientsText.getText().toString());
        message.binding.headlineEdit.setText("Servers down tonight");
        message.binding.sendButton.performClick();
        AlertDialog priority = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is the choice that params.priority then holds as "Urgent".
        priority.getListView().performItemClick(null, 0, 0);
        press(priority, DialogInterface.BUTTON_POSITIVE);
        // Choosing urgent brings up a second dialog, whose positive button has to be pressed
        // before the priority holds.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Urgent", message.params.priority);
        shadowOf(compose).clickMenuItem(R.string.broadcast_compose_next);

        shown(compose, BroadcastSelectChannelsFragment.class);
        shadowOf(compose).clickMenuItem(R.id.menu_broadcast_select_channels_send);
        DialogFragment confirm = dialog(compose, GenericDialogFragment.FRAGMENT_TAG);
        // For an urgent broadcast the neutral (schedule) button is not visible.
        assertNotEquals(View.VISIBLE, button(confirm, DialogInterface.BUTTON_NEUTRAL).getVisibility());
        button(confirm, DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal is a new GenericDialogFragment, a different instance from the confirmation,
        // whose dialog shows the failure text.
        StandIn.waitUntil("the server's refusal", () -> {
            Fragment shown = compose.getSupportFragmentManager().findFragmentByTag(GenericDialogFragment.FRAGMENT_TAG);
            return shown != confirm && shown instanceof DialogFragment && ((DialogFragment) shown).getDialog() != null
                    && Views.texts(((DialogFragment) shown).getDialog().getWindow().getDecorView()).contains("The broadcast could not be sent.");
        });
        // The refused broadcast must not be in the store.
        assertNull(find("headline", "Servers down tonight"));
    }

    @Test
    public void managerReadsWhatTheMembersDidWithABroadcast() {
        // Confirmation asked, post p1004 viewed and not shared, so the report shows acknowledged
        // and viewed-post rows.
        long id = broadcastThatTheMemberOpens("Parking rules", true, "p1004", false);

        HomeActivity home = managerTab();
        RecyclerView list = fragment(home, ManagerBroadcastFragment.class).getView().findViewById(R.id.manager_broadcast_listview);
        StandIn.waitUntil("the sent broadcasts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        row(list, "Parking rules").performClick();
        Intent opened = started(ManagerBroadcastReportActivity.class);
        // The report screen gets the broadcast id under this extra key; 0 is the default if the
        // key is missing.
        assertEquals(id, opened.getLongExtra("com.garlevio.android.voicestorm.BroadcastId", 0));
        ManagerBroadcastReportActivity report = open(opened);

        // Two recipients, Maria and Sam, but only Maria acted, so each share is 1 of 2 = 50%.
        assertEquals(Arrays.asList("2 recipients", "50% viewed", "50% acknowledged", "50% viewed the post"), statsRows(report));
        Map<String, String> tabs = statsTabs(report);
        assertEquals("[Recipients, Viewed, Acknowledged, Viewed post]", tabs.keySet().toString());
        assertEquals("2 recipients\nMaria Member\nSam Seller\n", tabs.get("Recipients"));
        assertEquals("50% viewed (1 recipient)\nMaria Member\n", tabs.get("Viewed"));
        assertEquals("50% acknowledged (1 recipient)\nMaria Member\n", tabs.get("Acknowledged"));
        assertEquals("50% viewed the post (1 recipient)\nMaria Member\n", tabs.get("Viewed post"));

        // Up from the report returns to the manager's tab
        shadowOf(report).clickMenuItem(android.R.id.home);
        // Home is started with the navigation extra naming the manager fragment, so that tab is
        // shown again.
        assertTrue(started(HomeActivity.class).getStringExtra("BUNDLE_NAVIGATE_TO_FRAG").endsWith("ManagerBroadcastFragment"));
    }

    @Test
    public void reportOfASharablePostWithoutReadConfirmationCountsItsShares() {
        // Without confirmation there is no acknowledged row, and sharing the post replaces the
        // viewed-post row with a shared-post row.
        long id = broadcastThatTheMemberOpens("Share our launch", false, "p1003", true);
        StandIn.signIn(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        // Starts the app to restore the manager's session before the report is opened directly by
        // intent.
        StandIn.startApp();
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), ManagerBroadcastReportActivity.class)
                .putExtra("com.garlevio.android.voicestorm.BroadcastId", id);
        ManagerBroadcastReportActivity report = open(opened);

        assertEquals(Arrays.asList("2 recipients", "50% viewed", "50% shared the post"), statsRows(report));
        Map<String, String> tabs = statsTabs(report);
        assertEquals("[Recipients, Viewed, Shared post]", tabs.keySet().toString());
        assertEquals("50% shared the post (1 recipient)\nMaria Member\n", tabs.get("Shared post"));
    }

    @Test
    public void reportOfABroadcastToAManagersReportsNamesOnlyThem() {
        StandIn.signIn(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        // The audience is the manager's direct reports, given as a hierarchy rather than as a list
        // of recipients.
        DsApiOrganizationalHierarchy reports = new DsApiOrganizationalHierarchy();
        reports.managerId = StandIn.MANAGER;
        reports.setSearchType(DsApiEnums.OrganizationalSearchTypeEnum.DirectReports);
        assertTrue(DsApiMethods.createBroadcast("Team offsite", "Team offsite", "Friday at ten.", null, null, null,
                null, null, null, null, null, null, null, null, null,
                DsApiEnums.UserNotificationPriorityEnum.Normal, false, null, StandIn.MANAGER, reports, null, null, null, null).success);

        HomeActivity home = managerTab();
        RecyclerView list = fragment(home, ManagerBroadcastFragment.class).getView().findViewById(R.id.manager_broadcast_listview);
        StandIn.waitUntil("the sent broadcasts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        row(list, "Team offsite").performClick();
        ManagerBroadcastReportActivity report = open(started(ManagerBroadcastReportActivity.class));
        // The binding is taken back from the report fragment's view so that its recipients text
        // can be read.
        FragmentManagerBroadcastReportBinding shown = DataBindingUtil.getBinding(fragment(report, ManagerBroadcastReportFragment.class).getView());
        StandIn.waitUntil("the report's recipients", () -> shown.recipientsText.length() > 0);
        assertEquals("Direct reports of Mark Manager", shown.recipientsText.getText().toString());
    }

    // ---- what the tests share ----

    /**
     * A broadcast from the manager to Maria and Sam with a post, which Maria opens, confirms when
     * asked, and views or shares the post of.
     */
    static long broadcastThatTheMemberOpens(String headline, boolean confirm, String postId, boolean share) {
        // The broadcast is created as the manager, with StandIn.MEMBER and SAM as recipients;
        // confirm sets whether read confirmation is asked and postId names the attached post.
        StandIn.signIn(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        long id = DsApiMethods.createBroadcast(headline, headline, "Please read.", null, null, null,
                Arrays.asList(StandIn.MEMBER, SAM), null, null, null, null, null, null, null, null,
                DsApiEnums.UserNotificationPriorityEnum.Normal, confirm, null, StandIn.MANAGER, null, null, null, postId, null).result.id;
        // Everything after this is done as Maria, the member.
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        assertTrue(DsApiMethods.markBroadcastViewed(id, null).success);
        // The read mark is sent only when confirmation was asked, so no acknowledgement exists
        // otherwise.
        if (confirm) {
            assertTrue(DsApiMethods.markBroadcastRead(id, null).success);
        }
        // Sharing and viewing exclude each other here, so a report shows either shared-post or
        // viewed-post activity, never both.
        if (share) {
            assertTrue(DsApiMethods.sharePost(postId, null, null, null, null, null, Arrays.asList(9001L), "Have a look",
                    null, null, null, null).success);
        } else {
            assertTrue(DsApiMethods.recordPostView(postId, null, null, null, null).success);
        }
        return id;
    }

    /** The texts of the report's stats rows, once loaded. */
    static List<String> statsRows(ManagerBroadcastReportActivity report) {
        ViewGroup rows = report.findViewById(R.id.broadcast_detail_stats);
        // Waits for the stats to load, since the container starts empty; each row's text is
        // trimmed before it is compared.
        StandIn.waitUntil("the report's stats", () -> rows.getChildCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(Views.texts(rows.getChildAt(i)).trim());
        }
        return texts;
    }

    /** Taps the stats, opens the screen it starts and reads each tab: its title and what it lists. */
    static Map<String, String> statsTabs(ManagerBroadcastReportActivity report) {
        ((View) report.findViewById(R.id.broadcast_detail_stats).getParent()).performClick();
        ManagerBroadcastReportStatsActivity stats = open(started(ManagerBroadcastReportStatsActivity.class));
        TabLayout tabs = stats.getTabLayout();
        StandIn.waitUntil("the tabs", () -> tabs.getTabCount() > 0);
        ViewPager pager = stats.findViewById(R.id.navigation_activity_viewpager);
        // A LinkedHashMap keeps the tabs in display order, which the key-set assertions compare.
        Map<String, String> shown = new LinkedHashMap<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // Each tab's view and its list adapter are created asynchronously, after the tab is
            // selected.
            StandIn.waitUntil("tab " + i, () -> tab.getView() != null
                    && ((RecyclerView) tab.getView().findViewById(R.id.broadcast_report_recipients_list)).getAdapter() != null);
            // Lays the tab out so that its list rows exist before they are read.
            layout(tab.getView());
            shown.put(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString(), Views.texts(tab.getView()));
        }
        return shown;
    }

    /** Signs the manager in, starts the app and opens the manager's tab of Home. */
    static HomeActivity managerTab() {
        // Home screens left by earlier tests leave the display, or their tab pagers, which share the
        // tab list, would be laid out again over the tabs of this session
        for (AppCompatActivity earlier : new ArrayList<>(HelperActivity.getActivities())) {
            try {
                // Removing the decor view from the window manager takes the screen off the
                // display.
                earlier.getWindowManager().removeViewImmediate(earlier.getWindow().getDecorView());
            } catch (IllegalArgumentException | IllegalStateException notShownOrNotLaidOutAgain) {
                // not on the display, or waiting for a layout that never comes
            }
        }
        StandIn.signIn(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        Caches.clearAll();
        HomeActivity home = open(StandIn.startApp());
        // Index 2 is the tab that holds ManagerBroadcastFragment, as the wait below checks.
        home.getTabLayout().getTabAt(2).select();
        StandIn.waitUntil("the manager tab", () -> fragment(home, ManagerBroadcastFragment.class) != null
                && fragment(home, ManagerBroadcastFragment.class).getView() != null);
        return home;
    }

    /** The compose screen as the manager tab's button opens it. */
    static BroadcastComposeActivity composeFromManagerTab() {
        HomeActivity home = managerTab();
        Views.find(fragment(home, ManagerBroadcastFragment.class).getView(), FloatingActionButton.class, null).performClick();
        return open(started(BroadcastComposeActivity.class));
    }

    /** Starts the activity that an intent names, as the platform would, and keeps it to close. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // Builds the activity from the class named by the intent's component, so the intent
            // must name its component explicitly.
            ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            // Recorded before setup, so closeScreens also reaches a screen whose setup fails.
            OPENED.add(screen);
            // setup() brings the activity through create, start and resume and makes it visible.
            return screen.setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /**
     * Finds the option whose item id equals the string resource id and clicks it with that id;
     * throws with the option's text if none matches.
     */
    static void choose(ListView options, int option) {
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getItemIdAtPosition(i) == option) {
                options.performItemClick(null, i, option);
                return;
            }
        }
        throw new AssertionError("no option " + RuntimeEnvironment.getApplication().getString(option));
    }

    /** Types a search and taps the result of that name. */
    static void pick(TextView search, RecyclerView results, String term, String name) {
        search.setText(term);
        StandIn.waitUntil("the results for " + term, () -> {
            // Lays the list out on each poll, since a RecyclerView has no child rows until it is
            // laid out.
            layout(results);
            // Requiring the first row to start with the name skips results left over from an
            // earlier term.
            return results.getChildCount() > 0 && Views.texts(results.getChildAt(0)).startsWith(name);
        });
        row(results, name).performClick();
    }

    /** The list row that shows the text. */
    static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching text plus a newline makes "Sales" match a row showing "Sales" but not one
            // showing "Sales North".
            if (Views.texts(list.getChildAt(i)).contains(text + "\n")) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + Views.texts(list));
    }

    static void layout(View view) {
        // Exactly 480 px wide and at most 4000 px tall, then laid out at the measured height, so
        // tall lists get all their rows up to that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type in the manager's list, or null when there is
        // none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The fragment of the flow that the activity shows, once its view is there. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Waits until the container holds that type and its view has been created, so callers can
        // use its binding at once.
        StandIn.waitUntil(type.getSimpleName(), () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            return type.isInstance(f) && f.getView() != null;
        });
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // The dialog fragment is added asynchronously, so the wait is for its tag; the result is
        // cast to DialogFragment.
        StandIn.waitUntil("the dialog " + tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View button(DialogFragment dialog, int which) {
        // The dialog must be an AlertDialog; which is a DialogInterface button constant.
        return ((AlertDialog) dialog.getDialog()).getButton(which);
    }

    /** Taps a dialog's button; the dialog hands the tap on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the send to finish: the progress dialog gone and the outcome shown. */
    static Dialog sent(FragmentActivity activity, Dialog before) {
        // Done means that both dialog fragments are gone and that the latest dialog is a new one
        // and is showing.
        StandIn.waitUntil("the broadcast to be sent", () -> activity.getSupportFragmentManager().findFragmentByTag(GenericDialogFragment.FRAGMENT_TAG) == null
                && activity.getSupportFragmentManager().findFragmentByTag(ScheduledOptionsDialogFragment.FRAGMENT_TAG) == null
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static JsonObject broadcastWithHeadline(String headline) {
        JsonObject b = find("headline", headline);
        assertNotNull("the broadcast " + headline, b);
        return b;
    }

    static JsonObject broadcastWithMessage(String message) {
        JsonObject b = find("customMessage", message);
        assertNotNull("the broadcast " + message, b);
        return b;
    }

    static JsonObject find(String key, String value) {
        Store store = StandIn.server().store();
        // Locked on the store while it is read, as the other read of the store also does.
        synchronized (store) {
            for (JsonObject b : store.broadcasts.values()) {
                // The first broadcast whose key holds that text is returned as a deep copy, so
                // later changes in the store do not reach it; null when none matches.
                if (b.has(key) && value.equals(b.get(key).getAsString())) return b.deepCopy();
            }
        }
        return null;
    }
}
