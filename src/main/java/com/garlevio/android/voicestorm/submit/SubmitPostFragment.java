/*
 * Runs the screen for composing and submitting a post: it shows the post's title, description,
 * media and chosen tags and categories, lets the user edit them, and publishes them through a
 * shared post task fragment. onCreate reads the community's tag and category permissions into
 * static fields, starts loading the tag and category lists, and restores the post and selections
 * from the arguments or saved state. The callbacks onPostTags and onAllCategories fill the caches
 * that TagsDialogFragment later reads. onViewCreated shows one kind of media: candidate images in
 * a pager, a single image URI, or a video once its metadata arrives. Submission runs
 * validateAndSubmit, then submitPost, then onSubmitPost, whose confirm dialog calls onConfirm on
 * dismissal to finish the activity.
 */
package com.garlevio.android.voicestorm.submit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.ImageTaskFragment;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeHelper;
import com.garlevio.android.voicestorm.customviews.AuthorView;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.databinding.FragmentSubmitPostBinding;
import com.garlevio.android.voicestorm.media.MediaMetadataHelper;
import com.garlevio.android.voicestorm.media.VsMediaSource;
import com.garlevio.android.voicestorm.subscriptions.SubscriptionsTaskFragment;
import com.garlevio.android.voicestorm.utils.IOUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.WebViewUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiCategories;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostCandidateImage;
import com.garlevio.dsapi.v1.type.DsApiPostTag;
import com.garlevio.dsapi.v1.type.DsApiPostTags;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.sage.voices.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

/**
 * Implements the page listener so the selected candidate image becomes the submitted image, and
 * the dialog callback so the mobile-data confirmation can start the upload.
 */
public class SubmitPostFragment extends HelperFragment implements ViewPager.OnPageChangeListener, GenericDialogFragment.DialogCallback {
	public static final String FRAGMENT_TAG = SubmitPostFragment.class.getSimpleName() + ".FRAGMENT_TAG";
	private FragmentSubmitPostBinding binding;
	/**
	 * Static, so every instance shares the last permission read in onCreate, and the tag callback
	 * can lower it to Disabled for all of them.
	 */
	private static DsApiEnums.AllowOrRequireEnum tagsPermission;
	private static DsApiEnums.AllowOrRequireEnum categoriesPermission;
	private List<DsApiPostTag> currentTags;
	private List<DsApiCategory> currentCategories;
	/**
	 * Shared between this fragment and the static TagsDialogFragment. onAllCategories rebuilds it
	 * and the category dialog sizes its check array from it.
	 */
	private static List<DsApiCategory> selectableCategories = new ArrayList<DsApiCategory>();
	private DsApiPost post;
	private VsMediaSource postMediaSource;
	private List<DsApiPostCandidateImage> candidateImages;
	/**
	 * Comes from the arguments, or is set to the URL of the selected candidate image. submitPost
	 * passes it to publishPost as the post's image.
	 */
	private Uri postImageUri;
	/**
	 * Media width in pixels, estimated in onViewCreated. It is used to resize images, to size the
	 * pager height and to scale the video.
	 */
	private int imageWidth;
	/**
	 * Observable so bound views react to it. It is true from submitPost until onSubmitPost, and it
	 * survives recreation through the saved state.
	 */
	public ObservableBoolean inProgress = new ObservableBoolean(false);
	/**
	 * Drives the enabled state of the submit menu item in onPrepareOptionsMenu. onSubmitPost sets
	 * it back to true.
	 */
	private boolean canSubmit = true;
	private long lastClickTime = 0;

	public TagsHelper tagsHelper = new TagsHelper();
	public CategoriesHelper categoriesHelper = new CategoriesHelper();

	/**
	 * Exposes tag state to the layout binding. Because it extends BaseObservable, each
	 * notifyChange call makes bound expressions read these methods again.
	 */
	public class TagsHelper extends BaseObservable {
		public boolean isTagsRequired() {
			return SubmitPostFragment.tagsPermission == DsApiEnums.AllowOrRequireEnum.Required;
		}

		/**
		 * Relies on currentTags being non-null, which onCreate ensures before it first calls
		 * notifyChange.
		 */
		public boolean noTagsSelected() {
			return currentTags.isEmpty();
		}

		public boolean hasTagsCached() {
			return !Caches.getPostTags().isEmpty();
		}

		public boolean tagsDisabled() {
			return SubmitPostFragment.tagsPermission == DsApiEnums.AllowOrRequireEnum.Disabled;
		}

	}

	public class CategoriesHelper extends BaseObservable {
		public boolean categoriesRequired() {
			return SubmitPostFragment.categoriesPermission == DsApiEnums.AllowOrRequireEnum.Required;
		}

		/**
		 * Reports whether the shared selectable category list is empty, for example before
		 * onAllCategories has filled it.
		 */
		public boolean noCategoriesSelected() {
			return selectableCategories.isEmpty();
		}

