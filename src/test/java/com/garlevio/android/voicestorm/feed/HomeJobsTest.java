/*
 * Opens the Home screen as a member and as a manager and reads its tabs, its notification badge
 * and its drawer. Each tab's custom view carries the NavigationItem it was built from as its tag,
 * and item() reads the fragment class from that. The expected badge number comes from counting the
 * user's "New" notifications in the store, and the drawer's rows are read from its adapter, with
 * header views left out.
 */
package com.garlevio.android.voicestorm.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.activity.NavigationActivity;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment;
import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

/** J08: the Home shell's tabs, notification badge and drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @After
    public void closeScreens() {
        FeedScreens.close();
    }

    @Test
    public void memberHomeShowsFeedAndNotificationTabsTheBadgeAndTheDrawer() {
        HomeActivity home = FeedScreens.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);

        // A member gets two tabs, the feed and the notifications.
        assertEquals(2, home.getTabLayout().getTabCount());
        assertEquals(FeedFragment.class, item(home, 0).fragmentClass);
        assertEquals(NotificationFragment.class, item(home, 1).fragmentClass);
        TextView badge = FeedScreens.find(home.getTabLayout().getTabAt(1).getCustomView(), TextView.class);
        // The badge is the first TextView found in the notification tab's custom view.
        assertEquals(String.valueOf(newNotifications(StandIn.MEMBER)), badge.getText().toString());

        ListView drawer = home.findViewById(R.id.profile_community_option_list);
        // If the drawer has not laid out any children yet, its adapter builds the first row so
        // that the name can still be read.
        assertEquals("Maria Member", ((TextView) FeedScreens.find(drawer.getChildCount() > 0 ? drawer.getChildAt(0)
                : drawer.getAdapter().getView(0, null, drawer), TextView.class)).getText().toString());
        List<String> rows = rows(drawer);
        assertTrue(rows.toString(), rows.contains("Invite contacts") && rows.contains("Terms and conditions"));
    }

    @Test
    public void managerHomeAlsoHasTheBroadcastTab() {
        HomeActivity home = FeedScreens.home(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);

        // A manager gets a third tab, checked below to be the broadcast one.
        assertEquals(3, home.getTabLayout().getTabCount());
        assertEquals(ManagerBroadcastFragment.class, item(home, 2).fragmentClass);
    }

    private static NavigationActivity.NavigationItem<?> item(HomeActivity home, int tab) {
        TabLayout.Tab shown = home.getTabLayout().getTabAt(tab);
        // The tab's custom view holds its NavigationItem as its tag.
        return (NavigationActivity.NavigationItem<?>) shown.getCustomView().getTag();
    }

    private static List<String> rows(ListView drawer) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = drawer.getAdapter();
        // Starting at the header count skips the header views, so only option rows are read; rows
        // with no TextView are left out.
        for (int i = drawer.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, drawer);
            TextView text = FeedScreens.find(row, TextView.class);
            if (text != null) {
                rows.add(text.getText().toString());
            }
        }
        return rows;
    }

    private static int newNotifications(long userId) {
        Store store = StandIn.server().store();
        int count = 0;
        synchronized (store) {
            for (JsonObject n : store.notifications.values()) {
                // Only notifications of the given user in state "New" are counted, which is the
                // number the badge should show.
                if (n.get("_userId").getAsLong() == userId && "New".equals(n.get("_state").getAsString())) {
                    count++;
                }
            }
        }
        return count;
    }
}
