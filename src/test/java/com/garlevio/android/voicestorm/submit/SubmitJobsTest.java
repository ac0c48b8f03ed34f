/*
 * Drives the app's post-submission flows end to end under Robolectric against the server reached
 * through StandIn, checking results in its store under the store's monitor. Most tests start a
 * flow, either a shared text intent to MainActivity or a branch of the feed's submit button
 * dialog. They then find the SubmitPostActivity intent among the started activities with
 * submitScreen, launch it, submit, and check the newest stored post. Photo and video flows first
 * register a handler from another package for the pick or capture intent with answer, then feed
 * the result back through receiveResult. The last two tests check refusals: a link that is no web
 * address, and a video over four minutes.
 */
package com.garlevio.android.voicestorm.submit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;

import com.garlevio.android.voicestorm.BranchDialog;
import com.garlevio.android.voicestorm.Drawer;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.databinding.FragmentSubmitPostBinding;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.server.Store;

/** J19: submitting a post: a link shared in from another app, a picked photo, a recorded video. */
@RunWith(RobolectricTestRunner.class)
public class SubmitJobsTest {

    @Test
    public void sharedLinkOpensSubmitWithItsMetadataAndIsPosted() throws Exception {
        // Signs in as the member whose id the stored post must carry as _creatorId at the end.
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // A plain-text ACTION_SEND with the URL in EXTRA_TEXT; the same URL must come back as the
        // post's permaLink.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://www.example.org/blog/quarterly-results");
        // As on a device, the main screen is destroyed as soon as it finishes, whether or not the
        // import has answered: the stand-in holds its answers while setup idles the main looper,
        // which then runs task by task.
        Store store = StandIn.server().store();
        ActivityController<MainActivity> controller;
        synchronized (store) {
            controller = Robolectric.buildActivity(MainActivity.class, send).setup();
        }
        MainActivity main = controller.get();
        long end = System.currentTimeMillis() + 60000;
        // Runs the main looper one task at a time until MainActivity finishes, giving up after 60
        // seconds; when the looper is idle it sleeps 20 ms so answers from other threads can post
        // new tasks.
        while (!main.isFinishing() && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        controller.destroy();
        // The submit intent is read from the intents that main recorded as started, which outlive
        // the destroyed activity.
        Intent next = submitScreen(main);

        final SubmitPostActivity submit = StandIn.launch(next);
        final SubmitPostFragment fragment = (SubmitPostFragment) StandIn.fragment(submit, SubmitPostFragment.FRAGMENT_TAG);
        // The form is reached through its data binding, found from the fragment's root view.
        final FragmentSubmitPostBinding form = DataBindingUtil.getBinding(fragment.getView());
        // Both values are filled in without any typing, so they come from the link import.
        assertEquals("Quarterly results", form.titleLabel.getText().toString());
        assertEquals("An article from example.org.", form.descriptionText.getText().toString());
        // The candidate image is downloaded and paged.
        StandIn.waitUntil("the candidate image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until the pager has an adapter, so the checks below run after the import
                // has settled.
                return form.viewPager.getAdapter() != null;
            }
        });

        // An empty title is refused before anything is sent.
        int posts;
        synchronized (store) {
            // Post count before submitting, so the check after the confirmation proves the count
            // grew by exactly one.
            posts = store.posts.size();
        }
        form.titleLabel.performClick();
        // bylineEdit holds the post's title: the text set into it below is what the stored post
        // carries as title.
        form.bylineEdit.setText("");
        // (the submit button ignores taps within a second of the last one)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(submit).clickMenuItem(R.id.menu_submit_post);
        assertNotNull(form.bylineEdit.getError());

