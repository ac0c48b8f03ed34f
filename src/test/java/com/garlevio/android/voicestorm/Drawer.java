package com.garlevio.android.voicestorm;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.sage.voices.R;

/**
 * What the drawer job tests (J31-J37) share: a signed-in Home screen reached from the launcher
 * start, and the drawer rows that open the screens.
 */
public final class Drawer {
    private Drawer() {
    }

    /**
     * Signs in, starts the app as the launcher does (StartupJob also caches the leaderboards that
     * the drawer lists) and opens the Home screen it starts.
     */
    public static HomeActivity home(String email, String password) {
        StandIn.signIn(email, password);
        return StandIn.launch(StandIn.startApp());
    }

    /** Taps the drawer row added with the given string and returns the intent it starts, if any. */
    public static Intent open(HomeActivity home, int item) {
        ListView list = home.findViewById(R.id.profile_community_option_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == item) {
                list.performItemClick(null, i, item);
                return org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
            }
        }
        fail("no drawer row " + home.getString(item));
        return null;
    }

    /** Taps the drawer header (my profile). */
    public static Intent openProfile(HomeActivity home) {
        ListView list = home.findViewById(R.id.profile_community_option_list);
        list.performItemClick(null, 0, 0);
        return org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
    }

    /** Lays a list out on a phone-sized area so that it binds its rows. */
    public static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }
}
