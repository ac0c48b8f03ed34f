/*
 * Tests the post menu's entries and a post's document on the home feed, which FeedScreens opens
 * and closes after each test. The first test grants storage and registers one app that shares
 * plain text, signs the manager in and taps each menu entry of post p1001. It checks what each
 * entry starts: the share text with the short link for share and e-mail, the report recipient with
 * the link for report, and the post id for broadcast. It then checks that post p1004, which may
 * not be shared, offers three entries. The second test strips p1001's share text and description
 * and expects the e-mail to carry the short link alone, then restores the seeded post. The third
 * taps a document of p1004 and expects a storage request first, with the download queued only
 * after the grant.
 */
package com.garlevio.android.voicestorm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.garlevio.android.voicestorm.BuildConfig;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeActivity;
import com.garlevio.android.voicestorm.feed.FeedFragment;
import com.garlevio.android.voicestorm.feed.FeedScreens;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.Store;

/** J12 (the post menu's share, e-mail, report and broadcast entries) and J13 (a post's document). */
@RunWith(RobolectricTestRunner.class)
public class PostMenuJobsTest {
    /**
     * Share text of p1001; the share and e-mail entries must send it, a line break, then the short
     * link.
     */
    private static final String SHARE_TEXT = "Proud to see Acme open its new Lyon office!";

    @After
    public void closeScreens() {
        FeedScreens.close();
    }

    @Test
    public void menuEntriesStartTheShareEmailReportAndBroadcastScreens() {
        // storage allowed (the post's image is saved for sharing) and one app that shares text
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.ShareActivity";
        notes.nonLocalizedLabel = "Notes";
        // Registering this ResolveInfo makes the package manager report one app for ACTION_SEND of
        // text/plain, so the share chooser can offer it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        HomeActivity home = FeedScreens.home(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        FeedFragment feed = FeedScreens.feed(home);
        // The short link carries the sharing user's id as its u parameter, here the manager's.
        String shortLink = StandIn.server().baseUrl() + "/p/p1001?u=" + StandIn.MANAGER;

        // The entry labelled More options is the share entry; the notes app's choice must be among
        // the chooser's intents, and it carries the text.
        Intent share = chooserTarget(menu(home, feed, "More options"), "com.example.notes");
        assertEquals(SHARE_TEXT + "\n" + shortLink, share.getStringExtra(Intent.EXTRA_TEXT));

        Intent email = chooserTarget(menu(home, feed, "Email post"), null);
        assertEquals("Acme opens its new Lyon office", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(SHARE_TEXT + "\n" + shortLink, email.getStringExtra(Intent.EXTRA_TEXT));

        Intent report = chooserTarget(menu(home, feed, "Report post"), null);
        assertArrayEquals(new String[]{BuildConfig.REPORT_POST_RECIPIENT}, report.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(report.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(shortLink));

        Intent broadcast = menu(home, feed, "Broadcast");
        assertEquals(BroadcastComposeActivity.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("p1001", broadcast.getStringExtra("com.garlevio.android.voicestorm.PostId"));

        // a post that may not be shared offers no share entries
        FeedScreens.row(feed, "p1004").findViewById(R.id.menu_post).performClick();
        // The share and e-mail entries are absent; broadcast, hide and report stay.
        assertEquals(Arrays.asList("Broadcast", "Hide post", "Report post"), FeedScreens.menuEntries());
    }

    @Test
    public void postWithoutShareTextOrDescriptionIsEmailedAsTheShortLinkAlone() {
        Store store = StandIn.server().store();
        JsonObject seeded;
        synchronized (store) {
            // The original object is kept to be put back in finally, so later tests see the seeded
            // post even if an assertion fails.
            seeded = store.posts.get("p1001");
            // A deep copy, so removing properties from it leaves the kept original whole.
            JsonObject bare = seeded.deepCopy();
            bare.remove("suggestedShareText");
            bare.remove("description");
            store.posts.put("p1001", bare);
        }
        try {
            HomeActivity home = FeedScreens.home(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
            FeedFragment feed = FeedScreens.feed(home);

            Intent email = chooserTarget(menu(home, feed, "Email post"), null);
            // With neither share text nor description, the text is just the short link, with no
            // line break before it.
            assertEquals(StandIn.server().baseUrl() + "/p/p1001?u=" + StandIn.MANAGER, email.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            synchronized (store) {
                store.posts.put("p1001", seeded);
            }
        }
    }

    @Test
    public void documentIsResolvedAndHandedToTheDownloadManagerOnceStorageIsAllowed() {
        HomeActivity home = FeedScreens.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        FeedFragment feed = FeedScreens.feed(home);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE));

        // Taps the first row of p1004's document list, which starts the download path.
        FeedScreens.find(FeedScreens.row(feed, "p1004").findViewById(R.id.documents_view), android.support.v7.widget.RecyclerView.class)
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        // The permission request is made after the document is resolved, so the test waits for it.
        StandIn.waitUntil("the storage request", () -> shadowOf(home).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Nothing is queued while storage is only being asked for.
        assertEquals(0, downloads.getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests itself; calling the callback with a
        // grant is what lets the download go on.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        StandIn.waitUntil("the download", () -> downloads.getRequestCount() > 0);
        // The last request is the one this tap made.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
        // The document's address is built from the server's base URL, and its file name becomes
        // the download's title.
        assertEquals(StandIn.server().baseUrl() + "/media/doc/d-7001/benefits-guide-2024.pdf", request.getUri().toString());
        assertEquals("benefits-guide-2024.pdf", request.getTitle().toString());
        assertEquals("application/pdf", request.getMimeType().toString());
    }

    /** Opens the menu of the post p1001, taps the entry and returns the intent it starts. */
    private static Intent menu(HomeActivity home, FeedFragment feed, String entry) {
        // Each call taps the menu again, so every entry is reached from a freshly opened menu.
        FeedScreens.row(feed, "p1001").findViewById(R.id.menu_post).performClick();
        FeedScreens.tapMenuEntry(entry);
        // Reads the next intent the home screen started, so each entry's intent is taken once.
        return StandIn.nextStartedActivity(home);
    }

    /** The chooser's choice for the app (any app: null). */
    private static Intent chooserTarget(Intent chooser, String app) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<Parcelable> targets = new ArrayList<>();
        targets.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        if (chooser.hasExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            targets.addAll(Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)));
        }
        for (Parcelable target : targets) {
            if (app == null || app.equals(((Intent) target).getPackage())) {
                return (Intent) target;
            }
        }
        throw new AssertionError("no choice for " + app + " in " + targets);
    }
}