		public boolean categoriesDisabled() {
			return SubmitPostFragment.categoriesPermission == DsApiEnums.AllowOrRequireEnum.Disabled;
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Community settings decide whether tagging and categorizing are Disabled, Allowed or
		// Required.
		final DsApiCommunityInfo communityInfo = DsApiHelper.getInstance(getContext()).getSettings().getCommunityInfo();

		tagsPermission = communityInfo.getAllowUsersToTagPosts();
		// Categories count only when the community uses them for content; otherwise they are
		// forced to Disabled, and fetchCategories below is skipped.
		categoriesPermission = communityInfo.useCategoriesForContent
				? communityInfo.getAllowUsersToCategorizePosts()
				: DsApiEnums.AllowOrRequireEnum.Disabled;

		if (tagsPermission != DsApiEnums.AllowOrRequireEnum.Disabled)
			fetchPostTags();
		if (categoriesPermission != DsApiEnums.AllowOrRequireEnum.Disabled)
			fetchCategories();

		// Get args
		final Bundle args = getArgs();
		// When an existing post is passed in, its tags seed the selection, but only while tagging
		// is not disabled.
		final Parcelable postParcel = args.getParcelable("com.garlevio.android.voicestorm.Post");
		if (null != postParcel) {
			post = Parcels.unwrap(postParcel);
			if (tagsPermission != DsApiEnums.AllowOrRequireEnum.Disabled)
				currentTags = post.tags;
		}
		postImageUri = args.getParcelable("com.garlevio.android.voicestorm.PostImageUrl");
		postMediaSource = SubmitPostActivity.mediaSourceFromBundle(args);
		// Without a post argument, a fresh text post with default status values is used, so post
		// is never null after this point.
		if (null == post)
			post = createDefaultPost();
		// A saved selection replaces the one taken from the post arguments, so choices made before
		// a rotation are kept.
		if (null != savedInstanceState && savedInstanceState.containsKey(BUNDLE_CURRENT_TAGS)) {
			currentTags = Parcels.unwrap(savedInstanceState.getParcelable(BUNDLE_CURRENT_TAGS));
		}
		if (null != savedInstanceState && savedInstanceState.containsKey(BUNDLE_CURRENT_CATEGORIES)) {
			currentCategories = Parcels.unwrap(savedInstanceState.getParcelable(BUNDLE_CURRENT_CATEGORIES));
		}
		// Both lists are made non-null here because the helpers, refreshChips and submitPost call
		// size or isEmpty on them without checking.
		if (null == currentTags) { // initialize
			currentTags = new ArrayList<>();
		}
		if (null == currentCategories) { // initialize
			currentCategories = new ArrayList<>();
		}

        // Tells bound views to read the permissions and selection again after they were set above.
        getTagsHelper().notifyChange();
        getCategoriesHelper().notifyChange();

	}

	@CallbackKeep
	private void fetchPostTags() {
		// The callback is resolved by the name "onPostTags", so that string has to match the
		// method name. onPostTags also passes this method's name as the retry action.
		PostTaskFragment.findOrCreate(getFragmentManager()).loadPostTags(createCallback("onPostTags"));
	}

	@CallbackKeep
	private void fetchCategories() {
		// Results arrive in onAllCategories through its method name. A failed load retries through
		// the name "fetchCategories".
		SubscriptionsTaskFragment.obtain(getFragmentManager()).getCategories(createCallback("onAllCategories"));
	}

	@CallbackKeep
	private void onPostTags(DsApiResponse<DsApiPostTags> response) {
		if (DsApiUtilities.hasResult(response)) {
			if (null != response.result.tags && !response.result.tags.isEmpty()) {
				Caches.setPostTags(new ArrayList<DsApiPostTag>(response.result.tags.values()));
			} else {
				Caches.setPostTags((List<DsApiPostTag>) null);
				tagsPermission = DsApiEnums.AllowOrRequireEnum.Disabled;
			}
			getActivity().invalidateOptionsMenu();
			getTagsHelper().notifyChange();
		} else {
			performRequest(true, null, createCallback("fetchPostTags"), response.error);
		}
	}

	/**
	 * Callback for loading all categories
	 * Caches all user selectable categories and user selectable child categories
	 */
	@CallbackKeep
	private void onAllCategories(DsApiResponse<DsApiCategories> response) {
		if (DsApiUtilities.hasResult(response)) {
			if (null != response.result.categories && !response.result.categories.isEmpty()) {
				selectableCategories.clear();
				for (DsApiCategory category : response.result.categories) {
					if (category.isUserSelectable) {
						selectableCategories.add(category);
					}
					if (category.childCategories != null && category.childCategories.size() != 0) {
						for (DsApiCategory subCategory : category.childCategories) {
							if (subCategory.isUserSelectable) {
								selectableCategories.add(subCategory);
								// Prefixing happens only while the subscriptions flag is not
								// stale. The flag is set right after this pass, so later runs skip
								// the rename for as long as it stays set.
								if (!Caches.isSubscriptionsStale()) //Only updates name if this is up to date
									subCategory.name = category.name + " > " + subCategory.name;
							}
						}
					}
				}
				Caches.setSubscriptionsStale(true);
				// If no category is user selectable, the picker is switched off even though the
				// server returned categories.
				if (selectableCategories.isEmpty())
					categoriesPermission = DsApiEnums.AllowOrRequireEnum.Disabled;
				Caches.putCategoryFilter(selectableCategories);
				getCategoriesHelper().notifyChange();
			} else {
				// A null or empty category list clears the cached filter and switches categories
				// off.
				Caches.putCategoryFilter((List<DsApiCategory>) null);
				categoriesPermission = DsApiEnums.AllowOrRequireEnum.Disabled;
				getCategoriesHelper().notifyChange();
			}
		} else {
			performRequest(true, null, createCallback("fetchCategories"), response.error);
		}
	}

