/*
 * Shows one scheduled share: the post it will publish, the scheduled time, the comment and the
 * target channels, with buttons to delete or reschedule it. The post and the share are looked up
 * in Caches by ids from the fragment arguments, and a cache miss leaves that part of the screen
 * unbound. Delete and reschedule go through SharePostTaskFragment, which calls back by method name
 * into onScheduledDelete and onScheduledOptions. A successful delete marks the scheduled-share
 * cache stale and closes the screen. A date returned from the options dialog replaces
 * scheduledDate and redraws its label.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.DefaultVideoPlayerEventListener;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.ScheduledOptionsDialogFragment;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.sharepost.SharePostTaskFragment;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiScheduledShare;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.sage.voices.R;

import java.util.Date;
import java.util.List;

public class ScheduledDetailFragment extends HelperFragment implements FragmentManager.OnBackStackChangedListener,
        View.OnClickListener, DefaultVideoPlayerEventListener.Handler, PostView.ShareCallback {

    public static final String FRAGMENT_TAG = ScheduledDetailFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Set in bindShareDetails from the cached share and replaced in onScheduledOptions. It stays
     * null when the share is not cached, and onClick then sends no date keys.
     */
    private Date scheduledDate;
    private PostView postView;
    /**
     * postId and shareId come from the arguments in bindShareDetails. postId is reused for the
     * menu, media event reports and the share flow.
     */
    private String postId;
    private long shareId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_view, menu);
        getHelperActivity().applyMenuTint();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The post actions item is hidden when PostTaskFragment rejects the cached post, which may
        // be null here. This check runs again after each invalidateOptionsMenu, as called from
        // bindPost and onBackStackChanged.
        if(!PostTaskFragment.canShowPostActions(getActivity(), Caches.getPost(postId))) {
            menu.findItem(R.id.menu_post).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_post:
                PostTaskFragment.findOrCreate(getFragmentManager()).openPostMenu(Caches.getPost(postId));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_scheduled_detail, container, false);

        // setupViews must run first, because it assigns postView, which bindPost draws into.
        setupViews(result);
        bindShareDetails(inflater, result);

        return result;
    }

    protected void setupViews(View inView) {
        postView = (PostView) inView.findViewById(R.id.post_view);
        postView.setShareCallback(this);
        // 8dp of elevation converted to pixels: at a density of 2.0 this is 16px.
        ViewCompat.setElevation(postView, 8f * getResources().getDisplayMetrics().density);

        ((Button) inView.findViewById(R.id.scheduled_detail_delete)).setOnClickListener(this);
        ((Button) inView.findViewById(R.id.scheduled_detail_reschedule)).setOnClickListener(this);
    }

    protected void bindShareDetails(LayoutInflater inflater, View inView) {
        postId = getArgs().getString("com.garlevio.android.voicestorm.PostId");

        DsApiPost post = Caches.getPost(postId);
        if (post != null) {
            bindPost(post);
        }

        shareId = getArgs().getLong("com.garlevio.android.voicestorm.ShareId");
        DsApiScheduledShare share = Caches.getScheduledShare(shareId);
        if (share != null) {
            // The displayed time is taken from the share's shareDates through
            // Utilities.firstNonNull, and it also seeds the arguments for delete and reschedule.
            scheduledDate = Utilities.firstNonNull(share.shareDates);
            showScheduledDate(inView);

            TextView comment = (TextView) inView.findViewById(R.id.scheduled_detail_comment);
            comment.setText(share.comment);

            ViewGroup channels = (ViewGroup) inView.findViewById(R.id.scheduled_detail_channels);
            // Clears any rows already in the container before one row is added per channel id the
            // current user resolves.
            channels.removeAllViews();
            List<DsApiUserChannel> allChannels = DsApiCurrentUser.getInstance().getChannels(share.userChannelIds);
            for (DsApiUserChannel channel : allChannels) {
                ViewGroup item = (ViewGroup) inflater.inflate(R.layout.channel_label, channels, false);
                // A resource id of 0 means there is no icon for this provider, so the icon view is
                // left as inflated.
                @DrawableRes int resId = ChannelTypeHelper.getChannelIconResId(getActivity(), channel.provider, true);
                if (resId != 0) {
                    ((ImageView) item.findViewById(R.id.share_details_channel_icon)).setImageResource(resId);
                }

                TextView name = (TextView) item.findViewById(R.id.share_details_channel_name);
                // Twitter channels show their display name with an @ prefix; every other provider
                // shows displayName unchanged.
                if (ChannelTypeHelper.isTwitter(channel.provider)) {
                    name.setText(("@" + channel.displayName));
                } else {
                    name.setText(channel.displayName);
                }

                // Inflating against channels with attachToRoot false gives the row layout params
                // from that parent. They are adjusted here and passed to addView.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
                // Only rows after the first get an extra 8dp top margin, so the spacing falls
                // between rows and not above the list. With three channels, two gaps are added.
                if (channels.getChildCount() > 0) {
                    params.topMargin += Utilities.dpToPx(getActivity(), 8f);
                }
                channels.addView(item, params);
            }
        }
    }

    private void showScheduledDate(View view) {
        TextView date = (TextView) view.findViewById(R.id.scheduled_detail_date);
        date.setText(getString(R.string.shares_scheduled_when, DateTimeUtils.Scheduled.getScheduledLabel(getContext(), scheduledDate)));
    }

    protected void bindPost(DsApiPost inPost) {
        // The post is bound at the full screen width in pixels.
        int cellWidth = getResources().getDisplayMetrics().widthPixels;
        postView.bind(inPost, cellWidth);
        postView.setVideoPlayerEventListener(new DefaultVideoPlayerEventListener(this));

        // The back stack listener is registered and the share button is animated in only when the
        // post is shareable and the current user may share posts.
        if (PostViewHelper.isShareable(inPost) && DsApiHelper.getInstance(getContext()).getCurrentUser().getUser().canSharePosts) {
            getFragmentManager().addOnBackStackChangedListener(this);
            postView.animateShareFab(true);
        }

        // Rebuilds the menu so onPrepareOptionsMenu checks the post actions again, now that a post
        // is bound.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum inEventType) {
        // Media events are reported only while the fragment is in its visible state; otherwise
        // they are dropped.
        if (isVisibleState()) {
            DefaultVideoPlayerEventListener.reportMediaEvent(getHelperActivity(), inEventType, postId, null, null);
        }
    }

    @Override
    public void onBackStackChanged() {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed whether or not bindPost registered it.
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onReactionSelected(DsApiEnums.ProviderReactionTypeEnum provider) {
        // switch to create share activity
        Bundle args = BundleBuilder.fromPairs()
                .putString("com.garlevio.android.voicestorm.PostId", postId)
                .build();
        // Opens the share screen for this post with CLEAR_TOP and request code 1; the provider
        // that was chosen is not passed on.
        startActivityForResult(ActivityHelper.createActivityIntent(getContext(), ActivityHelper.ActivityType.SharePost, args, Intent.FLAG_ACTIVITY_CLEAR_TOP), 1);
    }

    @Override
    public void onClick(View v) {
        // Both actions get the same arguments: the scheduled time under two keys (left out while
        // scheduledDate is unset; the options dialog then starts from now), this share as a
        // one-element id array, and NO_CONFIRMATION.
        Bundle args = BundleBuilder.fromPairs()
                .putLongArray("SHARE_IDS", new long[]{shareId})
                .putBoolean("NO_CONFIRMATION", true)
                .build();
        if (scheduledDate != null) {
            args.putLong(ScheduledOptionsDialogFragment.dateKey, scheduledDate.getTime());
            args.putLong(SharePostTaskFragment.ORIGINAL_SCHEDULED_DATE, scheduledDate.getTime());
        }
        switch (v.getId()) {
            // delete
            case R.id.scheduled_detail_delete:
                // The current user's id is sent together with the share id for the delete request.
                long userId = DsApiHelper.getInstance(getActivity()).getCurrentUser().getUserId();

                // The callback is found by the string name, so onScheduledDelete must keep that
                // exact name and its parameter list.
                SharePostTaskFragment.getOrCreate(getFragmentManager()).deleteShareAndNotify(shareId, userId, args,
                        FragmentCallback.create("onScheduledDelete").setFragment(this));
                break;
            // dialog to update date
            case R.id.scheduled_detail_reschedule:
                SharePostTaskFragment.getOrCreate(getFragmentManager()).showScheduledOptions(args,
                        FragmentCallback.create("onScheduledOptions").setFragment(this));
                break;
        }
    }

    @CallbackKeep
    public void onScheduledDelete(Bundle args, DsApiResponse<DsApiSuccess> response) {
        // On success the scheduled-share cache is flagged stale and the host activity finishes. On
        // failure the response's single error is passed to performRequest in a one-element array.
        if (DsApiUtilities.hasResult(response)) {
            Caches.setScheduledSharesStale(true);
            getActivity().finish();
        } else {
            performRequest(true, null, null, new DsApiError[]{response.error});
        }
    }

    @CallbackKeep
    public void onScheduledOptions(Bundle args) {
        // The value putArguments returns for the dialog's result bundle becomes the new
        // scheduledDate, so the next delete or reschedule sends that date. The label is then
        // redrawn inside the fragment's current view.
        scheduledDate = ScheduledOptionsDialogFragment.putArguments(args);
        showScheduledDate(getView());
    }
}
