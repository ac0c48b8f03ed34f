package com.garlevio.android.voicestorm.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.sage.voices.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the feed, post and document job tests share: the signed-in Home screen and its feed. */
public final class FeedScreens {
    private FeedScreens() {
    }

    /** Signs in and opens the Home screen that the launcher start reaches. */
    public static HomeActivity home(String email, String password) {
        signIn(email, password);
        return launch(StandIn.startApp());
    }

    /**
     * Signs in and empties the caches as the sign-in screens do when they finish
     * (LoginTaskFragment.onLoginFinished). The tab pagers of Home screens that earlier tests left
     * open are taken off them first: their shared adapter would otherwise lay them out again with
     * the tabs of the new session.
     */
    public static void signIn(String email, String password) {
        for (AppCompatActivity earlier : new ArrayList<>(HelperActivity.getActivities())) {
            View pager = earlier.findViewById(R.id.navigation_activity_viewpager);
            if (pager != null) {
                ((ViewGroup) pager.getParent()).removeView(pager);
            }
        }
        StandIn.signIn(email, password);
        Caches.clearAll();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the activity that an intent names, as the platform would; close() ends it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            ActivityController<T> controller = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            opened.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the screens that launch() started, as leaving them does, so that their fragments stop
     * observing the caches that the next test fills.
     */
    public static void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The Home screen's feed tab, once its first page is shown. */
    public static FeedFragment feed(HomeActivity home) {
        FeedFragment feed = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedFragment) {
                feed = (FeedFragment) fragment;
            }
        }
        final FeedFragment shown = feed;
        StandIn.waitUntil("the feed's posts", () -> !titles(shown).isEmpty());
        return feed;
    }

    public static RecyclerView list(FeedFragment feed) {
        return find(feed.getView(), RecyclerView.class);
    }

    /** The titles of the posts that the feed's list holds, in order. */
    public static List<String> titles(FeedFragment feed) {
        List<String> titles = new ArrayList<>();
        for (DsApiPost post : ((FeedFragment.PostAdapter) list(feed).getAdapter()).getPosts()) {
            titles.add(post.title);
        }
        return titles;
    }

    /** The list row that shows the post, scrolled into view. */
    public static View row(FeedFragment feed, String postId) {
        List<DsApiPost> posts = ((FeedFragment.PostAdapter) list(feed).getAdapter()).getPosts();
        int position = -1;
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).postId.equals(postId)) {
                position = i;
            }
        }
        return row(feed, position);
    }

    /** The list row at the position, scrolled into view. */
    public static View row(FeedFragment feed, final int position) {
        final RecyclerView list = list(feed);
        StandIn.waitUntil("row " + position, () -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the entry of the popup menu that was shown last. */
    public static void tapMenuEntry(String label) {
        int i = menuEntries().indexOf(label);
        if (i < 0) {
            throw new AssertionError("no menu entry " + label + " in " + menuEntries());
        }
        ListView entries = menu();
        entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, entries.getAdapter().getItemId(i));
    }

    /** The labels of the popup menu that was shown last. */
    public static List<String> menuEntries() {
        ListView entries = menu();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            labels.add(find(entries.getAdapter().getView(i, null, entries), TextView.class).getText().toString());
        }
        return labels;
    }

    private static ListView menu() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
    }

    /** Whether a visible text view in the tree shows the text. */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