	/**
	 * Bundle keys shared with TagsDialogFragment for the callback, the current selections, the
	 * saved check arrays and the dialog type.
	 */
	private static final String BUNDLE_CALLBACK = "BUNDLE_CALLBACK";
	private static final String BUNDLE_CURRENT_TAGS = "BUNDLE_CURRENT_TAGS";
	private static final String BUNDLE_CURRENT_CATEGORIES = "BUNDLE_CURRENT_CATEGORIES";
	private static final String BUNDLE_IN_PROGRESS = "BUNDLE_IN_PROGRESS";
	private static final String BUNDLE_CHECKS_TAGS = "BUNDLE_CHECKS_TAGS";
	private static final String BUNDLE_CHECKS_CATEGORIES = "BUNDLE_CHECKS_CATEGORIES";
	private static final String BUNDLE_DIALOG_TYPE = "BUNDLE_DIALOG_TYPE";
	/**
	 * Two distinct ids that pick the branch in TagsDialogFragment.onCreateDialog. Any new dialog
	 * type needs its own value.
	 */
	private static final int DIALOG_TYPE_TAGS = 201719;
	private static final int DIALOG_TYPE_CATEGORIES = 312057;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(BUNDLE_CURRENT_TAGS, Parcels.wrap(currentTags));
		outState.putParcelable(BUNDLE_CURRENT_CATEGORIES, Parcels.wrap(currentCategories));
		outState.putBoolean(BUNDLE_IN_PROGRESS, inProgress.get());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_submit, menu);
		super.onCreateOptionsMenu(menu, inflater);
		// Tinting runs after inflation so it reaches the items just added from the submit menu.
		getHelperActivity().applyMenuTint();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem submit = menu.findItem(R.id.menu_submit_post);
		// canSubmit is set elsewhere. The menu picks up a change when it is prepared again.
		submit.setEnabled(canSubmit);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { // Ignore repeated clicks within one second
			return true;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		if (item.isEnabled()) {
			// Verify tags or categories are selected, if their permission is required
			if (tagsPermission == DsApiEnums.AllowOrRequireEnum.Required && currentTags.isEmpty()) {
				if (categoriesPermission == DsApiEnums.AllowOrRequireEnum.Required && currentCategories.isEmpty()) {
					Toast.makeText(getContext(), getString(R.string.submit_post_error_selection_required), Toast.LENGTH_SHORT).show();
					return true;
				}
				Toast.makeText(getContext(), getString(R.string.submit_post_error_tag_required), Toast.LENGTH_SHORT).show();
			} else if (categoriesPermission == DsApiEnums.AllowOrRequireEnum.Required && currentCategories.isEmpty()) {
				Toast.makeText(getContext(), getString(R.string.submit_post_error_category_required), Toast.LENGTH_SHORT).show();
			} else {
				validateAndSubmit();
			}
		}
		return true;
	}

	@CallbackKeep
	private void onTagsDialog(List<DsApiPostTag> tags) {
		currentTags = tags;
		refreshChips();
        getTagsHelper().notifyChange();
	}

	@CallbackKeep
	private void onCategoryDialog(List<DsApiCategory> categories) {
		currentCategories = categories;
		refreshChips();
        getCategoriesHelper().notifyChange();

	}

