/*
 * Tests the member's own profile: it is opened from Home's drawer, the edit form is filled in and
 * saved, and a photo picked from a registered gallery is uploaded. Each test snapshots the
 * member's server record before it runs and writes back the name and photo fields afterwards. The
 * helpers open the profile, open the editor, feed a generated PNG back through the gallery result,
 * and read the saved name and photo from StandIn's store under its lock.
 */
package com.garlevio.android.voicestorm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.garlevio.android.voicestorm.BranchDialog;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.Drawer;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.databinding.FragmentProfileEditBinding;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.server.Store;

/** J32: my profile from the drawer header; editing the name saves it, and a new photo is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * A deep copy taken before each test, so the edits the test makes cannot alter the values that
     * restoreMe writes back.
     */
    private JsonObject before;

    @Before
    public void keepMe() {
        Store store = StandIn.server().store();
        synchronized (store) {
            before = store.users.get(StandIn.MEMBER).deepCopy();
        }
    }

    @After
    public void restoreMe() {
        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject me = store.users.get(StandIn.MEMBER);
            // Only these five fields are written back, because they are the ones the name edit and
            // the photo upload change.
            for (String key : new String[]{"firstName", "lastName", "displayName", "fullName", "profilePictureImages"}) {
                me.add(key, before.get(key));
            }
        }
    }

    @Test
    public void profileShowsMeAndEditSavesNameAndUploadsPhoto() throws Exception {
        final ProfileActivity profile = openMyProfile();
        assertEquals("Maria Member", profile.getTitle().toString());

        FragmentProfileEditBinding form = edit(profile);
        assertEquals("Maria", form.firstNameEdit.getText().toString());

        // A 64×48 photo is small enough to be uploaded at its own width, which the last assertion
        // checks.
        pickPhoto(profile, form, 64, 48);

        // A required field left empty is caught before anything is sent.
        form.firstNameEdit.setText("Mary");
        form.lastNameEdit.setText("");
        form.saveButton.performClick();
        assertNotNull(form.lastNameEdit.getError());
        // The empty last name is caught before anything is sent, so the server still holds the old
        // value.
        assertEquals("Member", stored("lastName"));

        form.lastNameEdit.setText("Jones");
        form.saveButton.performClick();
        StandIn.waitUntil("the editor to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The editor fragment is removed once the save succeeds, so its absence marks the
                // point where the store holds the new values.
                return StandIn.fragment(profile, ProfileEditFragment.FRAGMENT_TAG) == null;
            }
        });
        assertEquals("Mary", stored("firstName"));
        assertEquals("Jones", stored("lastName"));
        assertEquals("Mary Jones", profile.getTitle().toString());
        assertEquals(64, uploadedPhotoWidth());
    }

    @Test
    public void aPhotoOverTwoMegabytesIsResizedBeforeUpload() throws Exception {
        final ProfileActivity profile = openMyProfile();
        // The storage write permission is granted before the photo is picked, so the resize step
        // runs with the permission already held.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentProfileEditBinding form = edit(profile);

        pickPhoto(profile, form, 1600, 1200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the large photo is picked, the screen shows a resize prompt under
        // GenericDialogFragment's tag, and its positive button accepts the resize.
        GenericDialogFragment resize = (GenericDialogFragment) StandIn.fragment(profile, GenericDialogFragment.FRAGMENT_TAG);
        ((AlertDialog) resize.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the prompt gives way to the progress dialog
        StandIn.waitUntil("the resized photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The same tag is reused for the progress dialog, so the wait ends when no dialog
                // under that tag remains, which is when the resize has finished.
                return StandIn.fragment(profile, GenericDialogFragment.FRAGMENT_TAG) == null;
            }
        });
        form.saveButton.performClick();
        StandIn.waitUntil("the editor to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.fragment(profile, ProfileEditFragment.FRAGMENT_TAG) == null;
            }
        });
        int width = uploadedPhotoWidth();
        // The width is used as the assertion message, so a failure shows the width that was
        // actually stored; 1600 is expected to come down to at most 800.
        assertTrue(String.valueOf(width), width > 0 && width <= 800);
    }

    /**
     * Signs me in and opens my profile from Home's drawer once the app's start-up window is over:
     * within it (Caches.isWithinStartupWindow) ProfileFragment sends the screen back to Main.
     */
    private static ProfileActivity openMyProfile() {
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // Polls until Caches.isWithinStartupWindow turns false, and only then starts the profile.
        StandIn.waitUntil("the start-up window to pass", () -> !Caches.isWithinStartupWindow());
        return StandIn.launch(Drawer.openProfile(home));
    }

    /** Opens the editor from the profile's menu. */
    private static FragmentProfileEditBinding edit(ProfileActivity profile) {
        shadowOf(profile).clickMenuItem(R.id.menu_profile_edit);
        // Idling lets the fragment transaction started by the menu click commit, so the editor
        // fragment and its view exist when the binding is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return DataBindingUtil.getBinding(StandIn.fragment(profile, ProfileEditFragment.FRAGMENT_TAG).getView());
    }

    /** Picks a photo of that size from the gallery on the edit form. */
    private static void pickPhoto(ProfileActivity profile, FragmentProfileEditBinding form, int width, int height) throws Exception {
        // The file name carries the width, so the small photo and the large photo are written to
        // different files in the cache directory.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me-" + width + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] noise = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            // Each pixel is fully opaque with random RGB values, so the PNG barely compresses:
            // 1600×1200 gives 1,920,000 pixels at about three bytes each, roughly 5.7 MB, well
            // over two megabytes. The fixed seed makes the file the same on every run.
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        bitmap.setPixels(noise, 0, width, 0, 0, width, height);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // Registers an activity for the image GET_CONTENT intent, so the app finds a gallery to
        // start when it resolves the pick intent.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        form.avatarContainer.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BranchDialog branch = (BranchDialog) StandIn.fragment(profile, BranchDialog.FRAGMENT_TAG);
        // Taps the option of the BranchDialog's view whose tag equals Integer 4; the assertion
        // that follows confirms that it starts the GET_CONTENT pick.
        branch.getView().findViewWithTag(4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        // Returns the file's URI as if the gallery had picked it, which sends the photo into the
        // edit form.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The width of my photo as the server stored it, a JPEG. */
    private static int uploadedPhotoWidth() {
        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject original = store.users.get(StandIn.MEMBER).getAsJsonObject("profilePictureImages").getAsJsonObject("Original");
            String url = original.get("url").getAsString();
            // The blob id is the part of the URL after the last '/', and its stored type must be
            // JPEG even though the picked file was a PNG.
            assertEquals("image/jpeg", store.blobTypes.get(url.substring(url.lastIndexOf('/') + 1)));
            return original.get("width").getAsInt();
        }
    }

    private static String stored(String field) {
        Store store = StandIn.server().store();
        synchronized (store) {
            // Reads the field's current value from the member's record under the store lock, so
            // the tests can compare the server side with the screen.
            return store.users.get(StandIn.MEMBER).get(field).getAsString();
        }
    }
}
