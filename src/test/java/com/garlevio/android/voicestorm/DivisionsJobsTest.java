package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlevio.android.voicestorm.customviews.DivisionsView;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.google.gson.JsonElement;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Store;

/** J34: the divisions I choose are saved, and my hidden division stays. */
@RunWith(RobolectricTestRunner.class)
public class DivisionsJobsTest {
    /**
     * Deep copy of the manager's _divisionIds taken before the test, so restore can put back the
     * original list after the screen changes it.
     */
    private JsonElement before;

    @After
    public void restore() {
        Store store = StandIn.server().store();
        synchronized (store) {
            store.users.get(StandIn.MANAGER).add("_divisionIds", before);
        }
    }

    @Test
    public void chosenDivisionsAreSavedKeepingTheHiddenOne() {
        Store store = StandIn.server().store();
        synchronized (store) {
            before = store.users.get(StandIn.MANAGER).get("_divisionIds").deepCopy();
        }
        HomeActivity home = Drawer.home(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        final DivisionsActivity divisions = StandIn.launch(Drawer.open(home, R.string.profile_community_drawer_item_divisions));
        final DivisionsView list = Views.find(divisions.findViewById(R.id.container), DivisionsView.class, null);
        StandIn.waitUntil("the divisions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawer.layout(list);
                return Views.find(list, TextView.class, "Engineering") != null;
            }
        });
        assertTrue(checkBox(list, "Sales").isChecked());
        assertFalse(checkBox(list, "Engineering").isChecked());
        // Leadership has no row at all, unlike the two divisions that are shown.
        assertEquals(null, Views.find(list, TextView.class, "Leadership"));

        // Out of edit mode a tap changes nothing.
        row(list, "Engineering").performClick();
        assertFalse(checkBox(list, "Engineering").isChecked());

        // The edit item's action view works as a toggle. The first click enters edit mode, and the
        // second leaves it, which leads to the save awaited below.
        View edit = shadowOf(divisions).getOptionsMenu().findItem(R.id.menu_divisions_edit).getActionView();
        edit.performClick();
        row(list, "Engineering").performClick();
        edit.performClick();

        StandIn.waitUntil("the divisions to be saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved().size() == 3;
            }
        });
        List<Long> ids = saved();
        // The ids may come back in any order; the list's text becomes the failure message.
        assertTrue(ids.toString(), ids.contains(10L) && ids.contains(12L) && ids.contains(13L));
        // Lays the list out again so its rows rebind before the checkbox is read.
        Drawer.layout(list);
        assertTrue(checkBox(list, "Engineering").isChecked());
    }

    private static List<Long> saved() {
        Store store = StandIn.server().store();
        List<Long> ids = new ArrayList<>();
        synchronized (store) {
            for (JsonElement id : store.users.get(StandIn.MANAGER).getAsJsonArray("_divisionIds")) {
                ids.add(id.getAsLong());
            }
        }
        return ids;
    }

    private static View row(DivisionsView list, String name) {
        // A row is the parent view of its label. If find returns null for a missing label, this
        // throws a NullPointerException.
        return (View) Views.find(list, TextView.class, name).getParent();
    }

    private static CheckBox checkBox(DivisionsView list, String name) {
        return Views.find(row(list, name), CheckBox.class, null);
    }
}