	/**
	 * Defaults for a new post: an active text post with an unknown source type, shown in the app
	 * and pending approval.
	 */
	private static DsApiPost createDefaultPost() {
		final DsApiPost post = new DsApiPost();
		post.setStatus(DsApiEnums.StatusEnum.Active);
		post.setPostSourceType(DsApiEnums.ArticleSourceTypeEnum.Unknown);
		post.setDisplayMode(DsApiEnums.DisplayModeEnum.DisplayInApp);
		post.setApprovalState(DsApiEnums.ApprovalStateEnum.Pending);
		post.setPostType(DsApiEnums.ArticleTypeEnum.Text);
		return post;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentSubmitPostBinding.inflate(inflater, container, false);
		binding.setFragment(this);

		final DsApiCurrentUser currentUser = DsApiCurrentUser.getInstance();
		// The broadcast switch is shown only if the user's posts need no approval and the user
		// either manages the community and has broadcast edit permission, or manages the
		// organization.
		final boolean approvalRequired = currentUser.getUser().postsRequireApproval;
		final boolean allowBroadcast = !approvalRequired && ((currentUser.getPrivileges().canManageCommunity && currentUser.getPermissions().editBroadcast)
				|| currentUser.getPrivileges().canManageOrganization);
		binding.broadcastSwitch.setVisibility(allowBroadcast ? View.VISIBLE : View.GONE);

		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Estimate the width available for media
		this.imageWidth = this.activity.estimateViewWidth(binding.mediaContainer, binding.getRoot());

		// Every media view starts hidden, and at most one of the branches below reveals its own
		// view.
		binding.viewPagerContainer.setVisibility(View.GONE);
		binding.imageView.setVisibility(View.GONE);
		binding.videoView.setVisibility(View.GONE);

		// Candidate images take precedence, then the image URI, then the media source, and only
		// the first present one is used. The video appears only after onCreateMediaMetadataHelper
		// receives its metadata.
		List<DsApiPostCandidateImage> candidateImages = post.candidateImages;
		if (null != candidateImages && !candidateImages.isEmpty())
			loadCandidateImages(candidateImages);
		else if (null != postImageUri)
			loadImageUri(postImageUri);
		else if (null != postMediaSource)
			ImageTaskFragment.getOrCreate(getFragmentManager()).loadMediaMetadata(postMediaSource, this.createCallback("onCreateMediaMetadataHelper"));

		// Feed posts hide the description and show a byline with the provider icon and the author
		// instead.
		boolean isFeed = ChannelTypeHelper.isFeedChannel(post.provider);
		if (isFeed) {
			binding.descriptionContainer.setVisibility(View.GONE);
		} else {
			setDescriptionText(post.description);
		}
		setTitleText(post.title);

		// Tapping the title switches it into edit mode and commits any open description edit, and
		// tapping the description does the reverse, so only one editor is open at a time.
		binding.titleLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTitleEdit(true);
				toggleDescriptionEdit(false);
			}
		});

		binding.descriptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTitleEdit(false);
				toggleDescriptionEdit(true);
			}
		});

		// Configure byline
		if (isFeed) {
			binding.bylineContainer.setVisibility(View.VISIBLE);
			PostView.bindProviderIcon(getContext(), post, binding.providerImage);
			AuthorView.bindAuthorText(post.author, post.provider, binding.bylineText);
		} else {
			binding.bylineContainer.setVisibility(View.GONE);
		}

		refreshChips();

		// Restoring inProgress here, rather than in onCreate, keeps the progress state across
		// recreation.
		if (null != savedInstanceState) {
			final boolean wasInProgress = savedInstanceState.getBoolean(BUNDLE_IN_PROGRESS);
			inProgress.set(wasInProgress);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (null != binding.videoView) {
			binding.videoView.release();
		}
	}

	/**
	 * Sorts the images tallest first and starts a download for each one not already cached. Each
	 * download ends in onDownloadImage, which tries setupImagePager again, so the pager is built
	 * only when the last bitmap is cached. The caller guarantees a non-empty list, which get(0)
	 * needs.
	 */
	private void loadCandidateImages(List<DsApiPostCandidateImage> candidateImages) {
		binding.viewPagerContainer.setVisibility(View.VISIBLE);
		this.candidateImages = sortImagesByHeight(candidateImages);
		for (int i = 0; i < this.candidateImages.size(); ++i) {
			DsApiPostCandidateImage candidateImage = this.candidateImages.get(i);
			if (!Caches.hasBitmap(candidateImage.url))
				SubmitPostTaskFragment.obtain(getFragmentManager()).loadCandidateImage(candidateImage, imageWidth, FragmentCallback.create("onDownloadImage").setFragment(this));
		}
		ViewGroup.LayoutParams layoutParams = binding.viewPager.getLayoutParams();
		// The pager is as tall as the tallest image but at least half the media width: a tallest
		// height of 300 with imageWidth 1000 gives 500.
		layoutParams.height = Math.max(this.candidateImages.get(0).height, imageWidth / 2);
		binding.viewPager.setLayoutParams(layoutParams);
		binding.viewPager.addOnPageChangeListener(this);
		// Keeps every other page alive: 4 images give a limit of 3, and a single image still gives
		// 1.
		binding.viewPager.setOffscreenPageLimit(Math.max(1, this.candidateImages.size() - 1));
		// Builds the pager right away if every bitmap was already cached.
		setupImagePager();
	}

	/**
	 * Shows a single image from a URI. Non-GIF content goes straight into the image view through
	 * Picasso, scaled to imageWidth with height 0 so the aspect ratio is kept. GIFs take the
	 * background path below, so they can play animated.
	 */
	private void loadImageUri(final Uri uri) {
		binding.imageView.setVisibility(View.VISIBLE);
		String type = getContext().getContentResolver().getType(postImageUri);

		if (null != type && type.equals("image/gif")) {
			// Decodes a scaled frame off the main thread only to learn the display height. The
			// animation itself is shown by embedding the raw file bytes in a WebView.
			final class SubmitPostImageLoader extends AsyncTask<Void, Void, Bitmap> {
				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap result = null;
					try {
						// Any failure is swallowed and leaves the result null, and a null result
						// means nothing is shown.
						result = Picasso.with(getContext()).load(uri).resize(imageWidth, 0).get();
					} catch (Exception e) {
						// Nothing to do, null result
					}

					return result;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					displayGif(result);
				}

				protected void displayGif(Bitmap gif) {
					if (null != gif) {
						WebView wv = WebViewUtils.addWebView(binding.mediaContainer);

						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wv.getLayoutParams();
						// The WebView gets the height of the decoded frame, which was scaled to
						// imageWidth.
						params.height = gif.getHeight();
						wv.setLayoutParams(params);

						final String gifBytes = "<style>img { width:100%; } </style> <img src=\"data:image/gif;base64,%s\"/>";
						// The file bytes are Base64 encoded into a data URI inside a small HTML
						// page that stretches the image to full width.
						final String gifData = String.format(gifBytes, Base64.encodeToString(IOUtils.readBytes(getContext(), uri), Base64.DEFAULT));
						wv.loadData(gifData, "text/html", null);
					}
				}
			}

			new SubmitPostImageLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Picasso.with(getContext()).load(uri).resize(imageWidth, 0).into(binding.imageView);
		}
	}

	@CallbackKeep
	private void onCreateMediaMetadataHelper(MediaMetadataHelper mediaMetadataHelper) {
		this.setupVideo(postMediaSource, mediaMetadataHelper);
	}

	/**
	 * Sizes the video view at imageWidth wide. Only a video wider than that is scaled down:
	 * 1920x1080 with imageWidth 960 gives a height of 540, which is then capped at the container's
	 * max height, so a cap of 400 gives 400. A narrower video keeps its own height.
	 */
	private void setupVideo(VsMediaSource mediaSource, MediaMetadataHelper mediaMetadataHelper) {
		// Compute height based on known width of FrameLayout and VideoView's known height
		float videoWidth = (float) mediaMetadataHelper.getVideoWidth();
		float videoHeight = (float) mediaMetadataHelper.getVideoHeight();
		if (imageWidth < videoWidth)
			videoHeight = videoHeight * imageWidth / videoWidth;

		int maxHeight = binding.mediaContainer.getMaxHeight();
		float viewHeight = maxHeight < videoHeight ? (float) maxHeight : videoHeight;

		// Layout video view
		FrameLayout.LayoutParams videoViewLayoutParams = new FrameLayout.LayoutParams(this.imageWidth, Math.round(viewHeight), Gravity.CENTER_HORIZONTAL);
		binding.videoView.setLayoutParams(videoViewLayoutParams);
		binding.videoView.setResetOnEnd(true);
		binding.videoView.setFullscreenEnabled(false);
		binding.videoView.setCaptionsEnabled(false);
		binding.videoView.setVisibility(View.VISIBLE);
		binding.videoView.load(mediaSource.getUri(), null, null);
		// The image view is hidden so that only the video is shown.
		binding.imageView.setVisibility(View.GONE);
	}

	/**
	 * Orders images by descending height, so heights [200, 500, 300] become [500, 300, 200]. A
	 * single image comes back as an unmodifiable view of the input, and larger lists are copied
	 * before sorting, so the caller's list is not reordered.
	 */
	private static List<DsApiPostCandidateImage> sortImagesByHeight(List<DsApiPostCandidateImage> images) {
		List<DsApiPostCandidateImage> resultList;
		if (images.size() == 1)
			resultList = Collections.unmodifiableList(images);
		else {
			resultList = new ArrayList<>(images);
			Collections.sort(resultList, new Comparator<DsApiPostCandidateImage>() {
				@Override
				public int compare(DsApiPostCandidateImage lhs, DsApiPostCandidateImage rhs) {
					return Integer.valueOf(rhs.height).compareTo(lhs.height);
				}
			});
		}
		return resultList;
	}

	@CallbackKeep
	private void onDownloadImage(DsApiPostCandidateImage post, Bitmap image) {
		Caches.putBitmap(post.url, image);
		setupImagePager();
	}

	/**
	 * Does nothing until every candidate is cached. After that it installs the adapter, makes the
	 * first (tallest) image the submitted one, and shows the page indicator only when there is
	 * more than one page.
	 */
	private void setupImagePager() {
		if (null != candidateImages && allImagesCached()) {
			ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), candidateImages);
			binding.viewPager.setAdapter(adapter);
			postImageUri = Uri.parse(candidateImages.get(0).url);

			if (1 < candidateImages.size()) {
				binding.viewPagerIndicator.setVisibility(View.VISIBLE);
				binding.viewPagerIndicator.setViewPager(binding.viewPager);
				binding.viewPagerIndicator.setOnPageChangeListener(this);
			} else {
				binding.viewPagerIndicator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks every candidate and stays false if any one URL is still missing from the bitmap
	 * cache.
	 */
	private boolean allImagesCached() {
		boolean result = true;
		for (int i = 0; i < candidateImages.size(); ++i) {
			DsApiPostCandidateImage candidateImage = candidateImages.get(i);
			if (!Caches.hasBitmap(candidateImage.url))
				result = false;
		}
		return result;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The selected page's URL replaces postImageUri, so swiping picks which candidate image is
		// submitted.
		postImageUri = Uri.parse(candidateImages.get(position).url);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Adds one TextView chip per selected tag or category. Each layout is cleared and rebuilt only
	 * when its list is non-empty.
	 */
	public void refreshChips() {
		if (null != currentTags && !currentTags.isEmpty()) {
			binding.tagsLayout.removeAllViews();
			for (DsApiPostTag tag : currentTags) {
				TextView textView = new TextView(getActivity());
				textView.setText(tag.name);
				textView.setBackgroundResource(R.drawable.tag);
				textView.setTextSize(20);
				textView.setGravity(Gravity.CENTER);

				// Add the new TextView
				binding.tagsLayout.addView(textView);
			}
		}

		if (null != currentCategories && !currentCategories.isEmpty()) {
			binding.categoriesLayout.removeAllViews();
			for (DsApiCategory category : currentCategories) {
				TextView textView = new TextView(getActivity());
				textView.setText(category.name);
				textView.setBackgroundResource(R.drawable.tag);
				textView.setTextSize(20);
				textView.setGravity(Gravity.CENTER);

				// Add the new TextView
				binding.categoriesLayout.addView(textView);
			}
		}
	}

	/**
	 * The title label is paired with bylineEdit, which validateAndSubmit checks for emptiness and
	 * submitPost reads back as the title.
	 */
	private void setTitleText(CharSequence text) {
		setEditableText(text, binding.titleLabel, binding.bylineEdit);
	}

	/**
	 * The description label is paired with titleEdit, whose text submitPost sends as the subtitle.
	 * The body comes from descriptionEdit.
	 */
	private void setDescriptionText(CharSequence text) {
		setEditableText(text, binding.descriptionText, binding.titleEdit);
	}

	/**
	 * Fills both the label and the editor. An empty text opens the editor straight away, because
	 * an empty label has nothing to tap.
	 */
	private void setEditableText(CharSequence text, TextView label, EditText editText) {
		label.setText(text);
		editText.setText(text);
		toggleEdit(TextUtils.isEmpty(text), label, editText);
	}

	private CharSequence toggleTitleEdit(boolean force) {
		return toggleEdit(force, binding.titleLabel, binding.bylineEdit);
	}

	private CharSequence toggleDescriptionEdit(boolean force) {
		return toggleEdit(force, binding.descriptionText, binding.titleEdit);
	}

	/**
	 * With force set, copies the label text into the editor, shows the editor, focuses it and asks
	 * for the keyboard, then returns the label text. Without force, the editor text goes back to
	 * the label only if the editor is visible and non-empty. The editor text is returned either
	 * way: an empty editor keeps the label hidden and returns "".
	 */
	private CharSequence toggleEdit(boolean force, TextView label, EditText editText) {
		CharSequence text;
		if (force) {
			text = label.getText();
			editText.setText(text);
			label.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			text = editText.getText();
			if (!TextUtils.isEmpty(text) && View.VISIBLE == editText.getVisibility()) {
				label.setText(text);
				label.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
			}
		}

		return text;
	}

	/**
	 * Only the IME "go" action submits. It goes straight to validateAndSubmit, skipping the
	 * required tag and category checks and the one-second guard in onOptionsItemSelected.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		switch (actionId) {
			case EditorInfo.IME_ACTION_GO:
				validateAndSubmit();
				result = true;
				break;
		}

		return result;
	}

	public TagsHelper getTagsHelper() {
		return tagsHelper;
	}

	public CategoriesHelper getCategoriesHelper() {
		return categoriesHelper;
	}

	/**
	 * Both buttons open TagsDialogFragment under the same fragment tag. The dialog type picks the
	 * list, and the callback, named by method, returns the selection to onTagsDialog or
	 * onCategoryDialog.
	 */
	public void showSelectionDialog(View v) {
		final Bundle dialogArgs = new Bundle();

		switch (v.getId()) {
			case R.id.add_tags:
				final TagsDialogFragment tagsFragment = new TagsDialogFragment();
				dialogArgs.putParcelable(BUNDLE_CALLBACK, FragmentCallback.create("onTagsDialog").setFragment(this));
				dialogArgs.putInt(BUNDLE_DIALOG_TYPE, DIALOG_TYPE_TAGS);
				if (null != currentTags)
					dialogArgs.putParcelable(BUNDLE_CURRENT_TAGS, Parcels.wrap(currentTags));
				tagsFragment.setArguments(dialogArgs);
				tagsFragment.show(getFragmentManager(), TagsDialogFragment.FRAGMENT_TAG);
				break;

			case R.id.add_categories:
				final TagsDialogFragment categoryFragment = new TagsDialogFragment();
				dialogArgs.putParcelable(BUNDLE_CALLBACK, FragmentCallback.create("onCategoryDialog").setFragment(this));
				dialogArgs.putInt(BUNDLE_DIALOG_TYPE, DIALOG_TYPE_CATEGORIES);
				if (null != currentCategories)
					dialogArgs.putParcelable(BUNDLE_CURRENT_CATEGORIES, Parcels.wrap(currentCategories));
				categoryFragment.setArguments(dialogArgs);

				categoryFragment.show(getFragmentManager(), TagsDialogFragment.FRAGMENT_TAG);
				break;
		}
	}

	/**
	 * An empty title shows an error on its field. With media attached, no network shows a message,
	 * and a mobile connection asks for confirmation, whose positive button goes through
	 * onDialogButtonPressed. Every other case submits right away.
	 */
	public void validateAndSubmit() {
		if (TextUtils.isEmpty(binding.bylineEdit.getText())) {
			binding.bylineEdit.setError(getString(R.string.submit_post_error_title_required));
		} else if (null != postMediaSource) {
			ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			if (null == networkInfo)
				GenericDialogFragment.showMessageWithDefaults(getActivity(), getString(R.string.error_no_internet), false);
			else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				final String message = getString(R.string.submit_post_confirm_video_upload);
				GenericDialogFragment.showConfirm(this, false, null, message, null, this, null);
			} else
				submitPost();
		} else
			submitPost();
	}

	@Override
	@CallbackKeep
	public void onDialogButtonPressed(Bundle args) {
		switch (args.getInt(GenericDialogFragment.BUTTON_WHICH_KEY)) {
			case DialogInterface.BUTTON_POSITIVE:
				submitPost();
				break;
		}
	}

	/**
	 * Closes both editors first so their text is committed and returned. Categories are reduced to
	 * their ids, and the result arrives in onSubmitPost.
	 */
	public void submitPost() {
		CharSequence title = toggleTitleEdit(false);
		CharSequence subtitle = toggleDescriptionEdit(false);
		CharSequence body = binding.descriptionEdit.getText();

		// This is null when the arguments carry no activity id, and the null is passed on to
		// publishPost.
		Long activityId = (Long) getArgs().get("com.garlevio.android.voicestorm.ActivityId");

		boolean isFeedPost = ChannelTypeHelper.isFeedChannel(post.provider);

		List<Long> selectedCategories = new ArrayList<>(currentCategories.size()); // Pull out category ids
		for (DsApiCategory category : currentCategories)
			selectedCategories.add(category.id);

		PostTaskFragment.findOrCreate(getFragmentManager()).publishPost(getContext().getApplicationContext(), title.toString(), subtitle.toString(), body.toString(), currentTags, post, activityId, isFeedPost, postImageUri, postMediaSource, selectedCategories, createCallback("onSubmitPost"));

		// inProgress is set only after publishPost has been called, and onSubmitPost clears it.
		inProgress.set(true);
	}

	@CallbackKeep
	private void onSubmitPost(DsApiResponse<DsApiPost> postResponse, DsApiResponse<DsApiSuccess> addVideoResponse) {
		canSubmit = true;
		inProgress.set(false);

		boolean hasResult = DsApiUtilities.hasResult(postResponse);
		boolean success = hasResult && (null == addVideoResponse || DsApiUtilities.hasResult(addVideoResponse));
		if (success) {
			DsApiPost sentPost = postResponse.result;
			ConfirmSuccessDialogFragment fragment = new ConfirmSuccessDialogFragment();
			Bundle args = BundleBuilder.fromPairs().putParcelable(BUNDLE_CALLBACK, FragmentCallback.create("onConfirm").setFragment(this).setArgsAndReturn(sentPost)).build();
			fragment.setArguments(args);
			fragment.show(getFragmentManager(), ConfirmSuccessDialogFragment.FRAGMENT_TAG);
			Caches.putPost(postResponse.result);
		} else {
			performRequest(true, getString(R.string.submit_post_submit_error_default), null,
					postResponse.error, null == addVideoResponse ? null : addVideoResponse.error);
		}
	}

	@CallbackKeep
	private void onConfirm(DsApiPost post) {
		// delete the media file, if there is one
		if (this.postMediaSource instanceof VsMediaSource.FileMediaSource) {
			VsMediaSource.FileMediaSource fileMediaSource = (VsMediaSource.FileMediaSource) postMediaSource;
			fileMediaSource.getFile().delete();
			postMediaSource = null;
		}

		activity.finish();

		// Opens the broadcast composer only if the switch was shown and checked. For video posts
		// it is told to wait until the post is ready.
		if (View.VISIBLE == binding.broadcastSwitch.getVisibility() && binding.broadcastSwitch.isChecked()) {
			// We have 2 scenarios here:
			// 1) user-declared video
			// 2) something else
			Bundle args = BundleBuilder.fromPairs()
					.putString("com.garlevio.android.voicestorm.PostId", post.postId)
					.putBoolean(BroadcastComposeHelper.waitUntilReadyKey, post.getPostType() == DsApiEnums.ArticleTypeEnum.Video)
					.build();
			ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.BroadcastCompose, args);
		}
	}

	/**
	 * Pages are the views themselves, which isViewFromObject relies on. Non-GIF pages expect their
	 * bitmap in the cache, which setupImagePager guarantees before it creates the adapter.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private Context context;
		private List<DsApiPostCandidateImage> images;

		public ImagePagerAdapter(Context context, List<DsApiPostCandidateImage> images) {
			this.context = context;
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DsApiPostCandidateImage image = images.get(position);
			View view;

			if (image.mimeType.equalsIgnoreCase("image/gif")) {
				WebView wv = new WebView(context);
				view = wv;
				final String gifFrame = "<style>img { width: 100%;} </style> <img src=\"" + TextUtils.htmlEncode(String.valueOf(image.url)) + "\"></img>";
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dpToPx(getContext(), (float) image.height));
				wv.loadDataWithBaseURL(null, gifFrame, "text/html", "utf-8", null);
				wv.setTag(position);

				container.addView(wv, layoutParams);
			} else {
				ImageView iv = new ImageView(context);
				view = iv;
				container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setImageBitmap(Caches.getBitmap(image.url));
				iv.setTag(position);
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}
	}

	/**
	 * One dialog class serves both pickers, chosen by the dialog type argument. Its check arrays
	 * run parallel to the cached lists and survive recreation through the saved state.
	 */
	public static class TagsDialogFragment extends DialogFragment {
		public static final String FRAGMENT_TAG = TagsDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";
		private boolean[] tagChecks;
		private boolean[] categoryChecks;
		private static int dialogType;
		private Dialog dialog;

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reads the lists cached by onPostTags and onAllCategories, so index i in each check
			// array is item i of these lists.
			final List<DsApiPostTag> tags = Caches.getPostTags();
			final List<DsApiCategory> categories = Caches.getCategoryFilter();

			// dialogType is static, so it is shared by every instance of this dialog.
			dialogType = getArguments().getInt(BUNDLE_DIALOG_TYPE);
			switch (dialogType) {
				case DIALOG_TYPE_TAGS:

					if (null != savedInstanceState) // Retrieve checks/titles from saved instance
						this.tagChecks = savedInstanceState.getBooleanArray(BUNDLE_CHECKS_TAGS);
					else { // initialize
						// Add tags already selected
						this.tagChecks = new boolean[tags.size()];
						// An existing tag is pre-checked when its name matches a current tag's
						// name.
						List<DsApiPostTag> currentTags = Parcels.unwrap(getArguments().getParcelable(BUNDLE_CURRENT_TAGS));
						List<CharSequence> currentTagNames = Arrays.asList(tagNames(currentTags));
						for (int i = 0; i < tags.size(); ++i) {
							DsApiPostTag tag = tags.get(i);
							this.tagChecks[i] = currentTagNames.contains(tag.name);
						}
					}

					// The click listener mirrors each toggle into tagChecks, so the save button
					// and onSaveInstanceState see the current choice.
					dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setTitle(R.string.submit_post_tag_title).setMultiChoiceItems(tagNames(tags), this.tagChecks, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							tagChecks[which] = isChecked;
						}
					}).setPositiveButton(R.string.submit_post_tag_save, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Collects the checked tags in cache order and hands them to the
							// callback. Cancel or dismissal changes nothing.
							final List<DsApiPostTag> selectedTags = new ArrayList<DsApiPostTag>(tags.size()); // Pull out selected tags
							for (int i = 0; i < tagChecks.length; i++) {
								if (tagChecks[i])
									selectedTags.add(tags.get(i));
							}
							//callback. Don't do anything if no callback was given
							FragmentCallback callback = getArguments().getParcelable(BUNDLE_CALLBACK);
							if (null != callback)
								callback.invokeWithManager(getFragmentManager(), selectedTags);
						}
					}).setNegativeButton(R.string.cancel, null).setCancelable(true).create();
					break;
				case DIALOG_TYPE_CATEGORIES:
					if (null != savedInstanceState) // Retrieve checks/titles from saved instance
						this.categoryChecks = savedInstanceState.getBooleanArray(BUNDLE_CHECKS_CATEGORIES);
					else { // initialize
						// Add categories already selected
						categoryChecks = new boolean[selectableCategories.size()];
						// Categories are matched by id rather than by name, since the names may
						// carry a parent prefix.
						List<DsApiCategory> currentCategories = Parcels.unwrap(getArguments().getParcelable(BUNDLE_CURRENT_CATEGORIES));
						List<Long> currentCategoryIds = Arrays.asList(categoryIds(currentCategories));
						for (int i = 0; i < categories.size(); ++i) {
							DsApiCategory category = categories.get(i);
							categoryChecks[i] = currentCategoryIds.contains(category.id);
						}
					}

					dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setTitle(R.string.submit_post_category_title).setMultiChoiceItems(categoryNames(categories), this.categoryChecks, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							categoryChecks[which] = isChecked;
						}
					}).setPositiveButton(R.string.submit_post_tag_save, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Collects the checked categories in cache order before invoking the
							// callback.
							final List<DsApiCategory> selectedCategories = new ArrayList<DsApiCategory>(selectableCategories.size()); // Pull out selected categories
							for (int i = 0; i < categoryChecks.length; i++) {
								if (categoryChecks[i])
									selectedCategories.add(categories.get(i));
							}

							for (int i = 0; i < selectedCategories.size(); i++) {
								Log.d("SubmitPostFragment", "Selected Categories: " + selectedCategories.get(i).name);
							}

							//callback. Don't do anything if no callback was given
							FragmentCallback callback = getArguments().getParcelable(BUNDLE_CALLBACK);
							if (null != callback)
								callback.invokeWithManager(getFragmentManager(), selectedCategories);
						}
					}).setNegativeButton(R.string.cancel, null).setCancelable(true).create();
					break;
			}

			return dialog;
		}

		/**
		 * Builds the labels in list order so each index lines up with the check array.
		 */
		private CharSequence[] tagNames(List<DsApiPostTag> tags) {
			CharSequence[] titles = new CharSequence[tags.size()];
			for (int i = 0; i < tags.size(); ++i) {
				DsApiPostTag tag = tags.get(i);
				titles[i] = tag.name;
			}

			return titles;
		}

		private CharSequence[] categoryNames(List<DsApiCategory> tags) {
			CharSequence[] titles = new CharSequence[tags.size()];
			for (int i = 0; i < tags.size(); i++) {
				DsApiCategory category = tags.get(i);
				titles[i] = category.name;
			}

			return titles;
		}

		/**
		 * Boxed Long values, so that Arrays.asList gives a List of Long whose contains compares
		 * ids by value.
		 */
		private Long[] categoryIds(List<DsApiCategory> tags) {
			Long[] categoryIds = new Long[tags.size()];
			for (int i = 0; i < tags.size(); i++) {
				DsApiCategory category = tags.get(i);
				categoryIds[i] = category.id;
			}

			return categoryIds;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putBooleanArray(BUNDLE_CHECKS_TAGS, this.tagChecks);
			outState.putBooleanArray(BUNDLE_CHECKS_CATEGORIES, this.categoryChecks);
		}
	}

	/**
	 * Shows the community's own confirmation text if it is non-empty, otherwise the default
	 * message.
	 */
	public static class ConfirmSuccessDialogFragment extends DialogFragment {
		public static final String FRAGMENT_TAG = ConfirmSuccessDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String message = DsApiSettings.getInstance().getCommunityInfo().postSubmissionConfirmation != null && !DsApiSettings.getInstance().getCommunityInfo().postSubmissionConfirmation.isEmpty()
					? DsApiSettings.getInstance().getCommunityInfo().postSubmissionConfirmation
					: getResources().getString(R.string.submit_post_confirm_message);
			return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setTitle(R.string.submit_post_confirm_title).setMessage(message).setPositiveButton(R.string.ok, null).create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			Bundle args = getArguments();
			if (null != args) {
				FragmentCallback callback = args.getParcelable(BUNDLE_CALLBACK);
				if (null != callback)
					callback.invokeWithManager(getFragmentManager());
			}
		}
	}
}
