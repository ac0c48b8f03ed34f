package com.garlevio.android.voicestorm;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlevio.android.voicestorm.broadcast.BroadcastPopupActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.sage.voices.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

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
        Intent next = StandIn.startApp();
        return StandIn.launch(next.getComponent().getClassName().equals(BroadcastPopupActivity.class.getName()) ? next() : next);
    }

    /** Taps the drawer row added with the given string and returns the intent it starts, if any. */
    public static Intent open(HomeActivity home, int item) {
        ListView list = home.findViewById(R.id.profile_community_option_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == item) {
                list.performItemClick(null, i, item);
                return started();
            }
        }
        fail("no drawer row " + home.getString(item));
        return null;
    }

    /** Taps the drawer header (my profile). */
    public static Intent openProfile(HomeActivity home) {
        ListView list = home.findViewById(R.id.profile_community_option_list);
        list.performItemClick(null, 0, 0);
        return started();
    }

    /**
     * The next screen started, if any, passing over the urgent broadcast pop-up (J25) that the
     * feed raises for the seeded urgent broadcast whenever Home loads it.
     */
    private static Intent started() {
        Intent next;
        do {
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent().getClassName().equals(BroadcastPopupActivity.class.getName()));
        return next;
    }

    /** Waits for the next screen started, passing over the urgent broadcast pop-up. */
    public static Intent next() {
        final Intent[] next = new Intent[1];
        StandIn.waitUntil("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = started();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Lays a list out on a phone-sized area so that it binds its rows. */
    public static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }
}
