/*
 * Shows one share: the shared post in a PostView, and, from the post comment cached under the
 * share id, the sharer's picture, the date, the comment text and statistics for each channel. Both
 * ids come from the fragment arguments. The post and the comment are read only from Caches, so a
 * part that is not cached is not shown. The fragment registers as observer of its post in
 * onCreateView and unregisters in onDestroyView. It listens to back stack changes to refresh the
 * options menu and hides the post menu item unless PostTaskFragment allows actions on the cached
 * post.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.DefaultVideoPlayerEventListener;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.databinding.FragmentShareDetailBinding;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiPostCommentChannel;
import com.sage.voices.R;
import com.squareup.picasso.Picasso;

public class ShareDetailFragment extends HelperFragment implements FragmentManager.OnBackStackChangedListener, Caches.PostObserver,
    DefaultVideoPlayerEventListener.Handler, PostView.ShareCallback, PostView.ViewCallback {
    public static final String FRAGMENT_TAG = ShareDetailFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    private PostView postView;
    private String postId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_view, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Runs on every menu invalidation. The cached post may be null here, and
        // canShowPostActions decides either way.
        if (!PostTaskFragment.canShowPostActions(getActivity(), Caches.getPost(postId))) {
            menu.findItem(R.id.menu_post).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_post:
                PostTaskFragment.findOrCreate(getFragmentManager()).openPostMenu(Caches.getPost(postId));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The order matters. postView must be bound before initPost, which may call showPost on it,
     * and initPost sets postId before the observer is registered for that id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentShareDetailBinding binding = FragmentShareDetailBinding.inflate(inflater, container, false);
        binding.setFragment(this);
        binding.setAvatarUrl(DsApiCurrentUser.getInstance().getProfilePictureUrl());

        bindPostView(binding.getRoot());
        initPost(inflater, binding.getRoot());

        Caches.getPostObservable(postId).registerObserver(this);

        return binding.getRoot();
    }

    /**
     * Keeps the PostView, routes its share and view callbacks to this fragment, and gives it a 2dp
     * elevation converted to pixels.
     */
    protected void bindPostView(View root) {
        postView = (PostView)root.findViewById(R.id.post_view);
        postView.setShareCallback(this);
        postView.setViewCallback(this);

        ViewCompat.setElevation(postView, Utilities.dpToPx(getContext(), 2.0F));
    }

    /**
     * Reads the post id and the share id from the arguments, shows the post at once if it is
     * cached, then builds the share details.
     */
    protected void initPost(LayoutInflater inflater, View root) {
        Bundle extras = getArgs();

        postId = extras.getString("com.garlevio.android.voicestorm.PostId");
        DsApiPost post = Caches.getPost(postId);
        if (post != null) {
            showPost(post);
        }

        // Removing the listener first keeps it registered only once when the view is recreated for
        // the same fragment.
        getFragmentManager().removeOnBackStackChangedListener(this);
        getFragmentManager().addOnBackStackChangedListener(this);

        // Bundle.getLong returns 0 when the key is absent.
        long shareId = extras.getLong("com.garlevio.android.voicestorm.ShareId");
        bindShareDetails(inflater, root, shareId);
    }

    protected void showPost(DsApiPost post) {
        // initialize PostView
        int maxHeight = getResources().getDisplayMetrics().widthPixels;
        // bind gets the screen width in pixels as its height limit, for example 1080 on a screen
        // 1080 pixels wide.
        postView.bind(post, maxHeight);
        postView.setVideoPlayerEventListener(new DefaultVideoPlayerEventListener(this));

        // initialize share post button
        DsApiCurrentUser user = DsApiHelper.getInstance(getContext()).getCurrentUser();
        // The share button animates in only for a shareable post and a user whose canSharePosts is
        // set.
        if (PostViewHelper.isShareable(post) && user.getUser().canSharePosts) {
            getFragmentManager().addOnBackStackChangedListener(this);
            postView.animateShareFab(true);
        }

        // invalidate options menu so the post menu item is updated
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum eventType) {
        // Media events are reported only while isVisibleState holds, with the post id and the
        // other two ids null.
        if (isVisibleState()) {
            DefaultVideoPlayerEventListener.reportMediaEvent(getHelperActivity(), eventType, postId, null, null);
        }
    }

    @Override
    public void onBackStackChanged() {
        // refresh the options menu when the back stack changes
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView for the same postId.
        Caches.getPostObservable(postId).unregisterObserver(this);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the listener added in initPost.
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    /**
     * Does nothing when no comment is cached for the share id. Otherwise it fills in the current
     * user's picture, the relative creation date and the comment text, hiding the text view when
     * the comment is empty, and adds one inflated channel_stats row per channel.
     */
    protected void bindShareDetails(LayoutInflater inflater, View root, long shareId) {
        DsApiPostComment comment = Caches.getPostComment(shareId);
        if (comment != null) {
            DsApiCurrentUser user = DsApiHelper.getInstance(getContext()).getCurrentUser();

            final ImageView profileImage = (ImageView) root.findViewById(R.id.share_details_profile_image);
            // Without a picture URL the image view keeps its layout default. Picasso shows ic_user
            // while the picture loads.
            if (!TextUtils.isEmpty(user.getProfilePictureUrl())) {
                Picasso
                    .with(getContext())
                    .load(user.getProfilePictureUrl())
                    .placeholder(R.drawable.ic_user)
                    .into(profileImage);
            }

            TextView dateView = ((TextView) root.findViewById(R.id.share_details_date));
            dateView.setText(getString(R.string.shares_when, DateTimeUtils.getRelativeTime(getContext(), comment.createdDate.getTime())));

            TextView message = ((TextView) root.findViewById(R.id.share_details_comment));
            if (!TextUtils.isEmpty(comment.comment)) {
                message.setText(comment.comment);
            } else {
                message.setVisibility(View.GONE);
            }

            ViewGroup channelContainer = ((ViewGroup) root.findViewById(R.id.share_details_channel_stats));
            for (DsApiPostCommentChannel channel : comment.channels) {
                // Inflated against the container without attaching it, so getLayoutParams returns
                // parameters built from the row's layout attributes.
                ViewGroup container = (ViewGroup) inflater.inflate(R.layout.channel_stats,
                        channelContainer, false);
                int iconId = ChannelTypeHelper.getChannelIconResId(getActivity(), channel.provider, true);
                // An icon id of 0 means there is no icon for the provider, and the layout default
                // stays.
                if (iconId != 0) {
                    ImageView iconView = ((ImageView) container.findViewById(R.id.share_details_channel_icon));
                    iconView.setImageResource(iconId);
                }

                TextView name = (TextView) container.findViewById(R.id.share_details_channel_name);
                // Twitter names get an "@" prefix, so "name" is shown as "@name".
                if (ChannelTypeHelper.isTwitter(channel.provider)) {
                    name.setText("@" + channel.displayName);
                } else {
                    name.setText(channel.displayName);
                }

                TextView shareCount = (TextView) container.findViewById(R.id.share_details_channel_count_shares);
                TextView clickCount = (TextView) container.findViewById(R.id.share_details_channel_count_clicks);
                TextView likeCount = (TextView) container.findViewById(R.id.share_details_channel_count_reactions);
                TextView impressionCount = (TextView) container.findViewById(R.id.share_details_channel_count_impressions);

                shareCount.setText(Long.toString(channel.statistics.shareCount));
                clickCount.setText(Long.toString(channel.statistics.clickCount));
                likeCount.setText(Long.toString(channel.statistics.reactionCount));
                impressionCount.setText(Long.toString((channel.statistics.impressionCount)));
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

                // Each row after the first gets 8dp of extra top margin; the first row keeps its
                // own margin.
                if (channelContainer.getChildCount() > 0) {
                    params.topMargin += Utilities.dpToPx(getActivity(), 8.0F);
                }
                channelContainer.addView(container, params);
            }
        }
    }

    /**
     * Any reaction opens the share post screen for this post with FLAG_ACTIVITY_CLEAR_TOP and
     * request code 1. The chosen reaction is not passed on.
     */
    @Override
    public void onReactionSelected(DsApiEnums.ProviderReactionTypeEnum reaction) {
        Bundle extras = BundleBuilder.fromPairs()
                .putString("com.garlevio.android.voicestorm.PostId", postId)
                .build();

        Intent intent = ActivityHelper.createActivityIntent(getContext(), ActivityHelper.ActivityType.SharePost, extras,
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onPostClicked() {
        // Clicks are ignored until the post is cached.
        if (Caches.getPost(postId) == null) {
            return;
        }

        // The MyShares type name is passed under the VerifyCode key.
        Bundle extras = BundleBuilder.fromPairs()
                .putString("com.garlevio.android.voicestorm.PostId", postId)
                .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.MyShares.toString())
                .build();

        ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.ViewPostFull, extras);
    }

    @Override
    public void onPostChanged(DsApiPost post, int reason, Object... extras) {

    }

    @Override
    public void onPostCleared() {

    }

    @Override
    public void onResponse(DsApiResponse response, int requestId) {
        // Only request id 3423 is handled. Its error goes to performRequest with the like error
        // message and no retry callback.
        switch (requestId) {
            case 3423:
                performRequest(true, getString(R.string.like_post_error), null, new DsApiError[]{response.error});
                break;
        }
    }
}
