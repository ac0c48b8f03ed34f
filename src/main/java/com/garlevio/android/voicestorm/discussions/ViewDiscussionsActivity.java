/*
 * Shows a post's discussion as tabs over a ViewPager: a likes tab, present only when
 * PostViewHelper.canCommentOnPost() is true, and a comments tab. The post comes from the cache or,
 * when absent, from PostTaskFragment.loadPost. That result is cached and then drives setupTabs.
 * Tab and page selection are kept in step: choosing a tab moves the pager and bolds its label, and
 * swiping a page selects its tab. After setup the activity observes the post so the count labels
 * follow like and comment changes. onPostCreate can also forward straight to the comment likes
 * screen when the intent carries that flag.
 */
package com.garlevio.android.voicestorm.discussions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.ProgressBarFragment;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

public class ViewDiscussionsActivity extends HelperActivity implements TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener, Caches.PostObserver {

    ViewPager viewPager;
    TabLayout tabLayout4;
    TabPagerAdapter tabAdapter;
    String postId;
    DsApiPost post;
    /**
     * Ordered tabs shared by the pager adapter and the TabLayout; entry i is both tab i and page
     * i.
     */
    List<TabHolder> tabs;
    TabHolder likesTab;
    TabHolder commentsTab;
    /**
     * Last position reported by onTabSelected.
     */
    int selectedTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getActivityHelper().returnToMainIfCached()) {
            if (savedInstanceState != null) {
                savedInstanceState.clear();
            }
        }
        super.onCreate(savedInstanceState);
        if (getActivityHelper().exitToMainOnExpiredSession()) {
            return;
        }

        // Slide-up enter animation paired with a still exit for the screen underneath.
        overridePendingTransition(R.anim.slide_up_enter, R.anim.still_exit);

        // Holds at most two entries, likes and comments.
        tabs = new ArrayList<>(2);
        // Show a close icon instead of the back arrow.
        getSupportActionBar().setHomeActionContentDescription(R.string.close_image_description);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cross);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentVisibility(View.VISIBLE);

        tabLayout4 = getTabLayout();
        // The pager is created in code and given a fixed id, which FragmentPagerAdapter uses when
        // tagging its page fragments.
        viewPager = new ViewPager(getContext());
        viewPager.setId(R.id.view_discussion_viewpager);
        binding.contentFrame.addView(viewPager);

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(tabAdapter);
        applyToolbarTint();

        // Populate the stored post.
        postId = getIntent().getStringExtra("com.garlevio.android.voicestorm.PostId");
        // A cached post builds the tabs right away; otherwise tab setup waits for onLoadPost.
        post = Caches.getPost(postId);
        if (post != null) {
            setupTabs();
        } else {
            fetchPost();
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {

        // The flag is removed before forwarding, so the same intent does not forward again if
        // onPostCreate runs once more. The forwarded parent id defaults to -1 here.
        if (getIntent().getBooleanExtra("com.garlevio.android.voicestorm.OpenDiscussionLike", false)) {
            getIntent().removeExtra("com.garlevio.android.voicestorm.OpenDiscussionLike");
            start(
                    this,
                    getIntent().getStringExtra("com.garlevio.android.voicestorm.PostId"),
                    getIntent().getLongExtra("com.garlevio.android.voicestorm.ParentCommentId", -1),
                    getIntent().getLongExtra("com.garlevio.android.voicestorm.CurrentCommentId", -1));
        }
        super.onPostCreate(savedInstanceState);
    }

    private void setupTabs() {
        if (PostViewHelper.canCommentOnPost()) {
            // Each TabHolder gets the current list size as its position, so likes is 0 when
            // present and comments is 0 or 1.
            likesTab = new TabHolder(ViewDiscussionsLikeFragment.newInstance(getIntent().getExtras()),
                    getCountLabel(R.plurals.internal_discussions_likes_count, (int) post.statistics.likeCount), tabs.size());
            tabs.add(likesTab);
        }
        commentsTab = new TabHolder(ViewDiscussionsCommentFragment.newInstance(getIntent().getExtras()),
                getCountLabel(R.plurals.internal_discussions_comments_count, (int) post.statistics.commentCount), tabs.size());
        tabs.add(commentsTab);

        // The TabHolder labels are used as custom tab views, so text set on them later in
        // onPostChanged shows directly in the tab bar.
        for (TabHolder tabHolder : tabs) {
            tabLayout4.addTab(tabLayout4.newTab().setCustomView(tabHolder.label));
        }
        // The adapter is notified only after tabs is filled, because getCount reads tabs.size().
        tabAdapter.notifyDataSetChanged();
        tabLayout4.setVisibility(View.VISIBLE);
        tabLayout4.addOnTabSelectedListener(this);
        tabLayout4.setSelectedTabIndicatorColor(VoiceStormApp.getPrimaryColor());
        tabLayout4.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        // A tab named by the intent wins. Otherwise comments is chosen when it has comments or
        // there is no likes tab, and likes otherwise. Example: likeCount 3, commentCount 0 and a
        // likes tab select index 0.
        int selectedTabIndex = selectTabForIntent(getIntent());
        if (selectedTabIndex > -1) {
            selectTab(selectedTabIndex);

        } else if (post.statistics.commentCount > 0 || likesTab == null) {
            // If there are comments, then show the comments, otherwise show the likes.
            selectTab(commentsTab.count);

        } else {
            selectTab(likesTab.count);
        }

        // Registered only after the tabs exist, so onPostChanged always has labels to update;
        // onDestroy unregisters only when post is set.
        Caches.getPostObservable(post.postId).registerObserver(this);
    }

    /**
     * Also run by name as the retry callback from onLoadPost; the modal progress fragment stays
     * until onLoadPost hides it.
     */
    @CallbackKeep
    private void fetchPost() {
        // Show progress bar.
        showProgress(getString(R.string.view_post_detail_loading_post), true);
        PostTaskFragment postTasks = PostTaskFragment.findOrCreate(getSupportFragmentManager());
        postTasks.loadPost(postId, createCallback("onLoadPost"));
    }

    /**
     * The response posts go into the cache and the post is read back by postId before the tabs are
     * built. If handleErrors does not take the error, the message is shown through showProgress
     * with isModal false.
     */
    @CallbackKeep
    private void onLoadPost(DsApiResponse<DsApiPosts> response, List<String> postIds) {
        // Hide progress bar.
        showProgress(null, false);

        // Populate the post and UI.
        if (DsApiUtilities.hasResult(response)) {
            Caches.putPosts(response.result.posts);
            post = Caches.getPost(postId);
            setupTabs();
        } else if (!handleErrors(true, getString(R.string.post_load_error_default), createCallback("fetchPost"), response.error)) {
            // If the error wasn't handled, show it.
            showProgress(ErrorUtils.getErrorMessageOrResource(getContext(), R.string.post_load_error_default, response.error), false);
        }
    }

    private void showProgress(String msg, boolean isModal) {
        // An empty message with isModal false means hide, removing the tagged fragment if present.
        // Any other pair adds a new fragment with !isModal as its second argument.
        // commitAllowingStateLoss lets these commits run even after state was saved, where commit
        // would throw.
        if (TextUtils.isEmpty(msg) && !isModal) {
            // Nothing to show, so remove the progress fragment.
            ProgressBarFragment progressFragment = (ProgressBarFragment) getSupportFragmentManager().findFragmentByTag(ProgressBarFragment.FRAGMENT_TAG);
            if (progressFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(progressFragment).commitAllowingStateLoss();
            }
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.container, ProgressBarFragment.newInstanceWithMessage(
                    msg, !isModal), ProgressBarFragment.FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getTitleRes() {
        return -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        }
        handled = handled || super.onOptionsItemSelected(item);
        return handled;
    }

    private int selectTabForIntent(Intent intent) {
        // Select the tab whose fragment class matches the "navigate to" extra.
        String navFragClass = intent.getStringExtra("BUNDLE_NAVIGATE_TO_FRAG");
        // The extra is compared with each tab fragment's fully qualified class name. The first
        // match is selected and its index returned; -1 means no extra or no match.
        if (!TextUtils.isEmpty(navFragClass)) {
            // Find the tab for this fragment.
            for (int i = 0; i < tabs.size(); i++) {
                TabHolder tab = tabs.get(i);
                if (tab.fragment.getClass().getName().equals(navFragClass)) {
                    selectTab(i);
                    return i;
                }
            }
        }
        return -1;
    }

    private void selectTab(int index) {
        // Out-of-range indexes, including -1, are ignored.
        if (tabLayout4.getTabCount() > index && index > -1) {
            TabLayout.Tab tabToSelect = tabLayout4.getTabAt(index);
            tabToSelect.select();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // One position drives the pager page, the tabs entry and the label style.
        selectedTabIndex = tab.getPosition();
        viewPager.setCurrentItem(selectedTabIndex);
        tabs.get(selectedTabIndex).setSelected(true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabs.get(tab.getPosition()).setSelected(false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Make sure "selected" logic is still run.
        onTabSelected(tab);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Don't perform any actions here.
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe selects the matching tab, which runs onTabSelected to update the label styles.
        TabLayout.Tab tab = tabLayout4.getTabAt(position);
        tab.select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Don't perform any actions here.
    }

    @Override
    public void onPostChanged(@NonNull DsApiPost item, int fieldChanged, Object... updateData) {
        // Update our post reference and the matching tab label.
        switch (fieldChanged) {
            case 0:
                post = item;
                if (likesTab != null) {
                    likesTab.label.setText(getCountLabel(R.plurals.internal_discussions_likes_count, (int) post.statistics.likeCount));
                }
                break;

            case 2:
                post = item;
                if (commentsTab != null) {
                    commentsTab.label.setText(getCountLabel(R.plurals.internal_discussions_comments_count, (int) post.statistics.commentCount));
                }
                break;
        }
    }

    @Override
    public void onPostCleared() {

    }

    @Override
    public void onResponse(DsApiResponse response, int jobId) {
    }


    @Override
    protected void onDestroy() {
        // Guarded by post because registration happens only in setupTabs, which never ran if the
        // load failed.
        if (post != null) {
            if (Caches.getPostObservable(post.postId).containsObserver(this)) {
                Caches.getPostObservable(post.postId).unregisterObserver(this);
            }
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        super.onDestroy();
    }

    /**
     * Starts the comment likes screen.
     */
    public static void start(Activity activity, String postId, long parentCommentId, long currentCommentId) {
        // Puts the three keys that ViewDiscussionCommentLikesActivity reads from its intent.
        activity.startActivity(new Intent(activity, ViewDiscussionCommentLikesActivity.class)
                .putExtras(BundleBuilder.fromPairs()
                        .putString("com.garlevio.android.voicestorm.PostId", postId)
                        .putLong("com.garlevio.android.voicestorm.ParentCommentId", parentCommentId)
                        .putLong("com.garlevio.android.voicestorm.CurrentCommentId", currentCommentId)
                        .build()));
    }

    private CharSequence getCountLabel(@PluralsRes int pluralRes, int count) {
        // Counts below 1 pass an empty string as the format argument, so zero shows the plural
        // text without a number while the count still picks the plural form. Example: 5 fills in
        // 5; 0 fills in nothing.
        return getResources().getQuantityString(pluralRes, count, count < 1 ? "" : count);
    }

    /**
     * Pairs a tab's fragment with its label view; count holds the tab's index, not a number of
     * items.
     */
    private class TabHolder {
        Fragment fragment;
        TextView label;
        int count;

        TabHolder(Fragment fragment, CharSequence title, int index) {
            this.fragment = fragment;
            count = index;
            label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_title_text_size));
            label.setTextColor(Color.BLACK);
            label.setText(title);
        }

        void setSelected(boolean isSelected) {
            // Selection is shown only by switching the label between bold and normal text.
            label.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Pages come straight from the tabs list, so the list order is the page order.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }
}