        form.bylineEdit.setText("Our quarterly results");
        // Waits out the one-second tap guard again, or the second tap would be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(submit).clickMenuItem(R.id.menu_submit_post);
        StandIn.waitUntil("the confirmation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.fragment(submit, SubmitPostFragment.ConfirmSuccessDialogFragment.FRAGMENT_TAG) != null;
            }
        });
        // The confirmation alone does not show what was stored, so the store is read under the
        // same lock held around setup.
        synchronized (store) {
            assertEquals(posts + 1, store.posts.size());
            JsonObject post = newest(store);
            assertEquals("Our quarterly results", post.get("title").getAsString());
            assertEquals(StandIn.MEMBER, post.get("_creatorId").getAsLong());
            assertEquals("https://www.example.org/blog/quarterly-results", post.get("permaLink").getAsString());
            assertTrue(post.getAsJsonObject("images").getAsJsonObject("Original").get("url").getAsString()
                    .contains("/media/img/600x315/"));
        }
    }

    @Test
    public void photoPickedFromTheFeedIsResizedAndUploaded() throws Exception {
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // Granted through the application shadow, so a check of this permission passes without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A photo of over 5 MB in the gallery.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        // A 320x240 bitmap compressed as PNG, then 6 << 20 = 6,291,456 zero bytes, puts the file
        // above the 5,242,880 bytes (5 MiB) that the resized file must not exceed, while it still
        // starts with a readable PNG.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x2E, 0x7D, 0x32));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.write(new byte[6 << 20]);
        }
        // Lets an app of another package answer image picks.
        answer(home, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));

        // Option 1 of the branch dialog leads to the ACTION_GET_CONTENT pick asserted next.
        chooseBranch(home, 1);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picked photo comes back as a file Uri in the result data.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A dialog with a positive button shows after the pick and is confirmed before the submit
        // screen starts.
        pressPositive(home);

        Intent next = submitScreen(home);
        Uri resized = next.getParcelableExtra("com.garlevio.android.voicestorm.PostImageUrl");
        File small = new File(resized.getPath());
        // The submit screen gets a new file, not the picked one: non-empty and at most 5,242,880
        // bytes, below even the 6 MiB padding alone.
        assertTrue(small.length() > 0 && small.length() <= 5242880);
        final SubmitPostActivity submit = StandIn.launch(next);
        submitWithTitle(submit, "Team photo");

        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject post = newest(store);
            assertEquals("Team photo", post.get("title").getAsString());
            String url = post.getAsJsonObject("images").getAsJsonObject("Original").get("url").getAsString();
            // The blob is stored under the URL's last path segment; its length equals the resized
            // file, so the resized copy, not the original, was uploaded.
            assertEquals(small.length(), store.blobs.get(url.substring(url.lastIndexOf('/') + 1)).length);
        }
    }

    @Test
    public void videoCapturedFromTheFeedIsStartedUploadedAndCompleted() throws Exception {
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // Random seeded with 7 gives the same 300,000 bytes on every run, and random content makes
        // the byte-exact check of the upload meaningful.
        byte[] recorded = new byte[300000];
        new Random(7).nextBytes(recorded);
        // 12000 is the duration in milliseconds (12 seconds) that the metadata reports and the
        // post must carry.
        Uri video = recordVideo(home, recorded, "12000");

        Intent next = submitScreen(home);
        // The submit intent carries the same Uri the camera was told to write to.
        assertEquals(video, next.getParcelableExtra("com.garlevio.android.voicestorm.PostVideoUrl"));
        final SubmitPostActivity submit = StandIn.launch(next);
        submitWithTitle(submit, "Our new lab");

        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject post = newest(store);
            assertEquals("Our new lab", post.get("title").getAsString());
            assertEquals("Video", post.get("postType").getAsString());
            JsonObject media = post.getAsJsonArray("media").get(0).getAsJsonObject();
            assertEquals("video/mp4", media.get("mimeType").getAsString());
            // Width 640 and duration 12000 come from the metadata registered in recordVideo, not
            // from the bytes.
            assertEquals(640, media.get("width").getAsInt());
            assertEquals(12000, media.get("duration").getAsLong());
            String url = media.get("url").getAsString();
            // Every uploaded byte matches the recording, found by the last segment of the media
            // URL.
            assertArrayEquals(recorded, store.blobs.get(url.substring(url.lastIndexOf('/') + 1)));
        }
    }

    @Test
    public void linkDialogRefusesWhatIsNoWebAddressAndImportsALink() {
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // Option 2 opens the ImportLinkDialogFragment looked up next.
        chooseBranch(home, 2);
        ImportLinkDialogFragment dialog = (ImportLinkDialogFragment) StandIn.fragment(home, ImportLinkDialogFragment.FRAGMENT_TAG);
        EditText link = dialog.getDialog().findViewById(R.id.import_link_edit);
        Button importButton = dialog.getDialog().findViewById(R.id.import_link_import);

        // Text with no scheme or host; the error dialog must appear while the import dialog stays
        // added.
        link.setText("quarterly results");
        importButton.performClick();
        final FragmentActivity activity = home;
        StandIn.waitUntil("the import error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.fragment(activity, GenericDialogFragment.FRAGMENT_TAG) != null;
            }
        });
        assertTrue(dialog.isAdded());

        // Dismisses the error dialog; the same EditText and button are reused for the second try.
        pressPositive(home);
        link.setText("https://www.example.org/news/open-day");
        importButton.performClick();
        Intent next = submitScreen(home);
        // The valid link reaches the submit screen unchanged in the PostUrl extra.
        assertEquals("https://www.example.org/news/open-day", next.getStringExtra("com.garlevio.android.voicestorm.PostUrl"));
    }

    @Test
    public void videoOfMoreThanFourMinutesIsRefused() throws Exception {
        final HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // 241001 ms is 4 min 1.001 s, 1001 ms over the 240,000 ms of four minutes; the 1000 bytes
        // only need to exist.
        recordVideo(home, new byte[1000], "241001");
        StandIn.waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.fragment(home, GenericDialogFragment.FRAGMENT_TAG) != null;
            }
        });
        Intent started;
        // getNextStartedActivity removes each intent it returns, so the loop drains them all and
        // ends at null; none may target SubmitPostActivity.
        while ((started = shadowOf(home).getNextStartedActivity()) != null) {
            assertTrue(started.getComponent() == null
                    || !started.getComponent().getClassName().equals(SubmitPostActivity.class.getName()));
        }
    }

    /**
     * Records a video from the feed's submit button, as the camera app would: the bytes go into the
     * file that the app handed the camera, whose metadata gives 640x360 and the duration.
     */
    private static Uri recordVideo(HomeActivity home, byte[] recorded, String durationMillis) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Declares a camera, so a check for that system feature succeeds.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Maps mp4 to video/mp4, the mimeType the stored media must carry.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // One shared storage, as on a device: the public Movies folder lies in the external storage
        // (one folder for the test JVM, as FileProvider keeps the roots it found first).
        Path storage = Paths.get(System.getProperty("java.io.tmpdir"), "voicestorm-storage-" + System.getProperty("voicestorm.server").replaceAll("\\D", ""));
        // The storage root and the public folders point at the same path, so Movies resolves under
        // it as written below.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Lets an app of another package answer video capture.
        answer(home, new Intent(MediaStore.ACTION_VIDEO_CAPTURE));

        // Option 3 and then option 7 lead to the capture intent read next.
        chooseBranch(home, 3);
        chooseBranch(home, 7);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        // The app names its target file in EXTRA_OUTPUT; the bytes go to Movies plus that Uri's
        // last segment, so that Uri must name a file directly in Movies.
        Uri video = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(storage.resolve("Movies").resolve(video.getLastPathSegment()).toFile())) {
            out.write(recorded);
        }
        // Metadata is keyed by a DataSource built from the same Uri, so a retriever set up with
        // that Uri reports 640x360 and the given duration.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMillis);
        // RESULT_OK with no data, as the video already lies in the file named by EXTRA_OUTPUT.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return video;
    }

    /** The submit screen that starts next (the camera's intent or the urgent pop-up may come first). */
    private static Intent submitScreen(Activity from) {
        Intent next;
        do {
            // Intents with no component, such as the capture intent, or with another class are
            // skipped until the submit intent comes.
            next = StandIn.nextStartedActivity(from);
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(SubmitPostActivity.class.getName()));
        return next;
    }

    /** Lets an app of another package answer the intent. */
    private static void answer(Activity activity, Intent intent) {
        // A ResolveInfo naming an activity of another package; addResolveInfoForIntent makes the
        // package manager shadow return it for intents matching this one.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.other";
        other.activityInfo.name = "com.example.other.Answer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, other);
    }

    /** Taps the feed's submit button the first time, then the option of the branch dialog on screen. */
    private static void chooseBranch(HomeActivity home, int option) {
        // The submit button is tapped only while no option fragment shows, so a second call
        // (recordVideo's 3 then 7) picks in the dialog already open.
        if (StandIn.fragment(home, SubmitPostOptionFragment.FRAGMENT_TAG) == null) {
            Views.find(home.getWindow().getDecorView(), FloatingActionButton.class, null).performClick();
            // Idling runs the tap's fragment transaction before the dialog is looked up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        BranchDialog branch = (BranchDialog) StandIn.fragment(home, BranchDialog.FRAGMENT_TAG);
        // Options are found by view tag compared with the boxed int, so each tag must be an
        // Integer equal to option.
        branch.getView().findViewWithTag(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressPositive(FragmentActivity activity) {
        // Idles first so a dialog just committed is attached before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) StandIn.fragment(activity, GenericDialogFragment.FRAGMENT_TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types the title into the empty form, submits and waits for the confirmation. */
    private static void submitWithTitle(final SubmitPostActivity submit, String title) {
        SubmitPostFragment fragment = (SubmitPostFragment) StandIn.fragment(submit, SubmitPostFragment.FRAGMENT_TAG);
        FragmentSubmitPostBinding form = DataBindingUtil.getBinding(fragment.getView());
        form.bylineEdit.setText(title);
        // Waits out the one-second tap guard on the submit button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(submit).clickMenuItem(R.id.menu_submit_post);
        shadowOf(Looper.getMainLooper()).idle();
        // A generic dialog may show after the tap; it is confirmed only when present, so this
        // helper serves both the photo and the video test.
        if (StandIn.fragment(submit, GenericDialogFragment.FRAGMENT_TAG) != null) {
            pressPositive(submit);
        }
        StandIn.waitUntil("the confirmation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.fragment(submit, SubmitPostFragment.ConfirmSuccessDialogFragment.FRAGMENT_TAG) != null;
            }
        });
    }

    private static JsonObject newest(Store store) {
        JsonObject last = null;
        // Keeps the last value in the map's iteration order; that is the newest post only when the
        // map iterates in insertion order, and the result is null for an empty store.
        for (JsonObject post : store.posts.values()) {
            last = post;
        }
        return last;
    }
}
