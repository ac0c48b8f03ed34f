/*
 * Displays a post's author as up to four child views: a Twitter handle, a rounded avatar, a
 * display name and a channel icon. The child views are looked up once inflation finishes, and
 * bindPost or bindAuthor then fill each one from the author and provider string, hiding any that
 * have nothing to show. The whole view becomes visible only if at least one child was bound,
 * except for URL channels, which always stay hidden. Clicks on the name or avatar open the
 * author's profile URL, which is kept in the clicked view's tag, in WebActivity.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BindingAdapters;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.activity.WebActivity;
import com.garlevio.android.voicestorm.picasso.RoundedTransformation;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostAuthor;
import com.sage.voices.R;

public class AuthorView extends LinearLayout implements View.OnClickListener, BindingAdapters.OnImageLoadedListener {
	private ImageView avatarView;
	private TextView handleView;
	private TextView nameView;
	private ImageView iconView;
	/**
	 * Optional outer group whose visibility mirrors this view's own; while it is null,
	 * setVisibility affects only this view.
	 */
	private ViewGroup container;

	public AuthorView(Context context) {
		super(context);
	}

	/**
	 * Sets the author line on any TextView and returns true exactly when the author is non-null; a
	 * null author hides the view, and a null view returns false with nothing changed.
	 */
	public static boolean bindAuthorText(DsApiPostAuthor author, String provider, TextView view) {
		boolean bound = false;
		if (view != null) {
			String text = null;
			// For in-app channels no text is chosen, so the view is still shown and true is
			// returned, but its text is null.
			if (author != null && !PostViewHelper.isInAppChannel(provider)) {
				switch (ChannelTypeHelper.parseChannelType(provider)) {
					case LinkedInGroup:
					case Facebook:
					case FacebookPage:
					case LinkedIn:
					case LinkedInPage:
						// Prefers the provider user name and falls back to the author field when
						// that is empty.
						text = Utilities.firstNonEmpty(new String[] {author.providerUserName, author.author});
						break;
					case Twitter:
						// A handle of "abc" becomes "@abc"; a null handle yields just "@".
						text = "@" + Utilities.nullToEmpty(author.providerUserName);
						break;
					case YouTube:
						text = Utilities.nullToEmpty(author.author);
						break;
					default:
						text = author.author;
						break;
				}
			}

			if (author != null) {
				view.setText(text);
				view.setVisibility(VISIBLE);
				bound = true;
			} else {
				view.setVisibility(GONE);
			}
		}
		return bound;
	}

	public AuthorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AuthorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Any id missing from the inflated layout leaves its field null; bindAvatar, bindName and
		// bindIcon check for this, but bindHandle does not.
		nameView = (TextView) findViewById(R.id.post_author_name);
		avatarView = (ImageView) findViewById(R.id.post_provider_author_image);
		handleView = (TextView) findViewById(R.id.post_twitter_handler);
		iconView = (ImageView) findViewById(R.id.channel_provider_icon);
	}

	private void setContainer(ViewGroup container) {
		this.container = container;
	}

	/**
	 * Mirrors visibility onto the container so that hiding the author also hides the space around
	 * it.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (this.container != null) {
			this.container.setVisibility(visibility);
		}
	}

	/**
	 * The post must be non-null; its author and provider are passed through unchanged.
	 */
	public boolean bindPost(DsApiPost post) {
		return bindAuthor(post.author, post.provider);
	}

	public boolean bindAuthor(DsApiPostAuthor author, String provider) {
		final boolean success;
		if (author == null) {
			success = false;
			setVisibility(GONE);
		} else {
			// Plain URL channels count as bound but are never shown, so callers treat them as
			// successful.
			switch (ChannelTypeHelper.parseChannelType(provider)) {
				case SyndicatedUrl:
				case GenericUrl:
					success = true;
					setVisibility(GONE);
					break;
				default:
					// Non-short-circuit | makes all four binds run, so every child is shown or
					// hidden even after an earlier one succeeds.
					success = bindHandle(author, provider)
							| bindAvatar(author, provider)
							| bindName(author, provider)
							| bindIcon(author, provider);
					setVisibility(success ? VISIBLE : GONE);
					break;
			}
		}
		return success;
	}

	/**
	 * Only Twitter posts show a handle; the author must be non-null here, which bindAuthor
	 * guarantees before calling.
	 */
	public boolean bindHandle(DsApiPostAuthor author, String provider) {
		boolean bound = false;
		if (ChannelTypeHelper.isTwitter(provider)) {
			handleView.setTag(author.profileUrl);
			handleView.setOnClickListener(this);
			bound = bindAuthorText(author, provider, handleView);
		} else {
			handleView.setVisibility(GONE);
		}
		return bound;
	}

	public boolean bindAvatar(DsApiPostAuthor author, String provider) {
		boolean bound = false;
		if (avatarView != null) {
			if (author != null && !PostViewHelper.isInAppChannel(provider)
					&& ChannelTypeHelper.isSupportedChannelType(provider)) {
				RoundedTransformation transformation = RoundedTransformation.obtain();
				// The rounded-corner rectangle is sized from the avatar's layout params with a 5dp
				// radius, so those params need fixed pixel sizes rather than match or wrap values.
				transformation.setRoundRect(
						new RectF(0, 0, avatarView.getLayoutParams().width, avatarView.getLayoutParams().height),
						Utilities.dpToPx(getContext(), 5f), Utilities.dpToPx(getContext(), 5f));
				// Passing this as the listener lets onImageLoaded swap in an error drawable when
				// loading fails.
				BindingAdapters.loadImage(getContext(), avatarView, author.profileImageUrl,
						R.drawable.ic_user, this, author.userId, transformation);
				avatarView.setTag(author.profileUrl);
				avatarView.setOnClickListener(this);
				avatarView.setVisibility(VISIBLE);
				bound = true;
			} else {
				avatarView.setVisibility(GONE);
			}
		}
		return bound;
	}

	@Override
	public void onImageLoaded(boolean success) {
		// Called when the avatar load finishes; a successful load is left alone.
		if (!success) {
			// set error drawable
			avatarView.setImageResource(R.drawable.error_author_view);
		}
	}

	public boolean bindName(DsApiPostAuthor author, String provider) {
		boolean bound = false;
		if (nameView == null) {
			bound = false;
		} else if (author != null && !PostViewHelper.isInAppChannel(provider) &&
				(!TextUtils.isEmpty(author.providerUserName) || !TextUtils.isEmpty(author.postSourceName))) {
			nameView.setText(!TextUtils.isEmpty(author.providerUserName) ? author.providerUserName : author
					.postSourceName);
			nameView.setVisibility(VISIBLE);
			nameView.setTag(author.profileUrl);
			nameView.setOnClickListener(this);
			bound = true;
		} else {
			nameView.setVisibility(GONE);
		}
		return bound;
	}

	public boolean bindIcon(DsApiPostAuthor author, String provider) {
		boolean bound = false;
		if (iconView != null) {
			if (author != null && !PostViewHelper.isInAppChannel(provider)) {
				int iconResId = ChannelTypeHelper.getChannelIconResId(getContext(), provider, true);
				iconView.setImageResource(iconResId);
				iconView.setVisibility(VISIBLE);
				bound = true;
			} else {
				iconView.setVisibility(GONE);
			}
		}
		return bound;
	}

	@Override
	public void onClick(View v) {
		// Only the name and avatar views open a link, and only if their tag holds a URL; the tag
		// is cast to String.
		if ((v.getId() == R.id.post_author_name || v.getId() == R.id.post_provider_author_image)
				&& v.getTag() != null) {
			String url = (String) v.getTag();
			Intent intent = new Intent(getContext(), WebActivity.class);
			intent.putExtra("com.garlevio.android.voicestorm.PostUrl", url);
			getContext().startActivity(intent);
		}
	}
}
