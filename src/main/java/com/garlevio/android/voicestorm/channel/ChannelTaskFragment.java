/*
 * Removes a user channel and chooses which of the current user's channels can share a given post.
 * A retained, UI-less fragment runs the removal on a background thread, then refreshes the current
 * user only if the removal returned a result, and hands both responses to a callback. Channel
 * selection runs getChannelsForPost, then filterChannels (which drops Archived channels and
 * applies isChannelEligible), then sortChannels (by provider, then display name).
 * getDefaultSharingChannelIds builds on that list, and ChannelsFragment reuses these helpers when
 * it builds its rows.
 */
package com.garlevio.android.voicestorm.channel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelTaskFragment extends TaskFragment {

    public static final String FRAGMENT_TAG = ChannelTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * first holds the removal response; second holds the refreshed user, or null when the removal
     * had no result.
     */
    private static class ResponsePair extends Pair<DsApiResponse<DsApiSuccess>, DsApiResponse<DsApiUser>> {

        public ResponsePair(DsApiResponse<DsApiSuccess> removePostResponse, DsApiResponse<DsApiUser> refreshUserResponse) {
            super(removePostResponse, refreshUserResponse);
        }
    }

    /**
     * Reuses the fragment already registered under FRAGMENT_TAG, so repeated calls share one
     * instance and its running tasks.
     */
    public static ChannelTaskFragment getOrCreateFragment(FragmentManager fragmentManager) {
        ChannelTaskFragment taskFragment = (ChannelTaskFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (taskFragment == null) {
            taskFragment = new ChannelTaskFragment();
            // Retaining the instance keeps it and its pending AsyncTask callbacks across
            // configuration changes of the host activity.
            taskFragment.setRetainInstance(true);
            // commitAllowingStateLoss lets the add succeed even when it is called after the host
            // has saved its state.
            fragmentManager.beginTransaction().add(taskFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return taskFragment;
    }

    public static void startAddChannel(Context context, @Nullable String channelType, ActivityHelper.ActivityType activityType) {
        Intent intent = new Intent(context, AddChannelActivity.class);
        // Extras are attached only for a non-empty channelType, so activityType is only read in
        // that case; otherwise the add screen opens with no preset type.
        if (!TextUtils.isEmpty(channelType)) {
            List<String> channels = new ArrayList<>();
            channels.add(channelType);
            Bundle bundle = BundleBuilder.fromPairs()
                    .putStringList("BUNDLE_CHANNEL_TYPES", channels)
                    .putString("BUNDLE_DELIVER_RESULT_TO_ACTIVITY_TYPE", activityType.name())
                    .build();
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public void removeUserChannel(final long userChannelId, final FragmentCallback callback) {
        // The user id is read on the calling thread before the task starts, so the background work
        // never touches the helper.
        final long userId = DsApiHelper.getInstance(getContext()).getCurrentUser().getUserId();
        new AsyncTask<Void, Void, ResponsePair>() {
            @Override
            protected ResponsePair doInBackground(Void... voids) {
                DsApiResponse<DsApiSuccess> removeStatusResponse = DsApiMethods.removeUserChannel(userId, userChannelId, null);
                DsApiUtilities.logResponse("ChannelTaskFragment", "postUserRemoveChannel", removeStatusResponse);
                // The user is refreshed only when the removal call produced a result; otherwise
                // the pair carries null as its second value.
                DsApiResponse<DsApiUser> refreshUserResponse = DsApiUtilities.hasResult(removeStatusResponse) ? DsApiCurrentUser.getInstance().refreshUser() : null;
                return new ResponsePair(removeStatusResponse, refreshUserResponse);
            }

            @Override
            protected void onPostExecute(final ResponsePair result) {
                // Delivery goes through runOrQueue rather than calling the callback directly from
                // onPostExecute.
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeWithManager(getFragmentManager(), userChannelId, result.first, result.second);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null list gives an empty set, and duplicate ids collapse into one entry.
     */
    public static Set<Long> collectChannelIds(List<DsApiUserChannel> userChannels) {
        Set<Long> channelIdSet = new HashSet<>(userChannels != null ? userChannels.size() : 0);
        if (userChannels != null) {
            for (DsApiUserChannel userChannel : userChannels) {
                channelIdSet.add(userChannel.userChannelId);
            }
        }
        return channelIdSet;
    }

    /**
     * Linear scan that returns the index of the first channel with a matching userChannelId, or -1
     * if none matches.
     */
    public static int indexOfChannel(@NonNull List<DsApiUserChannel> userChannels, long channelId) {
        int channelIdCount = userChannels.size();
        for (int ii = 0; ii < channelIdCount; ++ii) {
            if (channelId == userChannels.get(ii).userChannelId) {
                return ii;
            }
        }
        return -1;
    }

    @Nullable
    public static List<DsApiUserChannel> getChannelsForPost(DsApiPost post, boolean isReaction) {
        DsApiUser user = DsApiCurrentUser.getInstance().getUser();
        // Returns null when there is no current user or the user has no channel list; otherwise
        // the result is filtered, then sorted.
        return user != null && user.channels != null ? sortChannels(filterChannels(user.channels, post, isReaction)) : null;
    }

    private static List<DsApiUserChannel> filterChannels(ArrayList<DsApiUserChannel> userChannels, DsApiPost post, boolean isReaction) {
        // Builds a new list, so the later in-place sort never reorders the user's own channel
        // list.
        List<DsApiUserChannel> eligibleUserChannels = new ArrayList<>(userChannels.size());
        for (DsApiUserChannel userChannel : userChannels) {
            if (userChannel.getStatus() != DsApiEnums.UserChannelStatusEnum.Archived) {
                if (isChannelEligible(userChannel, post, isReaction)) {
                    eligibleUserChannels.add(userChannel);
                }
            }
        }
        return eligibleUserChannels;
    }

    @NonNull
    public static long[] getDefaultSharingChannelIds(@NonNull DsApiPost post, boolean isReaction) {
        List<DsApiUserChannel> userChannels = getChannelsForPost(post, isReaction);
        long[] defaultSharingChannelIds = new long[userChannels.size()];
        int defaultCount = 0;
        boolean isTwitterSet = false;
        for (DsApiUserChannel userChannel : userChannels) {
            if (userChannel.sharingDefault) {
                if (ChannelTypeHelper.isTwitter(userChannel.provider)) {
                    if (!isTwitterSet) {
                        isTwitterSet = true;
                        defaultSharingChannelIds[defaultCount++] = userChannel.userChannelId;
                    }
                } else {
                    defaultSharingChannelIds[defaultCount++] = userChannel.userChannelId;
                }
            }
        }
        return Arrays.copyOf(defaultSharingChannelIds, defaultCount);
    }

    /**
     * A sharable channel is blocked for image-only posts unless it is a reply channel, and for
     * reactions it must match the post's alias-resolved provider. A non-sharable channel qualifies
     * only as a media channel, only for a reaction, and only when its provider matches
     * post.provider exactly, ignoring case, with no alias resolution.
     */
    public static boolean isChannelEligible(@NonNull DsApiUserChannel userChannel, @NonNull DsApiPost post, boolean isReaction) {
        return userChannel.sharable
                ? (!post.shareImagesOnly || ChannelTypeHelper.isReplyChannel(userChannel.provider)) &&
                (!isReaction || userChannel.provider.equalsIgnoreCase(PostViewHelper.resolveChannelAlias(post.provider)))
                : ChannelTypeHelper.isMediaChannel(userChannel.provider) && isReaction && userChannel.provider.equalsIgnoreCase(post.provider);
    }

    /**
     * Works like isChannelEligible but on a bare provider name: for a share it excludes media
     * providers, and for a reaction it only compares against the alias-resolved post provider.
     */
    public static boolean isProviderEligible(@NonNull String provider, @NonNull DsApiPost post, boolean isReaction) {
        return !isReaction
                ? (!post.shareImagesOnly || ChannelTypeHelper.isReplyChannel(provider)) && !ChannelTypeHelper.isMediaChannel(provider)
                : provider.equalsIgnoreCase(PostViewHelper.resolveChannelAlias(post.provider));
    }

    @NonNull
    private static List<DsApiUserChannel> sortChannels(@NonNull List<DsApiUserChannel> userChannels) {
        Collections.sort(userChannels, new Comparator<DsApiUserChannel>() {
            @Override
            public int compare(DsApiUserChannel a, DsApiUserChannel b) {
                // Sorts by provider, then by display name, both ignoring case.
                int comp = a.provider.compareToIgnoreCase(b.provider);
                if (comp == 0) {
                    comp = a.displayName.compareToIgnoreCase(b.displayName);
                }
                return comp;
            }
        });
        return userChannels;
    }
}
