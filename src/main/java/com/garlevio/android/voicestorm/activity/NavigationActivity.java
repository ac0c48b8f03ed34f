/*
 * Builds a tabbed home screen: a TabLayout of custom tab views paired with a ViewPager whose pages
 * are fragments created by class from a list of navigation items. The item list, pager adapter,
 * selected index and notification item are static, so they outlive any one activity instance.
 * onCleared resets them, and the next onCreate rebuilds the list from the current user's
 * permissions. Tab selection and page swipes each drive the other and recolor items through
 * observable fields set on each tab's data binding, while the notification tab's badge follows
 * unread counts pushed by Caches.
 */
package com.garlevio.android.voicestorm.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment;
import com.garlevio.android.voicestorm.databinding.ItemNavMenuViewBinding;
import com.garlevio.android.voicestorm.feed.FeedFragment;
import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.garlevio.android.voicestorm.utils.LanguageUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserPermissions;
import com.garlevio.dsapi.v1.type.DsApiUserPrivileges;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

public abstract class NavigationActivity extends ProfileCommunityNavDrawerActivity implements TabLayout.OnTabSelectedListener,
		ViewPager.OnPageChangeListener, Caches.NotificationObserver {

	/**
	 * Replaced on every creation that builds tabs; onCleared uses it to tell the pager that the
	 * page count dropped.
	 */
	private static NavigationPagerAdapter pagerAdapter; // keeps all the fragments in memory.
	private ViewPager viewPager;
	private TabLayout tabLayout2;

	/**
	 * Position in this list equals tab position and pager page position, so lookups by index are
	 * shared by tabs, pager and adapter.
	 */
	private static List<NavigationItem<? extends Fragment>> navigationItems;

	/**
	 * Read on a restored creation to reopen the last tab; reset to 0 on back press and in
	 * onCleared.
	 */
	private static int selectedTabIndex = 0;

	private TextView titleView;

	/**
	 * Kept so onSummaryChanged can update the badge without searching the list; it is set only
	 * while building the list.
	 */
	private static NavigationItem<? extends Fragment> notificationItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the helper returns true, the rest of setup is skipped and no tabs, pager or
		// observer are created.
		if (getActivityHelper().exitToMainOnExpiredSession()) {
			return;
		}

		Caches.registerNotificationObserver(this);

		tabLayout2 = getTabLayout();

		// A fixed id lets FragmentPagerAdapter build fragment tags from the container id and find
		// existing page fragments again after recreation.
		viewPager = new ViewPager(getContext());
		viewPager.setId(R.id.navigation_activity_viewpager);
		binding.contentContainer.addView(viewPager);

		getToolbar().addView(getTitleView());
		setTitle(getTitleRes());

		// The list is only built when absent, so a recreated activity reuses the tabs chosen
		// earlier until onCleared clears them.
		if (navigationItems == null) {
			buildOptionsAdapter();
		}

		// Creates one tab per navigation item and attaches the adapter, so it needs
		// navigationItems to be non-null.
		closeNavDrawer();

		// A fresh start opens the tab named in the intent, or the first one; a restored start
		// reopens the last selected index.
		if (savedInstanceState == null) {
			selectTab(findNavigationIndex(getIntent()));
		} else {
			selectTab(selectedTabIndex);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectTab(findNavigationIndex(intent));
	}

	/**
	 * Matches the extra against each item's fully qualified fragment class name; no extra or no
	 * match gives -1, which selectTab turns into 0.
	 */
	private int findNavigationIndex(Intent intent) {
		String className = intent.getStringExtra("BUNDLE_NAVIGATE_TO_FRAG");
		if (!TextUtils.isEmpty(className)) {
			for (int i = 0; i < navigationItems.size(); i++) {
				if (navigationItems.get(i).fragmentClass.getName().equals(className)) {
					return i;
				}
			}
		}
		return -1;
	}

	private void selectTab(int index) {
		// Out-of-range indexes fall back to the first tab, e.g. index 5 with 3 tabs, or -1, both
		// select tab 0.
		if(index >= tabLayout2.getTabCount() || index < 0) {
			index = 0;
		}
		tabLayout2.getTabAt(index).select();
		navigationItems.get(index).updateColor(getContext(), true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The next creation of the screen then starts on the first tab.
		selectedTabIndex = 0;
	}

	/**
	 * With the list null, getCount reports 0 pages, and the next onCreate rebuilds the items from
	 * current settings.
	 */
	public static void onCleared() {
		selectedTabIndex = 0;
		navigationItems = null;
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		Caches.unregisterNotificationObserver(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// do not show or setup options menu for any children;
		return true;
	}

	/**
	 * Home and Notifications are always added; the broadcast manager tab is added third only when
	 * a permission rule passes. Example: divisions enabled with viewBroadcast gives 3 tabs;
	 * divisions disabled, no canManageCommunity and no organizational hierarchy gives 2.
	 */
	private void buildOptionsAdapter() {
		DsApiHelper dsApiHelper = DsApiHelper.getInstance(this);
		DsApiSettings dsApiSettings = dsApiHelper.getSettings();
		DsApiCurrentUser currentUser = dsApiHelper.getCurrentUser();
		DsApiUserPrivileges privileges = currentUser.getPrivileges();
		DsApiUserPermissions permissions = currentUser.getPermissions();
		DsApiPrivateMobileCommunityInfo communityInfo = dsApiSettings.getPrivateMobileCommunityInfo();
		DsApiCommunityInfo commInfo = dsApiSettings.getCommunityInfo();

		navigationItems = new ArrayList<>();
		navigationItems.add(NavigationItem.create(getContext(), R.drawable.nav_feed, R.string.navigation_item_home, 0, FeedFragment.class));
		// The badge starts from the cached count at build time; later changes arrive through
		// onSummaryChanged.
		navigationItems.add(notificationItem = NavigationItem.create(getContext(), R.drawable.nav_notification, R.string.navigation_item_notifications,
				Caches.getNotificationCount(), NotificationFragment.class));

		// broadcast manager tab depends on division setting, permissions and privileges
        if ((commInfo.enableDivisons && permissions.viewBroadcast) ||
            (!commInfo.enableDivisons && privileges.canManageCommunity) ||
                (communityInfo.isOrganizationalHierarchyEnabled && privileges.canManageOrganization)) {
			navigationItems.add(NavigationItem.create(getContext(), R.drawable.nav_broadcast, R.string.navigation_item_broadcast_manager_view, 0,
                    ManagerBroadcastFragment.class));
		}
	}

	private void closeNavDrawer() {
		for (int i = 0; i < navigationItems.size(); i++) {
			// Each tab gets its own inflated binding holding its item, so changes to that item's
			// observable fields reach only that tab.
			ItemNavMenuViewBinding navMenuViewBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_nav_menu_view, null, false);
			navMenuViewBinding.setItem(navigationItems.get(i));
			tabLayout2.addTab(tabLayout2.newTab().setCustomView(navMenuViewBinding.getRoot()));

            // The TabLayout's first child is its strip of tab views, and index i is the tab just
            // added; clipping is turned off so content can draw past the tab's bounds, and the
            // background is removed.
            ViewGroup tabRoot = (ViewGroup) tabLayout2.getChildAt(0);
			ViewGroup viewGroup = (ViewGroup) tabRoot.getChildAt(i);
			viewGroup.setClipChildren(false);
			viewGroup.setBackground(null);
		}


		tabLayout2.setVisibility(View.VISIBLE);
		// The listener is added after all tabs exist, so selections made while adding tabs do not
		// reach the callbacks.
		tabLayout2.addOnTabSelectedListener(this);

		tabLayout2.setSelectedTabIndicatorColor(VoiceStormApp.getPrimaryColor());

		pagerAdapter = new NavigationPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
	}

	public void addTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
		if (tabLayout2 != null) {
			tabLayout2.addOnTabSelectedListener(listener);
		}
	}

	public void removeTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
		if (tabLayout2 != null) {
			tabLayout2.removeOnTabSelectedListener(listener);
		}
	}

	/**
	 * True when the tab's item names the object's class or one of its supertypes; a null tab,
	 * custom view, tag or class gives false. A non-null tag is cast to NavigationItem.
	 */
	public static boolean isTabInstanceOf(TabLayout.Tab tab, Object object) {
		if (tab != null) {
			View customView = tab.getCustomView();
			if (customView != null) {
				Object tag = customView.getTag();
				if (tag != null) {
					NavigationItem navItem = (NavigationItem) tag;
					Class fragmentClass = navItem.fragmentClass;
					if (fragmentClass != null && fragmentClass.isInstance(object)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Created once and added to the toolbar in onCreate before setTitle runs; its text style comes
	 * from the theme attribute customTitleTextAppearance.
	 */
	private TextView getTitleView() {
		if (titleView == null) {
			titleView = new TextView(getContext());
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setMaxLines(1);

			TypedValue value = new TypedValue();
			getTheme().resolveAttribute(R.attr.customTitleTextAppearance, value, true);
			TextViewCompat.setTextAppearance(titleView, value.data);
		}
		return titleView;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Text set before titleView exists is dropped.
		if (titleView != null) {
			titleView.setText(title);
		}
		// Null goes to the superclass so the title text shows only in titleView.
		super.setTitle(null);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	/*----------------Tab Selected & Unselected events------------------------*/

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Stored statically so a restored creation reopens this tab.
		selectedTabIndex = tab.getPosition();
		// This fires onPageSelected, which selects the same tab again; that reaches
		// onTabReselected and then setCurrentItem on the current item, which ViewPager ignores, so
		// the loop stops.
		viewPager.setCurrentItem(selectedTabIndex);
		if(tab.getCustomView() != null && tab.getCustomView().getTag() instanceof NavigationItem) {
			((NavigationItem) tab.getCustomView().getTag()).updateColor(getContext(), true);
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		if(tab.getCustomView() != null && tab.getCustomView().getTag() instanceof NavigationItem) {
			((NavigationItem) tab.getCustomView().getTag()).updateColor(getContext(), false);
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		// Handled the same as a selection, which also recolors the tab.
		onTabSelected(tab);
	}

	/*--------------From ViewPagers on page Change callbacks-----------------*/

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A swipe reaches here and moves the tab selection to match the page.
		tabLayout2.getTabAt(position).select();
		navigationItems.get(position).updateColor(getContext(), true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/*--------------------Page Adapter-----------------------*/

	private static class NavigationPagerAdapter extends FragmentPagerAdapter {

		NavigationPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The fragment manager calls this only when it has no fragment for the position; the class
		 * is created through its no-argument constructor, and on failure the stack trace is
		 * printed and null is returned.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			try {
				fragment = navigationItems.get(position).fragmentClass.newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// A null list gives 0 pages.
			return navigationItems == null ? 0 : navigationItems.size();
		}
	}

	/**
	 * Holds one tab's data; setting colorField or badgeTextField updates the bound tab view.
	 */
	public static class NavigationItem<T> {
		public final ObservableField<Integer> colorField;
		public final ObservableField<String> badgeTextField;
		public Drawable icon;
		public CharSequence title;
		public Class<? extends T> fragmentClass;

		/**
		 * create passes the unselected color here, so every tab starts unselected until
		 * updateColor runs.
		 */
		NavigationItem(Drawable icon, CharSequence title, String badgeText, @ColorInt int selectedColor, Class<? extends T> fragmentClass) {
			this.colorField = new ObservableField<>();
			this.badgeTextField = new ObservableField<>();
			this.icon = icon;
			this.title = title;
			this.badgeTextField.set(badgeText);
			this.colorField.set(selectedColor);
			this.fragmentClass = fragmentClass;
		}

		void updateColor(Context ctx, boolean selected) {
			// Selected tabs use the app's primary color and others use nav_item_unselect.
			this.colorField.set(selected ? VoiceStormApp.getPrimaryColor() : ContextCompat.getColor(ctx, R.color.nav_item_unselect));
		}

		void setBadgeCount(int count) {

			String formatCount = formatBadgeCount(count);
			badgeTextField.set(formatCount);
		}

		public static <T> NavigationItem<T> create(Context ctx, @DrawableRes int iconId, @StringRes int titleId, int badgeCount, Class<? extends T> fragmentClass) {
			return new NavigationItem<>(Utilities.getDrawable(ctx,iconId), ctx.getString(titleId), formatBadgeCount(badgeCount),
					ContextCompat.getColor(ctx, R.color.nav_item_unselect), fragmentClass);
		}

		/**
		 * Counts below 1 give null, so no badge text; 7 gives "7" and 150 gives "99+". Digits
		 * follow the override locale.
		 */
		private static String formatBadgeCount(int unreadCount) {
			String formatCount = null;
			if (unreadCount >= 1) {
				formatCount = unreadCount < 100 ? String.format(LanguageUtils.getOverrideLocale(), "%d", unreadCount)
						: String.format(LanguageUtils.getOverrideLocale(), "%d", 99).concat("+");
			}
			return formatCount;
		}
	}

	@Override
	public void onResponse(DsApiResponse System, int requestCode) {
	}

	@Override
	public void onNotificationsLoaded(List<DsApiUserNotification> data, DsApiCursors cursors, int requestCode) {
	}

	@Override
	public void onNotificationChanged(DsApiUserNotification notification, int changeDetails, Bundle data) {
	}

	@Override
	public void onSummaryChanged(Caches.UserNotificationsSummary notificationsSummary, int changeDetails) {
		// Relies on notificationItem having been set by buildOptionsAdapter.
		notificationItem.setBadgeCount(notificationsSummary.unreadCount);
	}
}
