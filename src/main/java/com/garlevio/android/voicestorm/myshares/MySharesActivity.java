/*
 * Shows the user's shares as two swipeable tabs. Unless the session has expired, the activity adds
 * one MySharesFragment on first creation. That fragment builds a ViewPager in code, fills it
 * through a pager adapter with a shared page and a scheduled page, and links the activity's tab
 * layout to it. The starting tab comes from the launching intent's BUNDLE_OPEN_TAB_POS extra,
 * which defaults to the first tab.
 */
package com.garlevio.android.voicestorm.myshares;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares screen.
 */
public class MySharesActivity extends HelperActivity {

    @Override
    protected void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);

        // When exitToMainOnExpiredSession returns true, the rest of setup is skipped: no fragment
        // is added and the toolbar is left untinted.
        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The fragment is added only on a fresh start. After recreation the fragment manager
            // restores the existing fragment, and adding it again would put a second copy in the
            // container.
            if (inSavedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, new MySharesFragment(), MySharesFragment.FRAGMENT_TAG).commit();
            }
            applyToolbarTint();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_shares;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem inItem) {
        boolean result = true;
        int id = inItem.getItemId();
        if (id == android.R.id.home) {
            // Up goes to the Home screen through ActivityHelper instead of finishing, and the item
            // is reported as handled.
            ActivityHelper.launchActivity(getContext(), ActivityHelper.ActivityType.Home);
        } else {
            result = super.onOptionsItemSelected(inItem);
        }
        return result;
    }

    public static class MySharesFragment extends HelperFragment {

        public static final String FRAGMENT_TAG = MySharesFragment.class.getSimpleName() + ".FRAGMENT_TAG";

        private ViewPager pager;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The pager is the fragment's whole view. It needs a fixed id because
            // FragmentStatePagerAdapter saves and restores its pages' state under the pager's id.
            pager = new ViewPager(getContext());
            pager.setId(R.id.my_shares_viewpager);
            setupViewPager(pager);

            // activity is a field from HelperFragment. The tab layout belongs to the host, so it
            // is made visible here and tied to this pager, and its tabs then follow the adapter's
            // pages and titles.
            TabLayout tabLayout = activity.getTabLayout();
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(pager);

            tabLayout.setTabTextColors(getHelperActivity().getInverseColorStateList());
            tabLayout.setSelectedTabIndicatorColor(VoiceStormApp.getPrimaryColor());
            // Selects the starting tab from the intent extra, or 0 when it is absent. For example,
            // a value of 1 opens the scheduled page, because pages are added shared first and
            // scheduled second.
            tabLayout.getTabAt(getActivity().getIntent().getIntExtra("BUNDLE_OPEN_TAB_POS", 0)).select();
            return pager;
        }

        void setupViewPager(ViewPager inViewPager) {
            // Pages are registered in display order: adapter position i is the i-th addPage call,
            // both for the fragment and for its title.
            MySharesPagerAdapter adapter = new MySharesPagerAdapter(getFragmentManager());
            adapter.addPage(new SharesFragment(), R.string.share_shared);
            adapter.addPage(new ScheduledFragment(), R.string.share_scheduled);
            inViewPager.setAdapter(adapter);
        }

        /**
         * Keeps fragments and title ids in two parallel lists that only addPage grows, and always
         * together. Index i therefore names the same page in both lists.
         */
        private class MySharesPagerAdapter extends FragmentStatePagerAdapter {
            private final List<Fragment> fragments = new ArrayList<>();
            private final List<Integer> titleResIds = new ArrayList<>();

            public MySharesPagerAdapter(FragmentManager manager) {
                super(manager);
            }

            public void addPage(Fragment inFragment, @StringRes int inTitleResId) {
                fragments.add(inFragment);
                titleResIds.add(inTitleResId);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The string resource is resolved each time the tab layout asks for a title, using
                // the fragment's current resources.
                return getString(titleResIds.get(position));
            }
        }
    }
}
