/*
 * Shows a scrolling list of posts, taken either from a chosen post stream or, when the community
 * uses categories for content, from a chosen category, and replaces it with paged search results
 * while a search runs. A toolbar spinner picks the stream or category. Each selection sends a
 * first-page request through a task fragment, and the reply comes back to the method whose name is
 * passed to createCallback, which stores the posts in Caches and refreshes the adapter. Reaching
 * the last row requests the next page from the current source's offset, until an empty page sets
 * endReached. The inner PostAdapter reads its list from Caches on demand, and each bound row
 * observes its post in Caches until it is recycled or the view is destroyed.
 */
package com.garlevio.android.voicestorm.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.garlevio.android.voicestorm.BaseWebChromeClient;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DefaultVideoPlayerEventListener;
import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.FlurryEventEnum;
import com.garlevio.android.voicestorm.ToolbarSpinnerAdapter;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.NavigationActivity;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.customviews.DiscussionHeaderView;
import com.garlevio.android.voicestorm.customviews.DocumentsView;
import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.databinding.FragmentFeedBinding;
import com.garlevio.android.voicestorm.databinding.ItemFeedBinding;
import com.garlevio.android.voicestorm.databinding.ItemSearchBinding;
import com.garlevio.android.voicestorm.discussions.ViewDiscussionsCommentFragment;
import com.garlevio.android.voicestorm.jobs.HidePostJob;
import com.garlevio.android.voicestorm.jobs.LikePostJob;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.submit.SubmitPostOptionFragment;
import com.garlevio.android.voicestorm.subscriptions.CategoryAdapter;
import com.garlevio.android.voicestorm.subscriptions.SubscriptionsTaskFragment;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiCategories;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostStream;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinition;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinitions;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiSearch;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedFragment extends ProgressFragment implements
		TabLayout.OnTabSelectedListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener, Caches.NotificationObserver, DsApiAdapter.EventListener, HomeActivity.SearchListener {

	public static final String FRAGMENT_TAG = FeedFragment.class.getSimpleName() + ".FRAGMENT_TAG";

	/**
	 * Bundle key for mode, written in onSaveInstanceState and read back in onCreateView.
	 */
	private static final String SAVE_STATE = "SAVE_STATE";
	/**
	 * fetchStreamOrCategories switches to MODE_OTHER and onSearchStart to MODE_SEARCH; MODE_FEED
	 * is only the starting value and the restore default.
	 */
	private static final int MODE_FEED = 0;
	private static final int MODE_SEARCH = 1;
	private static final int MODE_OTHER = 2;
	private int mode = MODE_FEED;

	// view types of the post adapter
	private static final int VIEW_TYPE_NONE = 0;
	/**
	 * getItemViewType returns one type for every row, so switching type makes every row use the
	 * other layout; VIEW_TYPE_NONE yields an empty list.
	 */
	private static final int VIEW_TYPE_FEED = 1;
	private static final int VIEW_TYPE_SEARCH = 2;

	/**
	 * Request ids: the summary id is matched in onResponse, the like id is given to LikePostJob
	 * and matched in PostHolder.onResponse, and the share id is matched in onActivityResult.
	 */
	private static final int REQUEST_NOTIFICATIONS_SUMMARY = 1232599;
	private static final int REQUEST_LIKE_POST = 6463;
	private static final int REQUEST_SHARE_POST = 12315;
	/**
	 * Page length for stream, category and search requests, both first pages and later pages.
	 */
	private static final int PAGE_SIZE = 25;

	// helper for getting data bindings
	private FragmentFeedBinding binding;

	/**
	 * Added to the activity toolbar by the populate methods; onInactive hides its parent,
	 * updatePosts shows it again, and onDestroyView removes it.
	 */
	private Spinner toolbarSpinner;
	/**
	 * Its size marks the spinner row past the last category, which onItemSelected treats as the
	 * manage-feed entry.
	 */
	private List<DsApiCategory> spinnerCategories;
	/**
	 * Set by onUserSubscriptions; onLandingPageDefaultCategory appends to this same list, so it
	 * must be set first.
	 */
	private List<DsApiCategory> categories;

	/**
	 * Static, so all instances share it; each onCreateView reads it again and it picks the
	 * category or stream branch everywhere else.
	 */
	private static boolean useSubscriptions;

	/**
	 * Created only when the user may submit posts and stays null otherwise, which is why
	 * onSearchStart checks it.
	 */
	private FloatingActionButton submitFab;
	/**
	 * Each source keeps its own offset. A new first-page load resets it to 0. The first page sets
	 * it to count, and each later page adds its count: 25 then 25 gives 25, then 50.
	 */
	private Integer categoryOffset = 0;
	private Integer streamOffset = 0;
	private Integer searchOffset = 0;

	/**
	 * Reset when a stream, category or search first page is requested or the feed is shown again. Set when a "more" page comes
	 * back empty, and while it is true onLastItemReached requests nothing.
	 */
	private boolean endReached; // true when the last page has been displayed

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static flag. Setting it on every create makes the next onActive fetch notifications.
		mCheckNotifications = true;
		// Needed so onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Handing the search item to HomeActivity with this as SearchListener is what routes
		// onSearchStart and onSearchCollapsed here.
		inflater.inflate(R.menu.menu_feed, menu);
		// If the parent activity supports searching, we'll set up its view
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).setupSearchView(menu.findItem(R.id.menu_feed_search), this);
		}
		// Runs after inflation so the newly added menu items get the tint too.
		if (getHelperActivity() != null) {
			getHelperActivity().applyMenuTint();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding the menu calls onCreateOptionsMenu again, which sets up the search view anew
		// for the new configuration.
		getHelperActivity().invalidateOptionsMenu();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the mode survives; offsets, endReached and the adapter's view type start over, and
		// the posts themselves live in Caches.
		outState.putInt(SAVE_STATE, mode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The binding root becomes the ProgressFragment content, and setFragment lets the layout
		// refer to this fragment.
		binding = FragmentFeedBinding.inflate(inflater, container, false);
		setContentView(binding.getRoot());
		binding.setFragment(this);
		setSkeletonImage(R.drawable.loading_feed);

		DsApiCurrentUser apiCurrentUser = DsApiCurrentUser.getInstance();
		if (apiCurrentUser.getUser().canSubmitPosts) {
			submitFab = (FloatingActionButton) inflater.inflate(R.layout.include_fab, (ViewGroup)binding.getRoot(), false);
			submitFab.setContentDescription(getString(R.string.feed_submit_post_description));
			submitFab.setBackgroundTintList(ColorStateList.valueOf(VoiceStormApp.getPrimaryColor()));
			submitFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing any dialog already shown under the tag keeps exactly one
					// SubmitPostOptionFragment attached after each tap.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager()
							.findFragmentByTag(SubmitPostOptionFragment.FRAGMENT_TAG);
					if (prev != null) {
						ft.remove(prev);
					}
					SubmitPostOptionFragment submitDialog = SubmitPostOptionFragment.newInstance();
					ft.add(submitDialog, SubmitPostOptionFragment.FRAGMENT_TAG).commit();
				}
			});

			addSwipeChildView(submitFab);

			// Hides the button while scrolling down (dy > 0) and shows it while scrolling up; in
			// search mode it is left alone because onSearchStart hid it.
			binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					if (mode != MODE_SEARCH) {
						if (dy > 0 && submitFab.getVisibility() == View.VISIBLE) {
							submitFab.hide();
						} else if (dy < 0 && submitFab.getVisibility() == View.GONE) {
							submitFab.show();
						}
					}
				}
			});
		}

		// The estimated width becomes the adapter's postLayout, which every PostView.bind call
		// receives.
		int pendingPostLayout = getHelperActivity().estimateViewWidth(binding.recyclerView, container);
		PostAdapter adapter = new PostAdapter(getContext(), pendingPostLayout);
		binding.setAdapter(adapter);
		// The adapter reports onLastItemReached and onFirstItemReached back to this fragment
		// through this listener.
		adapter.setEventListener(this);

		// A restored search is started again with the text currently held by HomeActivity's search
		// view.
		if (savedInstanceState != null) {
			mode = savedInstanceState.getInt(SAVE_STATE, MODE_FEED);
			if (mode == MODE_SEARCH) {
				onSearchStart(HomeActivity.getSearchText(getHelperActivity()));
			}
		}

		// An optional argument picks the stream by reference name before any stream request; a
		// missing or empty value keeps the selection already in Caches.
		String streamRefName = getArgs().getString("com.garlevio.android.voicestorm.StreamRefName");
		if (!TextUtils.isEmpty(streamRefName)) {
			Caches.setSelectedStreamReferenceName(streamRefName);
		}

		// Both registrations are undone in onDestroyView.
		Caches.registerNotificationObserver(this);
		((NavigationActivity) getHelperActivity()).addTabSelectedListener(this);
		useSubscriptions = DsApiHelper.usesCategoriesForContent();
		return getRootView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only MODE_OTHER refetches here; the other modes rely on onActive.
		if (mode == MODE_OTHER) {
			fetchStreamOrCategories();
		}
	}

	@Override
	protected void onActive() {
		super.onActive();
		FlurryEventEnum.ViewedFeed.log();
		// Each activation redisplays or reloads the feed, or reruns the search with the text
		// currently typed.
		if (mode == MODE_OTHER || mode == MODE_FEED) {
			fetchStreamOrCategories();
		} else if (mode == MODE_SEARCH) {
			onSearchStart(HomeActivity.getSearchText(getHelperActivity()));
		}

		if (mCheckNotifications) {
			fetchNotifications();
		}
	}

	@Override
	protected void onInactive() {
		super.onInactive();
		// Keeps this feed's spinner out of the toolbar while another tab is active.
		if (toolbarSpinner != null) {
			((View)toolbarSpinner.getParent()).setVisibility(View.GONE);
		}
	}

	@CallbackKeep
	public void fetchStreamOrCategories() {
		// Guards replies that arrive after the fragment has left its activity.
		if (getActivity() != null) {
			// For each source there are three cases: a stale cache sends a request and shows
			// progress; a fresh cache with no spinner yet builds the spinner, whose selection then
			// reaches onItemSelected; otherwise the cached posts are shown again.
			mode = MODE_OTHER;
			endReached = false;
			// check the cache for showing category/stream spinner
			if (useSubscriptions) {
				// CATEGORY
				if (Caches.isCategoriesStale()) {
					// is empty - update with the latest
					updateState(getString(R.string.feed_progress_loading_subscritions), true);
					// The reply goes to onUserSubscriptions.
					SubscriptionsTaskFragment.obtain(getFragmentManager()).getUserSubscriptions(createCallback("onUserSubscriptions"), DsApiCurrentUser.getInstance().getUserId());
				} else if (ToolbarSpinnerAdapter.findSpinner(activity) == null) {
					// does have cache but has not yet added to spinner
					populateCategorySpinner();
				} else {
					// does have categories and already added to spinner
					updatePosts(false, false);
				}
			} else {
				// STREAM
				if (Caches.isStreamDefinitionsStale()) {
					// is empty - update with the latest
					updateState(getString(R.string.feed_progress_loading_streams), true);
					// The reply goes to onStreamDefinitions.
					FeedTaskFragment.obtain(getFragmentManager()).loadStreamDefinitions(createCallback("onStreamDefinitions"));
				} else if (ToolbarSpinnerAdapter.findSpinner(activity) == null) {
					// does have cache but has not yet added to spinner
					populateStreamSpinner();
				} else {
					// does have stream definitions and already added to spinner
					updatePosts(false, true);
				}
			}
		}
	}

	/**
	 * Static and shared by all instances: set by onCreate or by a reason-7 summary change while
	 * hidden, and cleared once urgent notifications are pushed from a cached summary.
	 */
	private static boolean mCheckNotifications;

	/**
	 * When the summary is stale it is marked fresh before the request, so the next call takes the
	 * cached branch unless something marks it stale again; the flag stays set until then.
	 */
	private void fetchNotifications() {
		if (Caches.isNotificationsSummaryStale()) {
			Caches.setNotificationsSummaryStale(false);
			NotificationTaskFragment.fetchNotificationsSummary(getContext(), REQUEST_NOTIFICATIONS_SUMMARY);
		} else {
			mCheckNotifications = false;
			Caches.notifyUrgentNotifications(Caches.getNotificationsSummary().summary);
		}
	}

	@CallbackKeep
	private void onStreamDefinitions(DsApiResponse<DsApiPostStreamDefinitions> response) {
		// On success the definitions are cached together with the community settings and the
		// spinner is built; on failure definitions and posts are cleared and the error goes to
		// performRequest with onRefresh as its callback.
		if (DsApiUtilities.hasResult(response)) {
			DsApiPrivateMobileCommunityInfo settings = DsApiHelper.getInstance(getContext()).getSettings().getPrivateMobileCommunityInfo();
			Caches.setStreamDefinitions(response.result.streams, settings);
			populateStreamSpinner();
		} else {
			Caches.clearStreamDefinitions();
			Caches.clearPosts();
			performRequest(true, getString(R.string.feed_stream_load_error_default), createCallback("onRefresh"), response.error);
		}
	}

	@CallbackKeep
	private void onUserSubscriptions(DsApiResponse<DsApiCategories> response) {
		if (DsApiUtilities.hasResult(response)) {
			// This flag later decides whether the manage-feed button and the manage row are
			// active.
			Caches.setCategoryRefreshNeeded(response.result.enableCategorySubscription);
			categories = response.result.categories;
			long landingPageDefaultCategory = response.result.landingPageDefaultCategory;
			// Example: subscribed ids 3 and 5 with landing default 9 fetches category 9 and
			// appends it in onLandingPageDefaultCategory; a default of 5 caches the list at once.
			if (!containsCategory(categories, landingPageDefaultCategory)) {
				SubscriptionsTaskFragment.obtain(getFragmentManager()).getLandingPageDefaultCategory(createCallback("onLandingPageDefaultCategory"), landingPageDefaultCategory);
			} else {
				Caches.setCategories(categories, landingPageDefaultCategory);
				// With no subscriptions the empty view is shown instead of a spinner, and the
				// manage button stays visible only when category refresh is needed.
				if (categories.size() == 0) {
					binding.emptyCategoriesView.setVisibility(View.VISIBLE);
					if (!Caches.isCategoryRefreshNeeded()) {
						binding.manageFeedButton.setVisibility(View.GONE);
					}
					binding.manageFeedButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.ManageFeedActivity, null);
						}
					});
				} else {
					populateCategorySpinner();
				}
			}
		} else {
			// On failure the error goes to performRequest with fetchStreamOrCategories as its
			// callback.
			performRequest(false, null, createCallback("fetchStreamOrCategories"), response.error);
		}
	}

	/**
	 * Linear match on id; an empty list returns false, so the default category is then fetched.
	 */
	private boolean containsCategory(List<DsApiCategory> categories, long landingPageDefaultCategory) {
		for (DsApiCategory category : categories) {
			if (category.id == landingPageDefaultCategory) {
				return true;
			}
		}
		return false;
	}

	@CallbackKeep
	private void onLandingPageDefaultCategory(DsApiResponse<DsApiCategory> response, long landingPageDefaultCategory) {
		if (DsApiUtilities.hasResult(response)) {
			categories.add(response.result);
			Caches.setCategories(categories, landingPageDefaultCategory);
			if (categories.size() == 0) {
				binding.emptyCategoriesView.setVisibility(View.VISIBLE);
				if (!Caches.isCategoryRefreshNeeded()) {
					binding.manageFeedButton.setVisibility(View.GONE);
				}
				binding.manageFeedButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.ManageFeedActivity, null);
					}
				});
			} else {
				populateCategorySpinner();
			}
		} else {
			performRequest(false, null, createCallback("fetchStreamOrCategories"), response.error);
		}
	}

	void populateStreamSpinner() {
		// When not visible nothing is built; the next onActive reruns fetchStreamOrCategories,
		// finds no spinner and comes back here.
		if (isVisibleState()) {
			getActivity().setTitle(null);
			// stream type spinner
			toolbarSpinner = ToolbarSpinnerAdapter.addSpinner(activity);
			if (toolbarSpinner != null) {
				toolbarSpinner.setOnItemSelectedListener(this);
				// get expected global cache
				List<DsApiPostStreamDefinition> defs = Caches.getStreamDefinitions();
				// With no cached definitions a single placeholder with only a friendly name gives
				// the spinner one row to show.
				if (defs == null) {
					defs = new ArrayList<>(1);
					DsApiPostStreamDefinition emptyFeed = new DsApiPostStreamDefinition();
					emptyFeed.friendlyName = getString(R.string.feed_empty_spinner_feed);
					defs.add(emptyFeed);
				}

				ToolbarSpinnerAdapter<DsApiPostStreamDefinition> adapter = new ToolbarSpinnerAdapter<>(activity.getSupportActionBar().getThemedContext(), defs, false, new ToolbarSpinnerAdapter.Delegate<DsApiPostStreamDefinition>() {
					@Override
					public CharSequence getLabel(DsApiPostStreamDefinition item) {
						return item.friendlyName;
					}
				});
				toolbarSpinner.setAdapter(adapter);
				// Example: a shorter screen side of 1080 px gives a drop-down width of 810 px.
				toolbarSpinner.setDropDownWidth(Utilities.getMinScreenDimension(getContext()) * 3 / 4);
				// Restoring the cached index drives onItemSelected, which loads or redisplays the
				// posts.
				toolbarSpinner.setSelection(Caches.getSelectedStreamIndex());
			}
		}
	}

	public void populateCategorySpinner() {
		if (isVisibleState()) {
			getActivity().setTitle(null);
			// category spinner
			toolbarSpinner = ToolbarSpinnerAdapter.addSpinner(activity);
			if (toolbarSpinner != null) {
				toolbarSpinner.setOnItemSelectedListener(this);
				// Same placeholder rule as for streams when no visible categories are cached.
				List<DsApiCategory> defs = Caches.getVisibleCategories();
				if (defs == null) {
					defs = new ArrayList<>();
					DsApiCategory emptyCategory = new DsApiCategory();
					emptyCategory.name = getString(R.string.feed_empty_spinner_feed);
					defs.add(emptyCategory);
				}
				// copy the categories into a separate list for the spinner
				spinnerCategories = new ArrayList<>();

				for (DsApiCategory category : defs) {
					spinnerCategories.add(category);
				}
				CategoryAdapter adapter = new CategoryAdapter(activity.getSupportActionBar().getThemedContext(), spinnerCategories);
				toolbarSpinner.setAdapter(adapter);
				toolbarSpinner.setDropDownWidth(Utilities.getMinScreenDimension(getContext()) *3/4);
				toolbarSpinner.setSelection(Caches.getSelectedCategoryIndex());
			}
		}
	}

	@Override // React to spinner selections
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (useSubscriptions) {
			// The manage row acts only when category refresh is needed: the spinner returns to the
			// current category and ManageFeedActivity opens.
			if (position == spinnerCategories.size()) {
				//go to manage feed/filter
				if (Caches.isCategoryRefreshNeeded()) {
					toolbarSpinner.setSelection(Caches.getSelectedCategoryIndex());
					ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.ManageFeedActivity, null);
				}
			} else {
				// A changed index or stale posts loads the first page; otherwise the cached posts
				// are shown again.
				if (Caches.setSelectedCategoryIndex(position) || Caches.isCategoryPostsStale()) {
					// category or filter changed - set category id to new
					loadCategoryPosts(getString(R.string.feed_progress_loading_feed, Caches.getSelectedCategoryName()), true);
				} else {
					updatePosts(false, false);
				}
			}
		} else {
			// Same rule for streams, keyed on the stream index.
			if (Caches.setSelectedStreamIndex(position) || Caches.isCurrentPostsStale()) {
				loadCategoryFeed(getString(R.string.feed_progress_loading_feed, Caches.getSelectedStreamReferenceName()), true);
			} else {
				updatePosts(false, true);
			}
		}
	}

	/**
	 * Requests the selected stream's first page from offset 0, with the reply going to onStream.
	 */
	public void loadCategoryFeed(@Nullable String progressMessage, boolean allowResponseToUpdateUi) {
		updateState(progressMessage, allowResponseToUpdateUi);
		endReached = false;
		streamOffset = 0;
		FeedTaskFragment.obtain(getFragmentManager()).loadStream(Caches.getSelectedStreamReferenceName(), streamOffset, PAGE_SIZE, createCallback("onStream"));
	}

	//*************************************************************
	// STREAMS
	//*************************************************************
	@CallbackKeep
	private void onStream(String refName, DsApiResponse<DsApiPostStream> response) {
		if (refName.equals(Caches.getSelectedStreamReferenceName())) { // A new feed may have been selected while this one was processing
			if (DsApiUtilities.hasResult(response)) {
				// set the cursor
				streamOffset = response.result.posts.size();
				Caches.setCurrentPosts(response.result.posts);
				updatePosts(true, true);
			} else {
				performRequest(true, getString(R.string.feed_stream_load_error_default), createCallback("onRefresh"), response.error);
			}
		}
	}

	@CallbackKeep
	private void onMoreStreams(boolean allowResponseToUpdateUi, String refName, DsApiResponse<DsApiPostStream> response) {
		// The bar that onLastItemReached showed is hidden even when the reply belongs to another
		// stream.
		binding.loadingBar.setVisibility(View.GONE);
		if (refName.equals(Caches.getSelectedStreamReferenceName())) { // A new feed may have been selected while this one was processing
			if (DsApiUtilities.hasResult(response)) {
				// The offset grows by the server's count, while the adapter is told about the
				// inserted count starting at the old size: 25 cached and 25 inserted notifies rows
				// 25 to 49. invalidateItemCount must come first so getItemCount reads the longer
				// list.
				if (response.result.posts.size() > 0) {
					streamOffset += response.result.posts.size();
					int startSize = Caches.getCurrentPosts().size();
					int insertedItems = Caches.appendCurrentPosts(response.result.posts);
					if (insertedItems > 0) {
						binding.getAdapter().invalidateItemCount();
						binding.getAdapter().notifyItemRangeInserted(startSize, insertedItems);
					}
				} else {
					// An empty page stops paging until the next first-page request resets the
					// flag.
					endReached = true;
				}
			} else {
				// A failed later page only shows a toast; endReached stays false, so the next
				// scroll to the end tries again.
				ViewUtils.showToast(getContext(), ErrorUtils.getErrorMessageOrResource(getActivity(), R.string.feed_stream_load_error_default, response.error));
			}
		}
	}

	//*************************************************************
	// CATEGORIES
	//*************************************************************
	@CallbackKeep
	private void onPostsCategory(DsApiResponse<DsApiPostStream> response, long categoryId) {
		// A reply for a category that is no longer selected is dropped.
		if (categoryId == Caches.getSelectedCategoryId()) {
			if (DsApiUtilities.hasResult(response)) {
				// Same offset rule as for streams: the first page's size becomes the next request
				// offset.
				categoryOffset = response.result.posts.size();
				Caches.setCurrentPosts(response.result.posts);
				updatePosts(true, false);
			} else {
				performRequest(true, getString(R.string.feed_stream_load_error_default), createCallback("onRefresh"), response.error);
			}
		}
	}

	@CallbackKeep
	private void onMorePostsCategory(DsApiResponse<DsApiPostStream> response, long categoryId) {
		// Mirrors onMoreStreams for categories, keyed on the category id instead of the stream
		// name.
		binding.loadingBar.setVisibility(View.GONE);
		if (categoryId == Caches.getSelectedCategoryId()) {
			// success
			if (DsApiUtilities.hasResult(response)) {
				if (response.result.posts.size() > 0) {
					categoryOffset += response.result.posts.size();
					int startSize = Caches.getCurrentPosts().size();
					int insertedItems = Caches.appendCurrentPosts(response.result.posts);
					if (insertedItems > 0) {
						binding.getAdapter().invalidateItemCount();
						binding.getAdapter().notifyItemRangeInserted(startSize, insertedItems);
					}
				} else {
					endReached = true;
				}
			} else {
				ViewUtils.showToast(getContext(), ErrorUtils.getErrorMessageOrResource(getActivity(), R.string.feed_stream_load_error_default, response.error));
			}
		}
	}

	public void loadCategoryPosts(@Nullable String progressMessage, boolean allowResponseToUpdateUi) {
		updateState(progressMessage, allowResponseToUpdateUi);
		endReached = false;
		categoryOffset = 0;
		// The list jumps to the top so the new first page starts at its first row.
		binding.recyclerView.scrollToPosition(0);
		SubscriptionsTaskFragment.obtain(getFragmentManager()).getPostStream(
				createCallback("onPostsCategory"), Caches.getSelectedCategoryId(), 209, false, categoryOffset, PAGE_SIZE);
	}

	/**
	 * Shows the spinner, then refreshes the adapter when the view type came back from search or
	 * none, or when the caller brings new data, and then picks the empty message.
	 */
	public void updatePosts(boolean allowResponseToUpdateUi, boolean isStreams) {
		if (isVisibleState()) {
			if (toolbarSpinner != null) {
				((View)toolbarSpinner.getParent()).setVisibility(View.VISIBLE);
			}
			getActivity().setTitle(null);
		}
		PostAdapter adapter = binding.getAdapter();
		// setViewType comes first in the condition so it always runs, even when
		// allowResponseToUpdateUi is true.
		if (adapter.setViewType(VIEW_TYPE_FEED) || allowResponseToUpdateUi) {
			adapter.refresh();
		}
		String fallbackMessage;
		if (adapter.getItemCount() == 0) {
			// Example: no posts with 3 streams gives feed_empty_multiple, no posts and no streams
			// gives feed_empty_single, and any posts give no message.
			if ((isStreams ? Caches.getStreamDefinitionCount() : Caches.getVisibleCategoryCount()) > 0) {
				fallbackMessage = getString(R.string.feed_empty_multiple);
			} else {
				fallbackMessage = getString(R.string.feed_empty_single);
			}
		} else {
			fallbackMessage = null;
		}

		updateState(fallbackMessage, false);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// this may fire during initial setup (although unlikely)
		if (Caches.setSelectedStreamReferenceName(null)) {
			Caches.clearPosts();
			binding.getAdapter().refresh();
		}
	}

	//*************************************************************
	// SEARCH
	//*************************************************************
	@CallbackKeep
	@Override
	public void onSearchStart(String query) {
		// The mode is set even for an empty query, which goes back to the feed, and
		// fetchStreamOrCategories then sets MODE_OTHER.
		mode = MODE_SEARCH;
		if (!TextUtils.isEmpty(query)) {
			if (submitFab != null) {
				submitFab.hide();
			}
			// The stored query lets onSearchResults and onMoreSearchResults drop replies for older
			// queries.
			Caches.setSearchQuery(query);
			updateState(getString(R.string.feed_progress_searching, query), true);
			endReached = false;
			searchOffset = 0;
			FeedTaskFragment.obtain(getFragmentManager()).searchPosts(query, createCallback("onSearchResults"), searchOffset, PAGE_SIZE);
		} else {
			fetchStreamOrCategories();
		}
	}

	@Override
	public void onSearchCollapsed() {
		// Posting to the root view runs the fetch on a later pass of the UI thread, after the
		// collapse handling returns.
		binding.getRoot().post(new Runnable() {
			@Override
			public void run() {
				fetchStreamOrCategories();
			}
		});
	}

	@CallbackKeep
	private void onSearchResults(String query, DsApiResponse<DsApiSearch> response) {
		// Replies for an empty or superseded query are ignored.
		if (!TextUtils.isEmpty(query) && query.equals(Caches.getSearchQuery())) {
			if (DsApiUtilities.hasResult(response)) {
				// A first search page replaces the results, sets the offset to their count and
				// always refreshes, because the list changed wholesale.
				binding.recyclerView.scrollToPosition(0);
				Caches.setSearchResults(response.result.results);
				searchOffset = response.result.results.size();
				PostAdapter adapter = binding.getAdapter();
				adapter.setViewType(VIEW_TYPE_SEARCH);
				adapter.refresh();

				String msg = null;
				if (adapter.getItemCount() == 0) {
					msg = getString(R.string.search_post_no_results);
				}
				updateState(msg, false);
			} else {
				// The retry callback is onSearchStart bound to the same query, so a retry restarts
				// from offset 0.
				performRequest(true, getString(R.string.feed_search_error_default), createCallback("onSearchStart").setArgsAndReturn(query), response.error);
			}
		}
	}

	@CallbackKeep
	private void onMoreSearchResults(String query, DsApiResponse<DsApiSearch> response) {
		// Mirrors onMoreStreams for search, but a failure goes through performRequest with
		// onSearchStart, which reloads from the first page.
		binding.loadingBar.setVisibility(View.GONE);
		// see if it's still the current search
		if (!TextUtils.isEmpty(query) && query.equals(Caches.getSearchQuery())) {
			// search succeeded
			if (DsApiUtilities.hasResult(response)) {
				if (response.result.results.size() > 0) {
					searchOffset += response.result.results.size();
					int startSize = Caches.getSearchResults().size();
					int insertedItems = Caches.appendSearchResults(response.result.results);
					if (insertedItems > 0) {
						binding.getAdapter().invalidateItemCount();
						binding.getAdapter().notifyItemRangeInserted(startSize, insertedItems);
					}
				} else {
					endReached = true;
				}
			} else {
				performRequest(true, getString(R.string.feed_search_error_default), createCallback("onSearchStart").setArgsAndReturn(query), response.error);
			}
		}
	}

	@CallbackKeep
	private void openPost(int viewType, boolean isVideoPlaying, String postId, DsApiEnums.ProviderReactionTypeEnum nativeLikeProtectionType) {
		Bundle bundle = BundleBuilder.fromPairs()
				.putString("com.garlevio.android.voicestorm.PostId", postId)
				.putInt("com.garlevio.android.voicestorm.PostSource", viewType)
				.putString("com.garlevio.android.voicestorm.Title", Caches.getSelectedStreamReferenceName())
				.putBoolean("BUNDLE_NATIVE_VIDEO_PLAYING", isVideoPlaying)
				.putEnum("com.garlevio.android.voicestorm.ReactionType", nativeLikeProtectionType)
				.build();
		ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.ViewPostFull, bundle);
	}

	/**
	 * A null discussion class opens the default view without the keyboard; onCommentClick passes
	 * the comment fragment and asks for the keyboard.
	 */
	private void openDiscussions(String postId, String defaultDiscussionClass, boolean scrollToReply) {
		Bundle b = BundleBuilder.fromPairs()
				.putString("BUNDLE_NAVIGATE_TO_FRAG", defaultDiscussionClass)
				.putBoolean("BUNDLE_SHOW_KEYBOARD", scrollToReply)
				.putString("com.garlevio.android.voicestorm.PostId", postId)
				.build();
		ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.ViewDiscussions, b);
	}

	@CallbackKeep
	public void onMenuClickHidePost(int position, DsApiPost post) {
		// Hiding runs as a background job, while the post leaves the cache and the row is removed
		// at once.
		VoiceStormApp.fromActivity(getActivity()).getJobManager().addJobInBackground(new HidePostJob(post.postId));
		Caches.removeCurrentPost(post);
		binding.getAdapter().notifyItemRemoved(position);
	}

	@Override
	@CallbackKeep
	public void onRefresh() {
		// Each refresh refetches the notification summary and marks notification ids stale. In
		// search mode it only clears the progress state, and with no category id (0) or no stream
		// name it reloads everything, otherwise it reloads the first page without a message.
		NotificationTaskFragment.fetchNotificationsSummary(getContext(), REQUEST_NOTIFICATIONS_SUMMARY);
		Caches.setNotificationIdsStale(true);
		if (mode == MODE_SEARCH) {
			updateState(null, false);
		} else if (useSubscriptions) {
			if (Caches.getSelectedCategoryId() == 0) {
				fetchStreamOrCategories();
			} else {
				loadCategoryPosts(null, false);
			}
		} else {
			if (Caches.getSelectedStreamReferenceName() == null) {
				fetchStreamOrCategories();
			} else {
				loadCategoryFeed(null, false);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK shows the success text from the result extras; result code 2 shows the error
		// text in a dialog.
		if (requestCode == REQUEST_SHARE_POST) {
			if (resultCode == Activity.RESULT_OK) {
				Snackbar.make(binding.getRoot(), data.getStringExtra("BUNDLE_SHARE_SUCCESS_MESSAGE"), Snackbar.LENGTH_LONG).show();
			} else if (resultCode == 2) {
				GenericDialogFragment.showErrorDialog(getActivity(), data.getStringExtra("BUNDLE_SHARE_ERROR_MESSAGE"), false);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Holder observers, the tab listener, the spinner and the notification observer are all
		// released before the view goes away.
		binding.getAdapter().clearObservers();
		((NavigationActivity) getActivity()).removeTabSelectedListener(this);
		ToolbarSpinnerAdapter.removeSpinner(getHelperActivity().getToolbar());
		Caches.unregisterNotificationObserver(this);
		super.onDestroyView();
	}

	//*************************************************************
	// LISTENER ACTIONS
	//*************************************************************
	@Override
	public void onLastItemReached() {
		// The loading bar shown here is hidden by whichever "more" callback receives the reply.
		if (!endReached) {
			binding.loadingBar.setVisibility(View.VISIBLE);
			if (mode == MODE_SEARCH) {
				// The query comes from the live search text, while the reply is checked against
				// the query stored in Caches.
				FeedTaskFragment.obtain(getFragmentManager()).searchPosts(HomeActivity.getSearchText(getHelperActivity()), createCallback("onMoreSearchResults"), searchOffset, PAGE_SIZE);
			} else {
				// load more stream or category
				if (useSubscriptions) {
					SubscriptionsTaskFragment.obtain(getFragmentManager()).getPostStream(
							createCallback("onMorePostsCategory"), Caches.getSelectedCategoryId(), 209, false, categoryOffset, PAGE_SIZE);
				} else {
					// false is bound as onMoreStreams' first argument, ahead of the name and the
					// response.
					FeedTaskFragment.obtain(getFragmentManager()).loadStream(
							Caches.getSelectedStreamReferenceName(), streamOffset, PAGE_SIZE, createCallback("onMoreStreams").setArgsAndReturn(false));
				}
			}
		}
	}

	@Override
	public void onFirstItemReached() {
	}

	@Override
	public void onNotificationsLoaded(List<DsApiUserNotification> newNotifications, DsApiCursors cursors, int responseId) {
		/* ignore */
	}

	@Override
	public void onNotificationChanged(DsApiUserNotification notificationId, int reason, Bundle changeInfo) {
		/* ignore */
	}

	@Override
	public void onResponse(DsApiResponse response, int responseId) {
		// Only summary replies matter here; performRequest returning false means it did not handle
		// the error, so a toast shows it instead.
		if (responseId == REQUEST_NOTIFICATIONS_SUMMARY) {
			if (!performRequest(false, null, null, response.error)) {
				// the error was not handled, so show it as a toast
				ViewUtils.showToast(getContext(), ErrorUtils.getErrorMessageWithDefault(getContext(), null, response.error));
			}
		}
	}

	@Override
	public void onSummaryChanged(Caches.UserNotificationsSummary summary, int reason) {
		// While visible, urgent notifications are shown at once. When not visible, reason 7 sets
		// the flag so the next onActive fetches again.
		if (isVisibleState()) {
			mCheckNotifications = false;
			Caches.notifyUrgentNotifications(summary.summary);
		} else if (reason == 7) {
			mCheckNotifications = true;
		}
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		// Reselecting this fragment's own tab scrolls back to the first post.
		if (NavigationActivity.isTabInstanceOf(tab, this)) {
			binding.recyclerView.scrollToPosition(0);
		}
	}

	/**
	 * Rows come from lists held in Caches; the count is cached, so any change to those lists must
	 * be followed by refresh or invalidateItemCount before notifying.
	 */
	public class PostAdapter extends DsApiAdapter {
		private LayoutInflater inflater;
		private int viewType;
		/**
		 * -1 means the count is unknown and getItemCount reads it again.
		 */
		private int cachedItemCount = -1;
		private int postLayout;
		private Context context;
		private int itemPadding;

		/**
		 * Holders currently registered as post observers; each is removed on recycle, and
		 * clearObservers empties the list.
		 */
		List<PostHolder> activeHolders;

		public PostAdapter(Context context, int postLayout) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.viewType = VIEW_TYPE_NONE;
			this.postLayout = postLayout;
			this.itemPadding = Utilities.dpToPx(this.context, 8.0F);
			activeHolders = new ArrayList<>();
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			// Pauses media, stops observing the row's post and forgets the holder.
			if (holder instanceof PostHolder) {
				((PostHolder) holder).recycle();
				Caches.PostObservable postObservable = Caches.getPostObservable(((PostHolder) holder).postId);
				if (postObservable.containsObserver(((PostHolder) holder))) {
					postObservable.unregisterObserver(((PostHolder) holder));
				}
				activeHolders.remove(holder);
			}
		}

		public void clearObservers() {
			for (PostHolder item : activeHolders) {
				if (Caches.getPostObservable(item.postId).containsObserver(item)) {
					Caches.getPostObservable(item.postId).unregisterObserver(item);
				}
			}
			activeHolders.clear();
		}

		@Override
		public int getItemViewType(int position) {
			return viewType;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// VIEW_TYPE_NONE gives no holder, but then getPosts is empty and no row is requested.
			PostHolder viewHolder = null;
			switch (viewType) {
			case VIEW_TYPE_FEED:
				viewHolder = new FeedHolder(DataBindingUtil.inflate(inflater, R.layout.item_feed, parent, false));
				break;
			case VIEW_TYPE_SEARCH:
				viewHolder = new SearchHolder(DataBindingUtil.inflate(inflater, R.layout.item_search, parent, false));
				break;
			default:
				break;
			}
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);

			// Rows past the end of the list, or with no post, are left unbound.
			DsApiPost post = getItem(position);
			if (post != null) {
				((PostHolder) holder).bind(post);
			}
		}

		@Override
		public int getItemCount() {
			// Worked out lazily from the current list; a null list counts as 0.
			if (cachedItemCount < 0) {
				List<DsApiPost> posts = getPosts();
				if (posts != null) {
					cachedItemCount = posts.size();
				} else {
					cachedItemCount = 0;
				}

			}
			return cachedItemCount;
		}

		/**
		 * @return the list of posts for the current view type (feed or search)
		 */
		public List<DsApiPost> getPosts() {
			List<DsApiPost> posts;
			switch (viewType) {
			case VIEW_TYPE_FEED:
				posts = Caches.getCurrentPosts();
				break;
			case VIEW_TYPE_SEARCH:
				posts = Caches.getSearchResults();
				break;
			default:
				posts = Collections.emptyList();
			}
			return posts;
		}

		@Nullable
		public DsApiPost getItem(int position) {
			DsApiPost post = null;
			List<DsApiPost> posts = getPosts();
			if (posts != null) {
				if (position >= 0 && posts.size() > position) {
					post = posts.get(position);
				}
			}
			return post;
		}

		public boolean setViewType(int feedType) {
			// The returned change flag lets updatePosts force a refresh when switching back from
			// search.
			boolean isChanged = viewType != feedType;
			viewType = feedType;
			return isChanged;
		}

		public void refresh() {
			cachedItemCount = -1;
			notifyDataSetChanged();
		}

		public void invalidateItemCount() {
			cachedItemCount = -1;
		}


		private class SearchHolder extends PostHolder {
			private final ItemSearchBinding binding;

			public SearchHolder(ItemSearchBinding binding) {
				super(binding.getRoot(), binding.postView);
				this.binding = binding;
			}
		}

		/**
		 * Adds the post menu button, shown only when canShowPostActions allows it.
		 */
		private class FeedHolder extends PostHolder implements View.OnClickListener {
			private final ItemFeedBinding binding;

			public FeedHolder(ItemFeedBinding binding) {
				super(binding.getRoot(), binding.postView);
				this.binding = binding;
			}

			@Override
			void bind(DsApiPost post) {
				super.bind(post);
				setActionVisible(binding.menuPost, PostTaskFragment.canShowPostActions(getActivity(), post));
			}
		}

		/**
		 * Each event from the PostView in a row goes back to the fragment's navigation, jobs and
		 * task fragments.
		 */
		private abstract class PostHolder extends RecyclerView.ViewHolder implements View.OnClickListener, BaseWebChromeClient.FullScreenListener, Caches.PostObserver, DefaultVideoPlayerEventListener.Handler, DiscussionHeaderView.DiscussionEvents, DocumentsView.EventListener, PostView.ShareCallback, PostView.ViewCallback {

			PostView postView;
			String postId;

			public PostHolder(View itemView, PostView postView) {
				super(itemView);
				this.postView = postView;
				// These callbacks are set once per holder; the video and full-screen listeners are
				// set again on each bind.
				this.postView.setViewCallback(this);
				this.postView.setShareCallback(this);
				this.postView.setDiscussionCallback(this);
				this.postView.setDocumentEventListener(this);
			}

			void bind(DsApiPost post) {
				this.postId = post.postId;
				postView.bind(post, postLayout);
				postView.setVideoPlayerEventListener(new DefaultVideoPlayerEventListener(this));
				postView.setFullScreenListener(this);

				// Only the first row gets top padding and only the last row, judged by
				// cachedItemCount, gets bottom padding: with 25 items, row 24 gets it.
				int itemPosition = getAdapterPosition();
				int topPadding = itemPosition == 0 ? itemPadding :0;
				int bottomPadding = itemPosition == cachedItemCount - 1 ? itemPadding : 0;
				itemView.setPadding(itemView.getPaddingLeft(), topPadding, itemView.getPaddingRight(), bottomPadding);

				// Registered on each bind and paired with the unregister in onViewRecycled or
				// clearObservers.
				Caches.getPostObservable(postId).registerObserver(this);
				activeHolders.add(this);
			}

			@Override
			public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum mediaViewEvent) {
				// only stats post videos from feed
				if (FeedFragment.this.isVisibleState()) {
					// Media events are reported only while the fragment is visible.
					DefaultVideoPlayerEventListener.reportMediaEvent(FeedFragment.this.getHelperActivity(), mediaViewEvent, postId, null, null);
				}
			}

			@Override
			public void onPostClicked() {
				// With no valid adapter position getItem returns null, so the click is ignored.
				DsApiPost post = currentPost();
				if (post != null && !TextUtils.isEmpty(post.postId)) {
					// pass on whether the video is currently playing
					openPost(viewType, (postView.mediaView != null && postView.mediaView.isVideoPlaying()), post.postId, null);
				}
			}

			@Override
			public void onReactionSelected(DsApiEnums.ProviderReactionTypeEnum providerReactionType) {
				// Opens SharePost with the chosen reaction, or with none from onShareClick; the
				// outcome arrives in onActivityResult.
				Bundle bundle = BundleBuilder.fromPairs()
						.putString("com.garlevio.android.voicestorm.PostId", postId)
						.putEnum("com.garlevio.android.voicestorm.ReactionType", providerReactionType)
						.putString("com.garlevio.android.voicestorm.PostId", postId)
						.build();

				Intent shareIntent = ActivityHelper.createActivityIntent(getContext(), ActivityHelper.ActivityType.SharePost, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(shareIntent, REQUEST_SHARE_POST);
			}

			protected DsApiPost currentPost() {
				return getItem(getAdapterPosition());
			}

			/**
			 * Hiding also drops the listener and makes the view unclickable.
			 */
			void setActionVisible(View actionView, boolean visible) {
				if (visible) {
					actionView.setVisibility(View.VISIBLE);
					actionView.setOnClickListener(this);
				} else {
					actionView.setVisibility(View.GONE);
					actionView.setOnClickListener(null);
					actionView.setClickable(false);
				}
			}

			@Override
			public void onLikeClick() {
				// The like control stays disabled until a REQUEST_LIKE_POST reply re-enables it;
				// the job asks for the opposite of the current liked state.
				postView.getDicussionHeaderView().setEnabledForLike(false);
				VoiceStormApp.fromActivity(getActivity()).getJobManager()
						.addJobInBackground(new LikePostJob(getContext(), REQUEST_LIKE_POST, currentPost().postId, !currentPost().isLikedByUser));
			}

			@Override
			public void onMetricsClick() {
				openDiscussions(postId, null, false);
			}

			@Override
			public void onCommentClick() {
				openDiscussions(postId, ViewDiscussionsCommentFragment.class.getName(), true);
			}

			@Override
			public void onShareClick() {
				onReactionSelected(null);
			}

			@Override
			public void onClick(View view) {
				// The menu gets openPost bound to this view type and true, and onMenuClickHidePost
				// bound to this row's position.
				switch (view.getId()) {
				case R.id.menu_post:
					PostTaskFragment.findOrCreate(getFragmentManager())
							.showPostMenu(
									currentPost(),
									view,
									createCallback("openPost").setArgsAndReturn(viewType, true),
									createCallback("onMenuClickHidePost").setArgsAndReturn(getAdapterPosition()));
					break;
				}
			}

			@Override
			public void onPostChanged(DsApiPost post, int responseId, Object... args) {
				// Refreshes the discussion header from the post at this row's position rather than
				// from the post passed in.
				postView.setDiscussionHeaderView(currentPost());
			}

			@Override
			public void onPostCleared() {

			}

			@Override
			public void onResponse(DsApiResponse response, int responseId) {
				// If it went wrong we need to show the like button again
				if (responseId == REQUEST_LIKE_POST) {
					postView.getDicussionHeaderView().setEnabledForLike(true);
					performRequest(true, getString(R.string.like_post_error), null, response.error);
				}
			}

			@Override
			public void onDocumentSelected(DsApiDocumentInfo docInfo) {
				// Document downloads go through the shared PostTaskFragment.
				PostTaskFragment.findOrCreate(getFragmentManager()).downloadDocument(docInfo);
			}

			@Override
			public void onTitleClicked() {
				// A title click opens the post as a post click does.
				onPostClicked();
			}

			@Override
			public void onExitFullScreen(View customView) {

			}

			public void recycle() {
				// Stops any playing media when the row leaves the screen.
				if (postView != null) {
					postView.pauseMedia();
				}
			}

			@Override
			public boolean shouldShowCustomView(View customView) {
				// Full screen is handed to MediaView with this row's media view and post id.
				return MediaView.enterFullScreen(getActivity(), postView.mediaView, customView, postId);
			}

		}
	}
}
