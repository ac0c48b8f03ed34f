/*
 * Shows broadcast statistics as swipeable tabs, one fragment per statistic. Details come from
 * Caches, or are fetched through BroadcastComposeTaskFragment when the cache is empty. Once they
 * are available, setupTabs builds the tabs list, and both the TabLayout and the ViewPager adapter
 * read from that one list. The TabLayout and ViewPager listeners keep the selected tab, the
 * visible page and the bold title in step. Up navigation opens the report screen for the same
 * broadcast id again.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportDetail.AcknowledgedTabFragment;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportDetail.RecipientsTabFragment;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportDetail.SharedPostTabFragment;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportDetail.ViewedPostTabFragment;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportDetail.ViewedTabFragment;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

public class ManagerBroadcastReportStatsActivity extends HelperActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

  /**
   * The single list behind the tab strip and the pager; tab positions and page positions are its
   * indices.
   */
  List<TabHolder> tabs;
  ManagerBroadcastReportStatsActivity.TabPagerAdapter pagerAdapter;
  ManagerBroadcastReportStatsActivity.TabHolder recipientsTab;
  ManagerBroadcastReportStatsActivity.TabHolder viewedTab;
  ManagerBroadcastReportStatsActivity.TabHolder acknowledgedTab;
  ManagerBroadcastReportStatsActivity.TabHolder viewedPostTab;
  ManagerBroadcastReportStatsActivity.TabHolder sharedPostTab;

  private long broadcastId;
  private DsApiBroadcastDetails details;

  private ViewPager viewPager;
  private TabLayout tabLayout3;


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Up opens the report activity with the broadcast id taken from this intent, rather than
      // relying on the default back behaviour.
      case android.R.id.home:
        ActivityHelper.launchActivityWithBundle(this, ActivityHelper.ActivityType.ManagerBroadcastReport,
            BundleBuilder.fromPairs()
                .putLong("com.garlevio.android.voicestorm.BroadcastId", getIntent()
                    .getLongExtra("com.garlevio.android.voicestorm.BroadcastId", 0))
                .build());
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An expired session sends the user to the main screen, and the rest of setup is skipped.
    if (getActivityHelper().exitToMainOnExpiredSession()) {
      return;
    }
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setContentVisibility(View.VISIBLE);

    tabs = new ArrayList<>();
    tabLayout3 = getTabLayout();
    tabLayout3.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    viewPager = new ViewPager(getContext());
    // The ViewPager is built in code, so it is given an id here; a FragmentPagerAdapter needs its
    // container to have one.
    viewPager.setId(R.id.navigation_activity_viewpager);
    binding.contentContainer.addView(viewPager);

    // The adapter is attached while tabs is still empty, so it reports zero pages until setupTabs
    // calls notifyDataSetChanged.
    pagerAdapter = new ManagerBroadcastReportStatsActivity.TabPagerAdapter(getSupportFragmentManager());
    viewPager.addOnPageChangeListener(this);
    viewPager.setAdapter(pagerAdapter);

    broadcastId = getIntent().getLongExtra("com.garlevio.android.voicestorm.BroadcastId", 0);
    details = Caches.getBroadcastDetails(broadcastId);

    // Cached details build the tabs at once; otherwise they are built when onBroadcastDetails
    // receives the reply.
    if (details != null) {
      setupTabs();
    } else {
      fetchDetails();
    }
    applyToolbarTint();
  }

  @Override
  protected int getTitleRes() {
    return R.string.title_activity_manager_broadcast_analytics;
  }

  // also invoked by name as a retry callback
  @SuppressWarnings("UnusedDeclaration")
  @CallbackKeep
  private void fetchDetails() {
    // The reply is delivered to the method named "onBroadcastDetails".
    BroadcastComposeTaskFragment.findOrCreate(getSupportFragmentManager()).getManagerBroadcast(broadcastId, createCallback("onBroadcastDetails"));
  }

  // invoked by name as a request callback
  @SuppressWarnings("UnusedDeclaration")
  @CallbackKeep
  private void onBroadcastDetails(DsApiResponse<DsApiBroadcastDetails> response) {
    if (DsApiUtilities.hasResult(response)) {
      Caches.putBroadcastDetails(response.result);
      // The details are read back from Caches after storing, so the tabs use the cached copy for
      // this broadcastId.
      details = Caches.getBroadcastDetails(broadcastId);
      setupTabs();
    } else {
      // On error, fetchDetails is registered as the retry callback.
      handleErrors(false, "", createCallback("fetchDetails"), response.error);
    }
  }

  private void setupTabs() {
    // Each tab fragment gets this activity's intent extras; all but the recipients tab also get
    // the total recipient count.
    recipientsTab =
        new ManagerBroadcastReportStatsActivity.TabHolder(RecipientsTabFragment.newInstance(getIntent().getExtras()), getString(R.string.manager_broadcast_report_recipients));
    tabs.add(recipientsTab);
    viewedTab =
        new ManagerBroadcastReportStatsActivity.TabHolder(ViewedTabFragment.newInstance(getIntent().getExtras(), details.recipients.total), getString(R.string.manager_broadcast_report_viewed));
    tabs.add(viewedTab);
    // The acknowledged tab appears only when read confirmation was requested, which shifts the
    // index of any post tab after it.
    if (details != null && details.readConfirmationRequested) {
      acknowledgedTab =
          new ManagerBroadcastReportStatsActivity.TabHolder(AcknowledgedTabFragment.newInstance(getIntent().getExtras(), details.recipients.total),
              getString(R.string.manager_broadcast_report_acknowledged));
      tabs.add(acknowledgedTab);
    }
    if (details.posts != null && !details.posts.isEmpty()) {
      // At most one post tab is added: shared-post stats for a sharable first post, viewed-post
      // stats otherwise.
      if (details.posts.get(0).sharable) {
        sharedPostTab =
            new ManagerBroadcastReportStatsActivity.TabHolder(SharedPostTabFragment.newInstance(getIntent().getExtras(), details.recipients.total),
                getString(R.string.manager_broadcast_report_shared_post));
        tabs.add(sharedPostTab);
      } else {
        viewedPostTab =
            new ManagerBroadcastReportStatsActivity.TabHolder(ViewedPostTabFragment.newInstance(getIntent().getExtras(), details.recipients.total),
                getString(R.string.manager_broadcast_report_viewed_post));
        tabs.add(viewedPostTab);
      }
    }
    // Tabs are added in list order, so a TabLayout position matches the same index in tabs and in
    // the adapter.
    for (ManagerBroadcastReportStatsActivity.TabHolder tabHolder : tabs) {
      tabLayout3.addTab(tabLayout3.newTab().setCustomView(tabHolder.titleView));
    }
    pagerAdapter.notifyDataSetChanged();
    tabLayout3.setVisibility(View.VISIBLE);
    tabLayout3.addOnTabSelectedListener(this);
    tabLayout3.setSelectedTabIndicatorColor(VoiceStormApp.getPrimaryColor());
    // The first tab starts selected, so its title is made bold here; the listeners take over from
    // then on.
    tabs.get(0).setTitleBold(true);
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // Choosing a tab moves the pager and bolds the chosen title; onTabUnselected clears the bold
    // on the previous one.
    viewPager.setCurrentItem(tab.getPosition());
    tabs.get(tab.getPosition()).setTitleBold(true);
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
    tabs.get(tab.getPosition()).setTitleBold(false);
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
    onTabSelected(tab);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Swiping the pager selects the matching tab, which in turn calls onTabSelected to update the
    // title styling.
    tabLayout3.getTabAt(position).select();
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Holds a tab's fragment together with the TextView used as that tab's custom title.
   */
  private class TabHolder {

    Fragment fragment;
    TextView titleView;

    TabHolder(Fragment fragment, String titleStr) {
      this.fragment = fragment;
      titleView = new TextView(getContext());
      titleView.setGravity(Gravity.CENTER);

      // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
      // scaling it a second time.
      float fontSize = getResources().getDimension(R.dimen.tab_title_text_size);
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
      titleView.setTextColor(Color.BLACK);
      titleView.setText(titleStr);
    }

    void setTitleBold(boolean bold) {
      // Passing a null typeface with a style picks the default font in bold or normal.
      titleView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }
  }

  private class TabPagerAdapter extends FragmentPagerAdapter {

    TabPagerAdapter(FragmentManager childManager) {
      super(childManager);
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
