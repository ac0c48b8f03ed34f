/*
 * Checks that notification categories switched on the settings screen are saved to the server and
 * shown again when the screen reopens. The test opens the screen from Home's drawer, flips two
 * switches, saves through the options menu and reads the saved prefs from StandIn's store. The
 * toggle helper polls until a category's row is bound, then returns the switch that shares that
 * row's parent. The After method removes the saved prefs so later tests start from the defaults.
 */
package com.garlevio.android.voicestorm.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Drawer;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.Store;

/** J35: notification categories toggled on the settings screen are saved and stay. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsJobsTest {

    @After
    public void restore() {
        // The store is read and written only inside synchronized blocks on the store itself, the
        // same lock every store access in these tests takes.
        Store store = StandIn.server().store();
        synchronized (store) {
            // Removing the whole "_prefs" object, not single keys, leaves the member with no saved
            // prefs, so the defaults asserted at the start of the test hold again.
            store.users.get(StandIn.MEMBER).remove("_prefs");
        }
    }

    @Test
    public void toggledCategoriesAreSavedAndStay() {
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        final NotificationSettingsActivity settings = StandIn.launch(Drawer.open(home, R.string.profile_community_drawer_item_notifications));
        // Weekly digest starts off and Replies and likes starts on, so one click on each reverses
        // both.
        assertFalse(toggle(settings, "Weekly digest").isChecked());
        assertTrue(toggle(settings, "Replies and likes").isChecked());

        toggle(settings, "Weekly digest").performClick();
        toggle(settings, "Replies and likes").performClick();
        settings.invalidateOptionsMenu();
        // The settings screen finishes once the save is done, so the wait below polls isFinishing
        // rather than the store.
        shadowOf(settings).clickMenuItem(0);
        StandIn.waitUntil("the settings to be saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject saved = store.users.get(StandIn.MEMBER).getAsJsonObject("_prefs");
            // Exactly two keys are saved, one for each switch that was flipped.
            assertEquals(2, saved.size());
            assertTrue(saved.get("email-digest").getAsBoolean());
            assertFalse(saved.get("mobile-comments").getAsBoolean());
        }

        // A fresh launch has to read its state back from the server, so the flipped switches prove
        // the save persisted.
        NotificationSettingsActivity again = StandIn.launch(Drawer.open(home, R.string.profile_community_drawer_item_notifications));
        assertTrue(toggle(again, "Weekly digest").isChecked());
        assertFalse(toggle(again, "Replies and likes").isChecked());
    }

    /** The switch of a category, once the list has loaded. */
    private static SwitchCompat toggle(NotificationSettingsActivity settings, final String category) {
        // The label array has one slot so the anonymous Callable can hand out the view it finds,
        // since captured locals must be final.
        final RecyclerView list = settings.findViewById(R.id.notification_settings_recycler);
        final TextView[] label = new TextView[1];
        StandIn.waitUntil("the category " + category, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drawer.layout runs on every poll before the search, so each attempt looks at the
                // list's current rows.
                Drawer.layout(list);
                label[0] = Views.find(list, TextView.class, category);
                return label[0] != null;
            }
        });
        // The switch is looked up under the label's parent, which assumes the label and its switch
        // sit in the same row view.
        return Views.find((View) label[0].getParent(), SwitchCompat.class, null);
    }
}
