/*
 * Shows one post inside a RelativeLayout: it fills title, body, author, share, reaction and media
 * child views from a DsApiPost, then rearranges layout params to suit the content shown.
 * onFinishInflate must run first; it finds the children and saves their original layout params as
 * baselines. Each bind call clears or overwrites every child, so one view can be recycled across
 * posts, and restores or copies those baselines. Clicks on most children report through
 * ViewCallback, while reaction and share clicks go through ShareCallback. Only title and
 * innerViewContainer are assumed to exist; every other child is optional and null-checked before
 * use.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BaseWebChromeClient;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.PostMediaHelper;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.android.voicestorm.viewpost.MediaInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiProviderReaction;
import com.sage.voices.R;

@SuppressWarnings({"JavadocReference", "unused"}) public class PostView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

	public interface ViewCallback {
		void onPostClicked();
	}

	public interface ShareCallback {
		void onReactionSelected(DsApiEnums.ProviderReactionTypeEnum reactionType);
	}

	public PostView(Context context) {
		this(context, null);
	}

	public PostView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Looks up each child by id and hooks this view as its click listener. Different layouts may
	// omit most children, so nearly every lookup is null-checked. The original layout params of
	// the inner container, the media view and the points label are kept so that each bind can
	// return to them after a compact or video adjustment.
	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		menuView = findViewById(R.id.menu_post);
		innerViewContainer = (ViewGroup) findViewById(R.id.post_inner_view_container);
		innerViewContainer.setOnClickListener(this);
		pinned = (ImageView) findViewById(R.id.post_pinned);
		creatorView = (CreatorView) findViewById(R.id.post_creator_view);
		if (creatorView != null) {
			creatorView.setOnClickListener(this);
		}
		body = (TextView) findViewById(R.id.post_body);
		if (body != null) {
			body.setOnClickListener(this);
		}
		upperViewContainer = (ViewGroup) findViewById(R.id.post_upper_view_container);
		innerLayoutParams = innerViewContainer.getLayoutParams();
		title = (TextView) findViewById(R.id.post_title);
		altTitle = (TextView) findViewById(R.id.post_title_alt);
		title.setOnClickListener(this);
		subtitle = (TextView) findViewById(R.id.post_subtitle);
		if (subtitle != null) {
			subtitle.setOnClickListener(this);
		}
		mediaView = (MediaView) findViewById(R.id.post_media_container);
		if (mediaView != null) {
			mediaView.setOnClickListener(this);
			mediaView.setOnLongClickListener(this);
			mediaLayoutParams = (MarginLayoutParams) mediaView.getLayoutParams();
		}
		noteView = (NoteView) findViewById(R.id.note_view);
		authorView = (AuthorView) findViewById(R.id.post_author_view);
		documentsView = (DocumentsView) findViewById(R.id.documents_view);
		permalink = (TextView) findViewById(R.id.post_permalink);
		if (permalink != null) {
			permalink.setTextColor(ViewUtils.getPrimaryColor(this));
			permalink.setOnClickListener(this);
		}
		viewCount = (TextView) findViewById(R.id.post_view_count);
		permalinkViewCountContainer = findViewById(R.id.post_permalink_view_count_container);
		publishDate = (TextView) findViewById(R.id.post_publish_date);
		if (publishDate != null) {
			publishDate.setOnClickListener(this);
		}
		points = (TextView) findViewById(R.id.post_points);
		if (points != null) {
			pointsLayoutParams = (LayoutParams) points.getLayoutParams();
		}
		userShareCount = (TextView) findViewById(R.id.post_user_share_count);
		lock = (ImageButton) findViewById(R.id.post_lock);
		if (lock != null) {
			lock.setOnClickListener(this);
		}
		shareFab = (FloatingActionButton) findViewById(R.id.post_share_fab);
		if (shareFab != null) {
			if (Build.VERSION.SDK_INT < 21) {
				MarginLayoutParams params = (MarginLayoutParams) shareFab.getLayoutParams();
				params.setMargins(0, 0, Utilities.dpToPx(getContext(), 8.0F), 0);
				shareFab.setLayoutParams(params);
			}
			// The share icon is copied through its constant state and mutated, so the color filter
			// changes only this copy and not other drawables loaded from the same resource.
			Drawable original = getResources().getDrawable(R.drawable.ic_share_white);
			Drawable wrapper = original.getConstantState().newDrawable();
			wrapper.mutate().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
			shareFab.setImageDrawable(wrapper);
			shareFab.setOnClickListener(this);
		}
		reactionsContainer = (ViewGroup) findViewById(R.id.post_reactions);
		// The array always has three slots, one per reaction id. When the reactions container is
		// missing, the slots stay null and setReactions never reads them.
		reactionViews = new TextView[3];
		if (reactionsContainer != null) {
			reactionViews[0] = (TextView) reactionsContainer.findViewById(R.id.post_reaction_0);
			reactionViews[1] = (TextView) reactionsContainer.findViewById(R.id.post_reaction_1);
			reactionViews[2] = (TextView) reactionsContainer.findViewById(R.id.post_reaction_2);
		}
		discussionHeaderView = (DiscussionHeaderView) findViewById(R.id.post_discussion_header_view);
		socialContentColor = ContextCompat.getColor(getContext(), R.color.bg_post_social_content);
		// One MediaInfo is kept and refilled on every bind rather than allocated per post.
		mediaInfo = new MediaInfo(null, null);
	}

	// Binds the post and returns the image info chosen for the given width, or null. The order
	// matters: the text setters set the visibilities that isCompact later reads, so the layout
	// steps must run after them. Media info is resolved before applyPointsLayout because that
	// method asks whether media is present.
	public DsApiImageInfo bind(DsApiPost post, int width) {
		setTitleAndDescription(post);
		setSubTitle(post);
		setCreatorView(post);
		setPin(post);
		setNotes(post);
		setAuthorView(post);
		setDocumentsView(post);
		setPermalinkAndViewCount(post);
		setPublishDate(post);
		setLockIcon(post);
		setShareInfo(post);
		setReactions(post);
		setDiscussionHeaderView(post);
		// When PostMediaHelper fills in post media, the image is picked for the width. A native
		// video with no such image gets a synthetic image info built from the media's mime type
		// and url. The media's width and height then replace the image's own size.
		if (PostMediaHelper.populateMediaInfo(post, width, mediaInfo)) {
			mediaInfo.imageInfo = PostViewHelper.getImageForWidth(post, width);
			if (mediaInfo.imageInfo == null && PostMediaHelper.NativeVideoMediaHelper.isNativeVideo(post)) {
				mediaInfo.imageInfo = new DsApiImageInfo();
				mediaInfo.imageInfo.mimeType = mediaInfo.postMedia.mimeType;
				mediaInfo.imageInfo.url = mediaInfo.postMedia.url;
			}
			if (mediaInfo.imageInfo != null) {
				mediaInfo.imageInfo.width = mediaInfo.postMedia.width;
				mediaInfo.imageInfo.height = mediaInfo.postMedia.height;
			}
		} else {
			// Without post media, only an image is looked up, and the previous post's media is
			// dropped so it does not leak into this bind.
			mediaInfo.imageInfo = PostViewHelper.getImageForWidth(post, width);
			mediaInfo.postMedia = null;
		}
		mediaInfo.displayWidth = width;
		if (mediaView != null) {
			mediaInfo.maxHeight = mediaView.getMaxHeight();
			mediaView.bind(mediaInfo);
		}
		applyBackground(post);
		boolean compact = isCompact();
		boolean isVideo = post.getPostType() == DsApiEnums.ArticleTypeEnum.Video;
		applyPointsLayout(compact, mediaInfo.hasMedia(), isVideo);
		applyInnerLayout(compact, isVideo);
		applyMediaLayout(compact);
		return mediaInfo.imageInfo;
	}

	// A post counts as compact when nothing is showing above the media: no visible child in the
	// upper container, no visible author view and no visible alt title. A missing view counts as
	// not visible. For example, a non-social post with no author view and no upper container is
	// compact, while a social post with links shows its alt title and is not.
	private boolean isCompact() {
		return (upperViewContainer == null || !ViewUtils.hasVisibleChild(upperViewContainer)) && (authorView == null || authorView.getVisibility() != View.VISIBLE) && (altTitle == null || altTitle.getVisibility() != View.VISIBLE);
	}

	private void applyMediaLayout(boolean compact) {
		if (mediaView != null) {
			// remove extra top padding when the content that precedes the media is neither authorView or upperViewContainer
			if (compact) {
				// A new params object is built from the saved baseline and then changed, so the
				// baseline itself stays intact for later non-compact binds.
				LayoutParams params = new LayoutParams(mediaLayoutParams);
				ViewUtils.copyLayoutRules((LayoutParams) mediaLayoutParams, params);
				params.topMargin = 0;
				mediaView.setLayoutParams(params);
			} else {
				mediaView.setLayoutParams(mediaLayoutParams);
			}
		}
	}

	// With media, the points label sits on a translucent background with white text; without
	// media, it has no background and black text. Video posts place the label below the media
	// container. Compact posts keep the label's position and only drop its top margin. Every other
	// post gets the saved baseline back.
	private void applyPointsLayout(boolean compact, boolean hasMedia, boolean isVideo) {
		if (points != null) {
			if (hasMedia) {
				points.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.translucent_bg));
				points.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
			} else {
				points.setBackground(null);
				points.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_black));
			}
			if (isVideo) {
				LayoutParams params = new LayoutParams(pointsLayoutParams);
				ViewUtils.copyLayoutRules(pointsLayoutParams, params);
				params.addRule(RelativeLayout.BELOW, R.id.post_media_container);
				params.topMargin = 0;
				points.setLayoutParams(params);
			} else if (compact) {
				LayoutParams params = new LayoutParams(pointsLayoutParams);
				ViewUtils.copyLayoutRules(pointsLayoutParams, params);
				params.topMargin = 0;
				points.setLayoutParams(params);
			} else {
				points.setLayoutParams(pointsLayoutParams);
			}
		}
	}

	// Only compact video posts move the container below the menu. Every other post, a
	// non-compact video included, gets the baseline back.
	private void applyInnerLayout(boolean compact, boolean isVideo) {
		if (isVideo && compact) {
			LayoutParams baseline = (LayoutParams) innerLayoutParams;
			LayoutParams params = new LayoutParams(baseline);
			ViewUtils.copyLayoutRules(baseline, params);
			params.addRule(RelativeLayout.BELOW, R.id.menu_post);
			innerViewContainer.setLayoutParams(params);
		} else {
			innerViewContainer.setLayoutParams(innerLayoutParams);
		}
	}

	// Social-channel posts tint the inner container; all others clear the background, because a
	// recycled view may still carry the tint from a previous post.
	private void applyBackground(DsApiPost post) {
		if (PostViewHelper.isSocialChannel(post.provider)) {
			innerViewContainer.setBackgroundColor(socialContentColor);
		} else {
			innerViewContainer.setBackground(null);
		}
	}

	public void setVideoPlayerEventListener(VideoPlayerView.VideoPlayerEventListener playerEventListener) {
		if (mediaView != null) {
			mediaView.addPlayerEventListener(playerEventListener);
		}
	}

	public void setFullScreenListener(BaseWebChromeClient.FullScreenListener listener) {
		if (mediaView != null) {
			mediaView.setFullScreenListener(listener);
		}
	}

	// All three text views are cleared first so that a recycled view keeps nothing from the
	// previous post. Twitter posts show the tweet text and append its first link unless the text
	// already contains that link. Other social posts with links show the first link's title as the
	// title and the post title in altTitle. Non-social posts show title and description.
	private void setTitleAndDescription(DsApiPost post) {
		title.setText(null);
		if (altTitle != null) {
			altTitle.setText(null);
		}
		if (body != null) {
			body.setText(null);
		}
		if (PostViewHelper.isSocialChannel(post.provider)) {
			// Enum.valueOf throws IllegalArgumentException when the provider string matches no
			// ChannelTypeEnum constant, so social providers must use exact constant names.
			if (DsApiEnums.ChannelTypeEnum.valueOf(post.provider) == DsApiEnums.ChannelTypeEnum.Twitter) {
				title.setText(post.title);
				if (hasLinks(post)) {
					String linkUrl = post.links.get(0).url; // tweet's first link
					if (!post.title.contains(linkUrl)) {
						title.append(" ");
						title.append(linkUrl);
					}
				}
			} else {
				if (hasLinks(post)) {
					title.setText(getFirstLinkTitle(post));
					if (altTitle != null) {
						altTitle.setText(post.title);
					}
				} else {
					title.setText(post.title);
				}
			}
		} else {
			title.setText(post.title);
			if (body != null) {
				body.setText(post.description);
			}
		}
		//noinspection ConstantConditions
		title.setVisibility(!TextUtils.isEmpty(title.getText()) && !Utilities.isEqualText(title.getText(), body == null ? null : body.getText()) ? View.VISIBLE : View.GONE);
		// The title is hidden when it is empty or has the same text as the body. For example, a
		// non-social post whose title and description are both "Hello" shows only the body.
		if (altTitle != null) {
			altTitle.setVisibility(TextUtils.isEmpty(altTitle.getText()) ? View.GONE : View.VISIBLE);
		}
		if (body != null) {
			body.setVisibility(TextUtils.isEmpty(body.getText()) ? View.GONE : View.VISIBLE);
		}
	}

	// The click listener is removed along with the text, so a hidden subtitle from an earlier post
	// cannot fire clicks.
	private void setSubTitle(DsApiPost post) {
		if (subtitle != null) {
			if (!TextUtils.isEmpty(post.tagLine)) {
				subtitle.setVisibility(View.VISIBLE);
				subtitle.setText(post.tagLine);
				subtitle.setOnClickListener(this);
			} else {
				subtitle.setText(null);
				subtitle.setOnClickListener(null);
				subtitle.setVisibility(View.GONE);
			}
		}
	}

	protected void setNotes(DsApiPost post) {
		if (noteView != null) {
			if (!TextUtils.isEmpty(post.creatorComments)) {
				noteView.setNotes(post.creatorComments);
				noteView.setVisibility(View.VISIBLE);
			} else {
				noteView.setVisibility(View.GONE);
			}
		}
	}

	private void setAuthorView(DsApiPost post) {
		if (authorView != null) {
			authorView.bindPost(post);
		}
	}

	private void setShareInfo(DsApiPost post) {
		boolean canShare = PostViewHelper.isShareable(post);
		applyUserShareCount(post, canShare);
		applySharePoints(post, canShare);
	}

	private void setDocumentsView(DsApiPost post) {
		if (documentsView != null) {
			documentsView.setDocuments(post.documents);
		}
	}

	// Permalink, view count and their shared container appear only for non-social channels. For
	// social posts, the container is hidden even if its children were left visible.
	private void setPermalinkAndViewCount(DsApiPost post) {
		boolean exposedChannel = !PostViewHelper.isSocialChannel(post.provider);
		applyPermalink(post, exposedChannel);
		applyViewCount(post, exposedChannel);
		if (permalinkViewCountContainer != null) {
			permalinkViewCountContainer.setVisibility(exposedChannel ? View.VISIBLE : View.GONE);
		}
	}

	private void applyPermalink(DsApiPost post, boolean exposedChannel) {
		if (permalink != null) {
			if (exposedChannel && post.getDisplayMode() != DsApiEnums.DisplayModeEnum.DisplayInApp && !TextUtils.isEmpty(post.cleanPermaLink)) {
				permalink.setVisibility(View.VISIBLE);
				permalink.setText(Uri.parse(post.cleanPermaLink).getHost().replace("www.", ""));
				permalink.setTag(post.cleanPermaLink);
			} else {
				permalink.setVisibility(View.GONE);
			}
		}
	}

	private void applyViewCount(DsApiPost post, boolean exposedChannel) {
		if (viewCount != null) {
			if (exposedChannel && !PostViewHelper.isSocialChannel(post.provider) && post.statistics.viewedCount > 0) {
				viewCount.setVisibility(View.VISIBLE);
				// The plural form is chosen from the count cast to int, and Utilities.formatCount
				// supplies the displayed number.
				viewCount.setText(getContext().getResources().getQuantityString(R.plurals.post_views_count, (int) post.statistics.viewedCount, Utilities.formatCount(post.statistics.viewedCount)));
			} else {
				viewCount.setVisibility(View.GONE);
			}
		}
	}

	public void setDocumentEventListener(DocumentsView.EventListener listener) {
		if (documentsView != null) {
			documentsView.setEventListener(listener);
		}
	}

	private void setPublishDate(DsApiPost post) {
		if (publishDate != null) {
			// publishDate must be non-null whenever the publish date view exists, because getTime
			// is called on it directly.
			publishDate.setText(DateTimeUtils.getRelativeTime(getContext(), post.publishDate.getTime()));
		}
	}

	private void setLockIcon(DsApiPost post) {
		if (lock != null) {
			// The lock shows only for posts that are neither sharable nor social.
			if (!post.sharable && !post.isSocialPost) {
				lock.setVisibility(View.VISIBLE);
			} else {
				lock.setVisibility(View.GONE);
			}
		}
	}

	private void setCreatorView(DsApiPost post) {
		if (creatorView != null) {
			creatorView.setDate(null);
			if (post.creatorInfo != null) {
				creatorView.setUserOverview(post.creatorInfo);
				creatorView.setVisibility(View.VISIBLE);
			} else {
				creatorView.setVisibility(View.GONE);
			}
		}
	}

	private void setPin(DsApiPost post) {
		if (pinned != null) {
			pinned.setVisibility(post.pinned ? View.VISIBLE : View.GONE);
		}
	}

	// The flag passed in here is the share decision from setShareInfo. When sharing is not
	// allowed, the share count is hidden without calling PostViewHelper.
	private void applyUserShareCount(DsApiPost post, boolean exposedChannel) {
		if (exposedChannel) {
			PostViewHelper.bindShareInfo(getContext(), userShareCount, post);
		} else {
			if (userShareCount != null) {
				userShareCount.setVisibility(View.GONE);
			}
		}
	}

	// Points show only when sharing is allowed and sharePoints is positive. Otherwise the text is
	// also cleared, and onLongClick relies on that empty text to leave the label hidden.
	private void applySharePoints(@NonNull DsApiPost post, boolean exposedChannel) {
		if (points != null) {
			if (exposedChannel && post.sharePoints > 0) {
				points.setText(getContext().getString(R.string.post_share_points, post.sharePoints));
				points.setVisibility(View.VISIBLE);
			} else {
				points.setVisibility(View.GONE);
				points.setText(null);
			}
		}
	}

	public void setDiscussionHeaderView(@NonNull DsApiPost post) {
		if (discussionHeaderView != null) {
			discussionHeaderView.bindPost(post);
		}
	}

	public DiscussionHeaderView getDicussionHeaderView() {
		return discussionHeaderView;
	}

	// The animation runs only when the requested state differs from the current visibility, so
	// repeated calls with the same value do nothing. Showing sets VISIBLE in the start action so
	// the scale-up from 0 to 1 is seen. Hiding sets GONE in the end action, after the scale to 0
	// finishes.
	public void animateShareFab(boolean shouldBeVisible) {
		if (shareFab != null && shouldBeVisible != (shareFab.getVisibility() == View.VISIBLE)) {
			float scale = shouldBeVisible ? 1f : 0f;
			ViewPropertyAnimatorCompat propertyAnimatorCompat = ViewCompat.animate(shareFab).scaleX(scale).scaleY(scale);
			ensureFabRunnables();
			if (shouldBeVisible) {
				propertyAnimatorCompat.withStartAction(showFabAction);
			} else {
				propertyAnimatorCompat.withEndAction(hideFabAction);
			}
		}
	}

	// Both runnables are created together, once, and then reused by every later animation.
	private void ensureFabRunnables() {
		if (showFabAction == null || hideFabAction == null) {
			showFabAction = new Runnable() {
				@Override public void run() {
					shareFab.setVisibility(View.VISIBLE);
				}
			};
			hideFabAction = new Runnable() {
				@Override public void run() {
					shareFab.setVisibility(View.GONE);
				}
			};
		}
	}

	// setOnClickListener makes the container clickable, so clearing the callback also clears
	// clickable. Otherwise the container would still take touches and do nothing.
	public void setViewCallback(ViewCallback viewCallback) {
		this.viewCallback = viewCallback;
		if (this.viewCallback != null) {
			innerViewContainer.setOnClickListener(this);
		} else {
			innerViewContainer.setOnClickListener(null);
			innerViewContainer.setClickable(false);
		}
	}

	public void setShareCallback(ShareCallback shareCallback) {
		this.shareCallback = shareCallback;
	}

	public void setDiscussionCallback(DiscussionHeaderView.DiscussionEvents discussionEvents) {
		if (discussionHeaderView != null) {
			discussionHeaderView.setCallback(discussionEvents);
		}
	}

	// Every slot is first hidden and has its description, listener and tag cleared. Only the
	// reactions from PostViewHelper are then shown, in order, each with a tinted icon and its
	// reaction type as the tag that onClick reads. The container shows only when the post is
	// shareable on its channel and has at least one reaction.
	public void setReactions(DsApiPost post) {
		if (reactionsContainer != null) {
			for (TextView reactionView : reactionViews) {
				reactionView.setVisibility(View.GONE);
				reactionView.setContentDescription(null);
				reactionView.setOnClickListener(null);
				reactionView.setClickable(false);
				reactionView.setTag(null);
			}
			if (PostViewHelper.isPostShareableOnChannel(post)) {
				DsApiProviderReaction[] providerReactions = PostViewHelper.getProviderReactions(getContext(), post);
				if (providerReactions != null && providerReactions.length > 0) {
					reactionsContainer.setVisibility(View.VISIBLE);
					for (int i = 0; i < providerReactions.length; i++) {
						TextView reactionView = reactionViews[i];
						reactionView.setVisibility(View.VISIBLE);
						PostViewHelper.updateIconLayoutParams(reactionView, (LinearLayout.LayoutParams) ((ViewGroup) reactionView.getParent()).getLayoutParams(), post.provider);
						reactionView.setContentDescription(providerReactions[i].displayText);
						int iconRes = PostViewHelper.getReactionIconRes(post.provider, providerReactions[i].getReactionType());
						reactionView.setCompoundDrawablesWithIntrinsicBounds(
							Utilities.createDrawableBuilder(getContext(), iconRes).tint(R.color.icon_tint_disabled).getDrawable(), null, null, null);
						reactionView.setOnClickListener(this);
						reactionView.setTag(providerReactions[i].getReactionType());
					}
					ViewTreeObserver observer = reactionsContainer.getViewTreeObserver();
					if (observer.isAlive()) {
						// The listener removes itself on first call, so it runs once, after layout
						// has given each parent cell its real size. Before layout, the drawing
						// rect would be empty and the touch delegate would cover nothing.
						observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override public void onGlobalLayout() {
								Utilities.removeGlobalLayoutListener(reactionsContainer, this);
								// make each reaction's whole parent cell forward touches to the reaction
								for (TextView reactionView : reactionViews) {
									View iconLayout = (View) reactionView.getParent();
									// Each parent cell takes its reaction's visibility, so cells
									// left over from slots without a reaction collapse.
									iconLayout.setVisibility(reactionView.getVisibility());
									if (reactionView.getVisibility() == View.VISIBLE) {
										Rect rect = new Rect();
										iconLayout.getDrawingRect(rect);
										iconLayout.setTouchDelegate(new TouchDelegate(rect, reactionView));
									}
								}
							}
						});
					}
				} else {
					reactionsContainer.setVisibility(View.GONE);
				}
			} else {
				reactionsContainer.setVisibility(View.GONE);
			}
		}
	}

	// Most ids report a post click when a ViewCallback is set. Reaction ids flash the parent cell
	// and pass the reaction type stored in the tag. The share button passes a null reaction type.
	// The native video id is ignored so playback controls do not open the post.
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.post_inner_view_container:
			case R.id.post_creator_view:
			case R.id.post_publish_date:
				if (viewCallback != null) {
					viewCallback.onPostClicked();
				}
				break;
			case R.id.post_media_container:
			case R.id.view_media_image:
				if (viewCallback != null) {
					viewCallback.onPostClicked();
				}
				break;
			case R.id.post_reaction_0:
			case R.id.post_reaction_1:
			case R.id.post_reaction_2:
				Utilities.flashParentPressed(v);
				if (shareCallback != null) {
					shareCallback.onReactionSelected((DsApiEnums.ProviderReactionTypeEnum) v.getTag());
				}
				break;
			case R.id.post_share_fab:
				if (shareCallback != null) {
					shareCallback.onReactionSelected(null);
				}
				break;
			case R.id.post_permalink:
			case R.id.post_view_now:
				if (viewCallback != null) {
					viewCallback.onPostClicked();
				}
				break;
			case R.id.view_media_native_video:
				break;
			default:
				if (viewCallback != null) {
					viewCallback.onPostClicked();
				}
				break;
		}
	}

	// Only a long click on the media image id is consumed. It toggles the points label, and only
	// when the label has text, so a post without share points never shows an empty label.
	@Override public boolean onLongClick(View v) {
		boolean consumed = false;
		if (R.id.view_media_image == v.getId()) {
			if (points != null && !TextUtils.isEmpty(points.getText())) {
				points.setVisibility(points.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
			consumed = true;
		}
		return consumed;
	}

	// Pausing releases the media view rather than just stopping playback.
	public void pauseMedia() {
		if (mediaView != null) {
			mediaView.release();
		}
	}

	// Resolves the provider's channel alias to an icon resource, where zero means no icon. When an
	// icon is found, it is sized to post_provider_icon_size and shown with the provider as its
	// description. Otherwise the view is cleared and hidden. Returns whether an icon is shown; a
	// null view returns false.
	public static boolean bindProviderIcon(Context context, DsApiPost post, ImageView view) {
		boolean haveIcon = false;
		if (view != null) {
			int resourceId = ChannelTypeHelper.getChannelIconResId(context, PostViewHelper.resolveChannelAlias(post.provider), true);
			if (resourceId != 0) {
				Drawable drawable = Utilities.getDrawable(context, resourceId);
				if (drawable != null) {
					int iconSize = context.getResources().getDimensionPixelSize(R.dimen.post_provider_icon_size);
					drawable.setBounds(0, 0, iconSize, iconSize);
					view.setImageDrawable(drawable);
					view.setContentDescription(post.provider);
					view.setVisibility(View.VISIBLE);
					haveIcon = true;
				}
			}
			if (!haveIcon) {
				view.setImageDrawable(null);
				view.setContentDescription(null);
				view.setVisibility(View.GONE);
			}
		}
		return haveIcon;
	}

	public static boolean hasLinks(DsApiPost post) {
		return post.links != null && post.links.size() > 0;
	}

	// Callers must check hasLinks first, because this reads the first entry of the links list
	// directly.
	public static String getFirstLinkTitle(DsApiPost post) {
		return post.links.get(0).title;
	}

	protected View menuView;
	protected ViewGroup innerViewContainer;
	protected ViewGroup upperViewContainer;
	protected CreatorView creatorView;
	protected AuthorView authorView;
	protected ImageView pinned;
	protected TextView title;
	protected TextView altTitle;
	protected TextView subtitle;
	protected TextView body;
	protected TextView permalink;
	protected TextView viewCount;
	protected View permalinkViewCountContainer;
	protected TextView publishDate;
	protected TextView points;
	protected TextView userShareCount;
	protected ImageButton lock;
	public FloatingActionButton shareFab;
	protected NoteView noteView;
	public MediaView mediaView;
	TextView[] reactionViews;
	private ViewGroup reactionsContainer;
	protected DiscussionHeaderView discussionHeaderView;
	protected DocumentsView documentsView;
	protected ViewCallback viewCallback;
	protected ShareCallback shareCallback;
	private int socialContentColor;
	// Public and refilled on every bind, so the values read from it reflect only the most recent
	// post.
	public MediaInfo mediaInfo;
	// Baseline params saved by onFinishInflate. The apply methods either reuse these or copy them
	// before changing margins or rules.
	private MarginLayoutParams mediaLayoutParams;
	private RelativeLayout.LayoutParams pointsLayoutParams;
	private ViewGroup.LayoutParams innerLayoutParams;

	private Runnable showFabAction;
	private Runnable hideFabAction;
}
