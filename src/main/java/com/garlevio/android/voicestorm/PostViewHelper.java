/*
 * Turns post data from the API layer into what post views show: provider display names and
 * reaction lists from the shared settings, reaction and attachment icon resources, an image chosen
 * by width, share text and visibility, and styled author and preview text. Page and group channel
 * types are first folded into their base type by resolveChannelAlias, so provider lookups and the
 * per-provider switches work on the base name. Share permission combines the post's sharable and
 * social flags, a community setting and the current user's canSharePosts flag. All members are
 * static; state is limited to lookup tables filled at class load and an image cached in each
 * post's images map.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostLinkInfo;
import com.garlevio.dsapi.v1.type.DsApiProvider;
import com.garlevio.dsapi.v1.type.DsApiProviderReaction;
import com.garlevio.dsapi.v1.type.DsApiProviders;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import static com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum.Facebook;
import static com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum.FacebookPage;
import static com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum.Instagram;
import static com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum.LinkedIn;
import static com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum.LinkedInGroup;
import static com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum.LinkedInPage;
import static com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum.Twitter;
import static com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum.YouTube;

public class PostViewHelper {

	/**
	 * Keys and values are enum constant names, the same strings resolveChannelAlias compares
	 * against; a type with no entry stands for itself.
	 */
	protected static final Map<String,String> channelAliases = new HashMap<>();

	static {
		// page and group channel types resolve to their base channel type

		channelAliases.put(FacebookPage.name(), Facebook.name());
		channelAliases.put(LinkedInPage.name(), LinkedIn.name());
		channelAliases.put(LinkedInGroup.name(), LinkedIn.name());
	}

	/**
	 * Row order here fixes the row order of reactionIconIds; a type not listed falls through to
	 * the extra sixth row there.
	 */
	private static final String[] reactionChannelTypes = new String[] {
			Twitter.name(),
			Facebook.name(),
			LinkedIn.name(),
			YouTube.name(),
			Instagram.name(),
	};

	/**
	 * Flat table of 6 rows × 3 columns, indexed as providerIndex * 3 + reaction ordinal by
	 * getReactionIconRes; adding a provider or reaction type means keeping both arrays and the
	 * factor 3 in step. Slots holding 0 are returned as 0.
	 */
	private static final int[] reactionIconIds = new int[] {
			// twitter
			R.drawable.reaction_reply,	// reply
			R.drawable.reaction_retweet, // retweet
			R.drawable.reaction_heart,	// like

			// facebook
			R.drawable.reaction_comment_facebook, // comment
			0,
			R.drawable.reaction_like_facebook, // like

			// linkedin
			R.drawable.reaction_comment_linkedin, // comment
			0,
			R.drawable.reaction_like_linkedin, // like

			// youtube
			R.drawable.reaction_comment_youtube, // comment
			0,
			R.drawable.reaction_like_youtube, // like

			// instagram
			0,
			0,
			R.drawable.reaction_heart, // like

			// any other provider
			R.drawable.reaction_comment,
			R.drawable.reaction_reply,
			R.drawable.reaction_heart,
	};

	/**
	 * Looks up the provider by the post's base channel type; returns "" when settings, the
	 * provider map or the entry is missing.
	 */
	public static String getProviderDisplayName(DsApiPost post) {
		String displayName = "";
		DsApiProviders providers = DsApiSettings.getInstance().getProviders();
		if (providers != null) {
			if (providers.providers != null) {
				DsApiProvider provider = providers.providers.get(resolveChannelAlias(post.provider));
				if (provider != null) {
					displayName = provider.displayName;
				}
			}
		}
		return displayName;
	}

	/**
	 * Mutates and returns the same params. The listed types get a fixed icon-sized width with a
	 * 10dp end margin; any other type gets width 0 and weight 1, so it shares the row's leftover
	 * space.
	 */
	public static LinearLayout.LayoutParams updateIconLayoutParams(TextView textView, LinearLayout.LayoutParams linp, String channelType) {
		switch (ChannelTypeHelper.parseChannelType(channelType)) {
			case YouTube:
			case Facebook:
			case FacebookPage:
			case LinkedIn:
			case LinkedInGroup:
			case LinkedInPage:
			case Instagram:
				// fixed width
				linp.weight = 0;
				linp.width = textView.getContext().getResources().getDimensionPixelSize(R.dimen.textview_icon_size);
				linp.setMarginEnd(Utilities.dpToPx(textView.getContext(), 10.0f));
				break;
			default:
				linp.weight = 1;
				linp.width = 0;
				linp.setMarginEnd(0);
				break;
		}
		return linp;
	}

	/**
	 * Reactions are offered only when the user may share and the post is either sharable or not a
	 * social post; otherwise, or when no provider entry exists, an empty array is returned. A
	 * found provider must have a non-null reactions list.
	 */
	public static DsApiProviderReaction[] getProviderReactions(Context context, DsApiPost post) {
		if ( (post.sharable || (!post.isSocialPost)) && DsApiHelper.getInstance(context).getCurrentUser().getUser().canSharePosts) {
			DsApiProviders providers = DsApiSettings.getInstance().getProviders();
			if (providers != null) {
				if (providers.providers != null) {
					DsApiProvider provider = providers.providers.get(resolveChannelAlias(post.provider));
					if (provider != null) {
						return provider.reactions.toArray(new DsApiProviderReaction[provider.reactions.size()]);
					}
				}
			}
		}
		return new DsApiProviderReaction[0];
	}

	public static int getReactionIconRes(String channelType, DsApiEnums.ProviderReactionTypeEnum reactionType) {
		int providerIndex = 0;
		for (; providerIndex < reactionChannelTypes.length; providerIndex++) {
			// Aliasing first means LinkedInPage and LinkedInGroup use the LinkedIn row.
			if (reactionChannelTypes[providerIndex].equals(resolveChannelAlias(channelType))) {
				break;
			}
		}
		// Example: LinkedInGroup resolves to LinkedIn at index 2, so reaction ordinal 2 reads slot
		// 8. A type not in the list leaves providerIndex at 5, the last row.
		int index = providerIndex * 3 + reactionType.ordinal(); // 3 reactions per provider
		return reactionIconIds[index];
	}

	/**
	 * Keeps only images whose estimated decoded size (4 bytes per pixel) is under 100 MB; null
	 * entries are dropped. Example: 4000 × 3000 × 4 = 48,000,000 bytes, below 104,857,600, so it
	 * is kept.
	 */
	private static Collection<DsApiImageInfo> filterSizedImages(Collection<DsApiImageInfo> images) {
		final long maxImageSizeBytes = 100 * 1024 * 1024; // 100MB threshold
		Collection<DsApiImageInfo> validImages = new ArrayList<>();

		for (DsApiImageInfo imageInfo : images) {
			if (imageInfo != null) {
				long needsMemorySizeBytes = imageInfo.height * 4 * imageInfo.width;
				if (maxImageSizeBytes > needsMemorySizeBytes) {
					validImages.add(imageInfo);
				}
			}
		}
		return validImages;
	}

	/**
	 * Sorts the usable images by width and picks the narrowest one at least targetWidth wide, else
	 * the widest. Example: widths 320, 640, 1280 with target 700 give 1280; with target 2000 the
	 * loop finds none and the last, 1280, is used. Returns null when no image passes the size
	 * filter.
	 */
	private static DsApiImageInfo selectImageForWidth(@NonNull DsApiPost post, int targetWidth) {
		DsApiImageInfo selectedImage = null;
		DsApiImageInfo defaultImage = null; // when no size is wide enough, pick the widest.
		if (post.images != null && !post.images.isEmpty()) {
			Collection<DsApiImageInfo> validImages = filterSizedImages(post.images.values());
			if (!validImages.isEmpty()) {
				DsApiImageInfo[] sortedImages = validImages.toArray(new DsApiImageInfo[validImages.size()]);
				Arrays.sort(sortedImages, new Comparator<DsApiImageInfo>() {
					public int compare(DsApiImageInfo lhs, DsApiImageInfo rhs) {
						return Integer.compare(lhs.width, rhs.width);
					}
				});
				for (DsApiImageInfo image : sortedImages) {
					if (image != null) {
						if (targetWidth <= image.width) {
							selectedImage = image;
							break;
						}
					}
				}
				if (selectedImage == null) {
					defaultImage = sortedImages[sortedImages.length-1];
					selectedImage = defaultImage;
				}
			}
		}
		return selectedImage;
	}

	/**
	 * The first call stores its pick in the post's own images map under "imageSizePostLocal", and
	 * later calls return that entry whatever targetWidth they pass. The cached entry is itself an
	 * image value, so it is also seen by later filtering of post.images.
	 */
	public static DsApiImageInfo getImageForWidth(@NonNull final DsApiPost post, int targetWidth) {
		DsApiImageInfo selectedImage = null;
		if (post.images != null && !post.images.isEmpty()) {
			selectedImage = post.images.get("imageSizePostLocal");
			if (selectedImage == null) {
				selectedImage = selectImageForWidth(post, targetWidth);
				post.images.put("imageSizePostLocal", selectedImage); // cache this in the post
			}

		}
		return selectedImage;
	}

	/**
	 * True if either the current user's own share count or the post's overall share statistic is
	 * positive.
	 */
	public static boolean hasShares(DsApiPost post) {
		if (post.userShareInfo != null && 0 < post.userShareInfo.shareCount) {
			return true;
		} else if (post.statistics != null && 0L < post.statistics.shareCount) {
			return true;
		} else {
			return false;
		}
	}

	public static void bindShareInfo(Context context, TextView shareInfoView, DsApiPost post) {
		bindShareInfo(context, shareInfoView, post, true);
	}
	/**
	 * With a positive user share count, shows a count-specific string (1, 2, or other) filled with
	 * the count and the relative time of the most recent share, which must then be non-null.
	 * Otherwise clears the text and uses GONE, freeing the layout space, or INVISIBLE, keeping it,
	 * per bHideWhenEmpty.
	 */
	public static void bindShareInfo(Context context, TextView shareInfoView, DsApiPost post, boolean bHideWhenEmpty) {
		if (shareInfoView != null) {
			final int shareInfoVisibility;
			if (post.userShareInfo != null && 0 < post.userShareInfo.shareCount) {
				final int resId;
				switch(post.userShareInfo.shareCount) {
					case 1:
						resId = R.string.post_shared_once;
						break;
					case 2:
						resId = R.string.post_shared_twice;
						break;
					default:
						resId = R.string.post_shared_other;
						break;
				}
				CharSequence timePeriod = DateTimeUtils.getRelativeTime(context, post.userShareInfo.mostRecentShareDate.getTime());
				shareInfoView.setText(context.getString(resId, post.userShareInfo.shareCount, timePeriod));
				shareInfoVisibility = View.VISIBLE;
				shareInfoView.setSelected(true);
			} else {
				shareInfoView.setText(null);
				shareInfoVisibility = (bHideWhenEmpty ? View.GONE : View.INVISIBLE);
			}
			shareInfoView.setVisibility(shareInfoVisibility);
		}
	}

	/**
	 * The values are ordered: isShareStateEnabled treats any value at or above ENABLED as enabled,
	 * so new states must keep that order.
	 */
	public static final int SHARE_STATE_DISABLED = 0;
	public static final int SHARE_STATE_HIDDEN = 1;
	public static final int SHARE_STATE_ENABLED = 2;

	/**
	 * Non-sharable posts are disabled first; a sharable social post is hidden when the community
	 * setting turns the share button off for social posts.
	 */
	public static int getShareState(@NonNull DsApiPost post) {
		final int shareState;
		if (!post.sharable) {
			shareState = SHARE_STATE_DISABLED;
		} else if (post.isSocialPost && !DsApiSettings.getInstance().getPrivateMobileCommunityInfo().showShareButtonOnSocialPosts) {
			shareState = SHARE_STATE_HIDDEN;
		} else {
			shareState = SHARE_STATE_ENABLED;
		}
		return shareState;
	}

	public static boolean isShareable(@NonNull DsApiPost post) {
		return isShareStateEnabled(getShareState(post));
	}

	public static boolean isShareStateEnabled(int shareState) {
		return SHARE_STATE_ENABLED <= shareState;
	}

	public static boolean canSharePost(DsApiPost post) {
		return DsApiCurrentUser.getInstance().getUser().canSharePosts
				&& isShareable(post);
	}

	/**
	 * Gives the same result as canSharePost, comparing the state directly instead of through
	 * isShareable.
	 */
	public static boolean canShowShareOption(DsApiPost post) {
		return DsApiCurrentUser.getInstance().getUser().canSharePosts
			&& SHARE_STATE_ENABLED <= getShareState(post);
	}

	/**
	 * True only for sharable posts whose provider is one of ChannelTypeHelper's social channel
	 * types.
	 */
	public static boolean isPostShareableOnChannel(@NonNull DsApiPost post) {
		return post.sharable && isSocialChannel(post.provider);
	}
	public static boolean isInAppChannel(@NonNull String channelType) {
		return "InApp".equalsIgnoreCase(channelType);
	}
	public static boolean isSocialChannel(@NonNull String channelType) {
		return ChannelTypeHelper.containsChannelType(ChannelTypeHelper.socialChannelTypes, channelType);
	}
	public static boolean isInternalDiscussionsEnabled(DsApiPost post) {
		return post.internalDiscussionsEnabled;
	}

	public static boolean canComment() {
		return DsApiCurrentUser.getInstance().getUser().canCommentPosts;
	}

	public static boolean canCommentOnPost() {
		return DsApiCurrentUser.getInstance().getUser().canCommentPosts;
	}


	/**
	 * Null, empty and unaliased names come back unchanged.
	 */
	public static String resolveChannelAlias(String provider) {
		if (!TextUtils.isEmpty(provider)) {
			if (channelAliases.containsKey(provider)) {
				return channelAliases.get(provider);
			}
		}
		return provider;
	}

	public final static HashMap<String, Integer> mimeTypeIcons = new HashMap<>();
	static {
		// images and audio
		mimeTypeIcons.put("image/png", R.drawable.ic_post_attch_png);
		mimeTypeIcons.put("image/gif", R.drawable.ic_post_attch_gif);
		mimeTypeIcons.put("audio/aac", R.drawable.ic_post_attch_acc);
		mimeTypeIcons.put("image/jpeg", R.drawable.ic_post_attch_jpg);
		mimeTypeIcons.put("audio/mpeg", R.drawable.ic_post_attch_mp3);

		// text
		mimeTypeIcons.put("text/plain", R.drawable.ic_post_attch_txt);
		mimeTypeIcons.put("text/calendar", R.drawable.ic_post_attch_ics);  // iCalendar file

		// application
		mimeTypeIcons.put("application/pdf", R.drawable.ic_post_attch_adobe);
		mimeTypeIcons.put("application/msword", R.drawable.ic_post_attch_doc);
		mimeTypeIcons.put("application/vnd.ms-excel", R.drawable.ic_post_attch_xls);
		mimeTypeIcons.put("application/vnd.ms-powerpoint", R.drawable.ic_post_attch_ppt);
		mimeTypeIcons.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.ic_post_attch_xlsx);
		mimeTypeIcons.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.ic_post_attch_docx);
		mimeTypeIcons.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.ic_post_attch_pptx);
	}

	/**
	 * Matches the exact MIME string as stored, so case or parameter differences fall to the
	 * generic icon, as does null.
	 */
	@DrawableRes
	public static int getMimeTypeIconRes(String mimeType) {
		if (mimeTypeIcons.containsKey(mimeType)) {
			return mimeTypeIcons.get(mimeType);
		}
		return R.drawable.ic_post_attch_generic;
	}

	public static SpannableStringBuilder buildAuthorLine(Context context, DsApiPost post) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		switch (PostViewHelper.resolveChannelAlias(post.provider)) {
			case "YouTube": {
				SpannableString offenderName = new SpannableString(Utilities.nullToEmpty(post.author.author));
				offenderName.setSpan(new StyleSpan(Typeface.BOLD), 0, offenderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(offenderName);
				break;
			}
			case "Facebook":
			case "LinkedIn": {
				SpannableString offenderName = new SpannableString(Utilities.firstNonEmpty(post.author.providerUserName, post.author.author));
				offenderName.setSpan(new StyleSpan(Typeface.BOLD), 0, offenderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(offenderName);
				break;
			}
			case "Twitter": {
				SpannableString offenderName = new SpannableString(Utilities.nullToEmpty(post.author.author));
				offenderName.setSpan(new StyleSpan(Typeface.BOLD), 0, offenderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(offenderName);
				if (!TextUtils.isEmpty(post.author.providerUserName)) {
					SpannableString offenderHandle = new SpannableString("@" + post.author.providerUserName);
					offenderHandle.setSpan(new StyleSpan(Typeface.ITALIC), 0, offenderHandle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					offenderHandle.setSpan(new RelativeSizeSpan(0.85f), 0, offenderHandle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					offenderHandle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.app_fg_minor)), 0, offenderHandle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(" ").append(offenderHandle);
				}
				break;
			}
			default:
				break;
		}
		// Any other provider, or an empty name, falls back to the bold post title.
		if (ssb.length() == 0) {
			SpannableString offenderName = new SpannableString(Utilities.nullToEmpty(post.title));
			offenderName.setSpan(new StyleSpan(Typeface.BOLD), 0, offenderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(offenderName);
		}
		return ssb;
	}

	/** Introspects the given post to extract one or more spans describing the human-readable content of the post. */
	public static SpannableStringBuilder buildPostPreviewText(DsApiPost post) {
		SpannableStringBuilder spannedBody = new SpannableStringBuilder();
		// YouTube always appends "\n", so the description fallback below never runs for it;
		// Facebook or LinkedIn with an empty title and no usable link do fall back.
		switch (PostViewHelper.resolveChannelAlias(post.provider)) {
			case "YouTube":
				// title (bold), then description
				SpannableString postTitle = new SpannableString(Utilities.nullToEmpty(post.title));
				postTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, postTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString postDesc = new SpannableString(Utilities.nullToEmpty(post.description));
				spannedBody.append(postTitle).append("\n").append(postDesc);
				break;
			case "Facebook":
			case "LinkedIn":
				// title, then the first link's title (bold), caption and description (smaller)
				SpannableString description = new SpannableString(Utilities.nullToEmpty(post.title));
				spannedBody.append(description);
				if (post.links != null && !post.links.isEmpty()) {
					// Only the first link is shown; each of its parts is added on a new line only
					// when non-empty.
					DsApiPostLinkInfo li = post.links.get(0);
					if (li != null) {
						if (!TextUtils.isEmpty(li.title)) {
							SpannableString linkTitle = new SpannableString(li.title);
							linkTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, linkTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							linkTitle.setSpan(new ForegroundColorSpan(0xFF222222), 0, linkTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannedBody.append("\n").append(linkTitle);
						}
						if (!TextUtils.isEmpty(li.caption)) {
							SpannableString linkCaption = new SpannableString(li.caption);
							linkCaption.setSpan(new ForegroundColorSpan(0xFF3B5998), 0, linkCaption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannedBody.append("\n").append(linkCaption);
						}
						if (!TextUtils.isEmpty(li.description)) {
							SpannableString linkDescription = new SpannableString(li.description);
							linkDescription.setSpan(new ForegroundColorSpan(0xFF999999), 0, linkDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							linkDescription.setSpan(new RelativeSizeSpan(0.85f), 0, linkDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannedBody.append("\n").append(linkDescription);
						}
					}
				}
				break;
			case "twitter":
			default:
				break;
		}
		if (spannedBody.length() == 0) {
			// when we get something we don't understand, show the description.
			spannedBody.append(new SpannableString(Utilities.nullToEmpty(post.description)));
		}
		return spannedBody;
	}
}
