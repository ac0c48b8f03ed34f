/*
 * Checks the category feed of a community that files content by category. Before each test the
 * member's _subscriptions are copied and the seed is switched to categories with landing category
 * 20; after each test the copy and the seed values are put back. One test ticks categories on
 * ManageFeedActivity, saves, and expects the stored subscriptions and the feed spinner to follow.
 * The other requires a selection and expects an emptied selection to be refused with a toast,
 * leaving the store unchanged.
 */
package com.garlevio.android.voicestorm.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Drawer;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.server.Store;

/** J21: a community that files its content by category; ticking categories changes the category feed. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsJobsTest {
    /**
     * Copy of the member's subscriptions taken before each test and written back after it;
     * deepCopy keeps it apart from later changes to the stored element.
     */
    private JsonElement subscriptions;

    @Before
    public void useCategories() {
        Store store = StandIn.server().store();
        synchronized (store) {
            subscriptions = store.users.get(StandIn.MEMBER).get("_subscriptions").deepCopy();
            store.seed.getAsJsonObject("communityInfo").addProperty("useCategoriesForContent", true);
            // (a top-level landing category: the feed looks for it among the top-level categories only)
            store.seed.getAsJsonObject("categories").addProperty("landingPageDefaultCategory", 20);
        }
    }

    @After
    public void restore() {
        Store store = StandIn.server().store();
        synchronized (store) {
            // Puts back the saved copy and every seed value the tests change;
            // requireSubscriptionSelection is reset too, as @After runs after each test, whichever
            // set it.
            store.users.get(StandIn.MEMBER).add("_subscriptions", subscriptions);
            store.seed.getAsJsonObject("communityInfo").addProperty("useCategoriesForContent", false);
            store.seed.getAsJsonObject("categories").addProperty("landingPageDefaultCategory", 21);
            store.seed.getAsJsonObject("categories").addProperty("requireSubscriptionSelection", false);
        }
    }

    @Test
    public void tickedCategoriesAreSavedAndTheCategoryFeedFollowsThem() {
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // Built from the signed-in start intent and kept as a controller so the screen can be
        // paused and resumed at the end.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, StandIn.startApp()).setup();
        final HomeActivity home = controller.get();
        // Maria follows Events & benefits; Company news is forced on everyone.
        final Spinner spinner = assertCategories(home, "News", "Company news", "Events & benefits");

        // The last spinner item is the manage entry, which starts ManageFeedActivity instead of
        // filtering the feed.
        spinner.setSelection(spinner.getCount() - 1);
        Intent next = StandIn.nextStartedActivity(home);
        assertEquals(ManageFeedActivity.class.getName(), next.getComponent().getClassName());
        final ManageFeedActivity manage = StandIn.launch(next);
        final RecyclerView list = manage.findViewById(R.id.subscriptions_list);
        StandIn.waitUntil("the categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays out the list on each poll until the Industry row exists.
                Drawer.layout(list);
                return Views.find(list, TextView.class, "Industry") != null;
            }
        });
        // Industry is ticked with its sub icon and Events & benefits unticked with its parent
        // icon.
        toggle(list, "Industry", R.id.subscription_state_sub);
        toggle(list, "Events & benefits", R.id.subscription_state_parent);
        shadowOf(manage).clickMenuItem(R.id.menu_done);
        StandIn.waitUntil("the subscriptions to be saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen finishing marks that saving is over.
                return manage.isFinishing();
            }
        });
        Store store = StandIn.server().store();
        synchronized (store) {
            // Compared as a string, so the stored array must hold exactly these two ids in this
            // order.
            assertEquals("[21,22]", store.users.get(StandIn.MEMBER).get("_subscriptions").toString());
        }

        // After a pause and resume of the home screen, the spinner must list Industry in place of
        // Events & benefits.
        controller.pause().resume();
        assertCategories(home, "News", "Company news", "Industry");
    }

    @Test
    public void aRequiredSelectionCannotBeLeftEmpty() {
        Store store = StandIn.server().store();
        synchronized (store) {
            // Set inside this test only, so the other test needs no selection; @After resets it.
            store.seed.getAsJsonObject("categories").addProperty("requireSubscriptionSelection", true);
        }
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        Spinner spinner = assertCategories(home, "News", "Company news", "Events & benefits");
        spinner.setSelection(spinner.getCount() - 1);
        ManageFeedActivity manage = StandIn.launch(StandIn.nextStartedActivity(home));
        final RecyclerView list = manage.findViewById(R.id.subscriptions_list);
        StandIn.waitUntil("the categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawer.layout(list);
                return Views.find(list, TextView.class, "News") != null;
            }
        });
        // News on and off again takes its forced child along; then Events & benefits off.
        toggle(list, "News", R.id.subscription_state_parent);
        toggle(list, "News", R.id.subscription_state_parent);
        toggle(list, "Events & benefits", R.id.subscription_state_parent);
        shadowOf(manage).clickMenuItem(R.id.menu_done);

        // Done is refused: the toast carries the required-selection text, the screen stays open,
        // and the stored subscriptions still equal the copy taken before the test.
        assertEquals(manage.getString(R.string.error_subscription_required), ShadowToast.getTextOfLatestToast());
        assertFalse(manage.isFinishing());
        synchronized (store) {
            assertEquals(subscriptions, store.users.get(StandIn.MEMBER).get("_subscriptions"));
        }
    }

    private static void toggle(RecyclerView list, String category, int icon) {
        // The icon is looked up in the name's parent, so the name and its icons must share one
        // parent view.
        View name = Views.find(list, TextView.class, category);
        ((ViewGroup) name.getParent()).findViewById(icon).performClick();
    }

    /** The category spinner of the feed lists these categories (and the manage entry). */
    private static Spinner assertCategories(final HomeActivity home, String... names) {
        // List.toString gives the expected form: News and Company news give [News, Company news],
        // matching how the shown names are joined below.
        final String expected = Arrays.asList(names).toString();
        final String[] shown = new String[1];
        final Spinner[] spinner = new Spinner[1];
        StandIn.waitUntil("the category spinner " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                spinner[0] = home.findViewById(R.id.toolbar_spinner);
                // Not ready until the spinner exists and holds a CategoryAdapter.
                if (spinner[0] == null || !(spinner[0].getAdapter() instanceof CategoryAdapter)) {
                    return false;
                }
                SpinnerAdapter adapter = spinner[0].getAdapter();
                // All items but the last are categories; the manage entry at the end is left out,
                // so a spinner of 4 items gives 3 names.
                String[] categories = new String[adapter.getCount() - 1];
                for (int i = 0; i < categories.length; i++) {
                    categories[i] = ((DsApiCategory) adapter.getItem(i)).name;
                }
                shown[0] = Arrays.asList(categories).toString();
                return expected.equals(shown[0]);
            }
        });
        // The spinner from the last poll, the one that matched.
        return spinner[0];
    }
}
