/*
 * Shows the user's notifications in a RecyclerView whose rows are the ordered notification ids
 * held in Caches. onCreateView either starts a first-page fetch through NotificationTaskFragment
 * when the cached ids are stale, or immediately handles a notification passed in the activity's
 * Intent. Results arrive in the inner Adapter through the Caches observer callbacks and are told
 * apart by request id: 713242 for the first page, 7142421 for later pages, 580452 for
 * acknowledges. Each row wraps its cached notification in a Notification whose callback is this
 * fragment, so taps end in onAction, which launches an activity with a bundle from the static
 * builders. The observer registered in onCreateView is removed in onDestroyView.
 */
package com.garlevio.android.voicestorm.notification;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.FlurryEventEnum;
import com.garlevio.android.voicestorm.ItemDividerDecoration;
import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.NavigationActivity;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.databinding.FragmentNotificationBinding;
import com.garlevio.android.voicestorm.databinding.ItemNotificationBinding;
import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as a tab listener on the host, so it must live in a NavigationActivity; the
 * casts in onCreateView and onDestroyView depend on that.
 */
public class NotificationFragment extends HelperFragment implements TabLayout.OnTabSelectedListener, SwipeRefreshLayout.OnRefreshListener, Notification.Callback {
    /**
     * Resolves to "NotificationFragment.FRAGMENT_TAG".
     */
    public static final String FRAGMENT_TAG = NotificationFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Set in onCreateView; every method that touches views reads it, including the Adapter's
     * callbacks.
     */
    private FragmentNotificationBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentNotificationBinding.inflate(inflater, container, false);
        // The adapter is kept on the binding and read back through binding.getAdapter() for
        // observer registration, onActive and onDestroyView.
        binding.setAdapter(new Adapter(getContext()));
        // First item gets a top margin equal to the activity vertical margin; dividers are 1dp
        // lines in the divider color.
        binding.notificationList.addItemDecoration(new ItemDividerDecoration.WithTopMarginForFirstItem(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin), Utilities.dpToPx(getContext(), 1.0f), ContextCompat.getColor(getContext(), R.color.divider)));

        binding.refreshLayout.setColorSchemeColors(VoiceStormApp.getPrimaryColor());
        binding.refreshLayout.setOnRefreshListener(this);

        enableOptionsMenu();

        // In the stale path, handleIntentExtras runs later from onNotificationsLoaded, once the
        // first page is stored; otherwise the cached ids are used directly.
        if (Caches.isNotificationIdsStale()) {
            setLoadingState(getString(R.string.progress_bar_loading), true);
            fetchNotifications();
        } else {
            handleIntentExtras();
        }
        // Registered after the fetch is started; the adapter receives the load, change and
        // response callbacks until onDestroyView unregisters it.
        Caches.registerNotificationObserver(binding.getAdapter());

        ((NavigationActivity) getHelperActivity()).addTabSelectedListener(this);
        return binding.getRoot();
    }

    /**
     * A null activityId is stored as 0, and the two comment ids are added only when a comment is
     * given.
     */
    static Bundle buildDiscussionBundle(String postId, boolean fullPostPref, Long activityId, DsApiDiscussionComment comment) {
        BundleBuilder builder = BundleBuilder.fromPairs()
                .putString("com.garlevio.android.voicestorm.PostId", postId)
                .putEnum("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Notification)
                .putBoolean("com.garlevio.android.voicestorm.OpenDiscussion", fullPostPref)
                .putLong("com.garlevio.android.voicestorm.ActivityId", activityId != null ? activityId : 0)
                .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.Notifications.toString());
        if (comment != null) {
            builder.putLong("com.garlevio.android.voicestorm.ParentCommentId", comment.parentCommentId);
            builder.putLong("com.garlevio.android.voicestorm.CurrentCommentId", comment.commentId);
        }
        return builder.build();
    }

    /**
     * Uses the first id of a grouped notification, so notificationIds must be non-empty and
     * broadcast non-null; ActivityId repeats the broadcast id.
     */
    static Bundle buildBroadcastBundle(DsApiUserNotification notification) {
        return BundleBuilder.fromPairs()
                .putLong("com.garlevio.android.voicestorm.NotificationId", notification.notificationIds.get(0))
                .putLong("com.garlevio.android.voicestorm.BroadcastId", notification.broadcast.broadcastId)
                .putEnum("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Broadcast)
                .putLong("com.garlevio.android.voicestorm.ActivityId", notification.broadcast.broadcastId)
                .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.Notifications.toString())
                .build();
    }

    /**
     * Requires broadcast.survey to be non-null; unlike the broadcast bundle it carries no
     * BroadcastId or ActivityId.
     */
    public static Bundle buildSurveyBundle(DsApiUserNotification notification) {
        return BundleBuilder.fromPairs()
                .putLong("com.garlevio.android.voicestorm.NotificationId", notification.notificationIds.get(0))
                .putEnum("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Notification)
                .putLong("com.garlevio.android.voicestorm.SurveyId", notification.broadcast.survey.surveyId)
                .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.Notifications.toString())
                .build();
    }

    /**
     * Same keys as buildBroadcastBundle with the Notification reason, plus the newsletter id, so
     * broadcast.newsletter must be non-null.
     */
    static Bundle buildNewsletterBundle(DsApiUserNotification notification) {
        return BundleBuilder.fromPairs()
                .putLong("com.garlevio.android.voicestorm.NotificationId", notification.notificationIds.get(0))
                .putLong("com.garlevio.android.voicestorm.BroadcastId", notification.broadcast.broadcastId)
                .putEnum("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Notification)
                .putLong("com.garlevio.android.voicestorm.ActivityId", notification.broadcast.broadcastId)
                .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.Notifications.toString())
                .putString("BUNDLE_NEWSLETTER_ID", notification.broadcast.newsletter.newsletterId)
                .build();
    }

    /**
     * Public and kept because onResponse rebuilds it by name through
     * createCallback("fetchNotifications") for retries; a null cursor asks for the first page.
     */
    @CallbackKeep
    public void fetchNotifications() {
        // 713242: request id of the first page of notifications
        NotificationTaskFragment.fetchNotifications(getContext(), null, 713242);
        // The stale flag is cleared as soon as the request is issued, not when it succeeds.
        Caches.setNotificationIdsStale(false);
    }

    /**
     * Called from onLastItemReached and by name as a retry callback; with no cursors or a beforeId
     * of zero or less, nothing is requested.
     */
    @CallbackKeep
    public void fetchMoreNotifications() {
        DsApiCursors cursors = Caches.getNotificationCursors();

        if (cursors != null && cursors.beforeId > 0) {
            // The spinner is hidden again in onNotificationsLoaded or onResponse for request
            // 7142421.
            binding.loadingMoreProgress.setVisibility(View.VISIBLE);
            // 7142421: request id of a following page of notifications
            NotificationTaskFragment.fetchNotifications(getContext(), cursors.beforeId, 7142421);
        }
    }

    /**
     * Gives three screens: loading (progress shown, list hidden), message (text shown, list
     * hidden) and content (list shown); for example (null, false) hides progress and message,
     * stops the pull-to-refresh spinner and shows the list.
     */
    private void setLoadingState(String message, boolean isLoading) {
        binding.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // The swipe spinner is only stopped when loading ends, so a pull-to-refresh keeps its
        // indicator until the result arrives.
        if (!isLoading) binding.refreshLayout.setRefreshing(false);
        if (TextUtils.isEmpty(message)) {
            binding.messageText.setVisibility(View.GONE);
        } else {
            binding.messageText.setVisibility(View.VISIBLE);
            binding.messageText.setText(message);
        }
        binding.notificationList.setVisibility((isLoading || !TextUtils.isEmpty(message)) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActive() {
        super.onActive();
        FlurryEventEnum.ViewedNotifications.log();
        getActivity().setTitle(getString(R.string.fragment_title_notification_list));
        // A non-null adapter means onCreateView has run; only then is the unread count reset to 0.
        if (binding.getAdapter() != null) {
            Caches.setNotificationCount(0);
        }
    }

    // when user clicks on a notification, we need to load all notification ids into Caches.getNotificationIds
    // and then find and handle the one notification that matches the notificationId in the Intent
    private void handleIntentExtras() {
        // Exits when the activity carries no notification id or no ids are cached yet; in the
        // stale path the cache fills first and this runs again from onNotificationsLoaded.
        if (!NotificationTaskFragment.hasNotificationId(getActivity())) return;
        if (Caches.getNotificationIds().size() < 1) return;

        // Built in cache order, so index i is also the adapter position used for scrollToPosition.
        List<DsApiUserNotification> loadedNotifications = new ArrayList<>();
        for (Long id : Caches.getNotificationIds()) {
            loadedNotifications.add(Caches.getNotification(id));
        }

        Intent intent = getActivity().getIntent();
        // Missing numeric extras default to -1, which no positive comment id can match.
        Long requestedNotificationId = intent.getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1);
        String requestedTitle = intent.getStringExtra("com.garlevio.android.voicestorm.Title");
        String requestedPostId = intent.getStringExtra("com.garlevio.android.voicestorm.PostId");
        String requestedType = intent.getStringExtra("com.garlevio.android.voicestorm.NotificationType");
        Long requestedCommentId = intent.getLongExtra("com.garlevio.android.voicestorm.ParentCommentId", -1);
        Integer requestedContentType = intent.getIntExtra("com.garlevio.android.voicestorm.NotificationContentType", 0);

        // Extras are cleared before matching, so they are consumed once from this intent even when
        // nothing matches.
        intent.replaceExtras((Bundle) null);

        boolean isBroadcast = "Article".equalsIgnoreCase(requestedType);
        boolean isMention = "Mention".equalsIgnoreCase(requestedType);
        boolean isComment = "Conversation".equalsIgnoreCase(requestedType);

        for (int i = 0; i < loadedNotifications.size(); i++) {
            DsApiUserNotification notification = loadedNotifications.get(i);

            // A broadcast matches when its applicationNotificationId equals the id from the
            // Intent.
            if (isBroadcast &&
                    notification.broadcast != null &&
                    notification.broadcast.applicationNotificationId == requestedNotificationId) {
                // Order of preference: newsletter, then survey, then a post whose id must equal
                // the Intent's PostId, otherwise plain broadcast detail; with a mismatched post id
                // nothing opens, but the notification is still acknowledged.
                if (notification.broadcast.newsletter != null) {
                    binding.notificationList.scrollToPosition(i);
                    onAction(ActivityHelper.ActivityType.ViewNewsletter, buildNewsletterBundle(notification));
                } else if (notification.broadcast.survey != null) {
                    binding.notificationList.scrollToPosition(i);
                    onAction(ActivityHelper.ActivityType.ViewBroadcastDetail, buildSurveyBundle(notification));
                } else if (!TextUtils.isEmpty(requestedPostId) && notification.broadcast.post != null) {
                    if (notification.broadcast.post.postId.equals(requestedPostId)) {
                        binding.notificationList.scrollToPosition(i);
                        onAction(ActivityHelper.ActivityType.ViewBroadcastDetail, buildBroadcastBundle(notification));
                    } else {
                        Log.d("NotificationFragment", "postId from the Intent didn't match postId from Caches");
                    }
                } else {
                    binding.notificationList.scrollToPosition(i);
                    onAction(ActivityHelper.ActivityType.ViewBroadcastDetail, buildBroadcastBundle(notification));
                }
                // The NotificationBar source makes markNotificationRead acknowledge even an
                // already read notification.
                markNotificationRead(notification, DsApiEnums.NotificationActionSource.NotificationBar, i);
                return;
            }
            // A mention matches only when the Intent's comment id is positive and equals the
            // original comment's id; the post id must also match before the full post opens.
            if (isMention && notification.mention != null && requestedCommentId > 0 && notification.mention.originalComment.commentId == requestedCommentId) {
                if (!TextUtils.isEmpty(requestedPostId) && requestedPostId.equals(notification.mention.originalComment.postId)) {
                    binding.notificationList.scrollToPosition(i);
                    // Opens the full post with its discussion, passing the original comment's
                    // parent and own ids so that comment can be located.
                    onAction(ActivityHelper.ActivityType.ViewPostFull, buildDiscussionBundle(requestedPostId, true, null, notification.mention.originalComment));

                    // Also records the discussion view with the UserMention reason and the
                    // requested notification id as text.
                    PostTaskFragment.findOrCreate(getFragmentManager())
                            .sendEventDiscussionViewed(requestedPostId, DsApiEnums.UserActivityReasonEnum.UserMention.toString(), String.valueOf(requestedNotificationId));
                } else {
                    Log.d("NotificationFragment", "postId from the Intent didn't match postId from Caches");
                }
                markNotificationRead(notification, DsApiEnums.NotificationActionSource.NotificationBar, i);
                return;
            }
        }
        // Reached only when no cached notification matched; the Intent's title is shown as a
        // message dialog.
        GenericDialogFragment.showMessageWithDefaults(getHelperActivity(), requestedTitle, false);
    }

    private void markNotificationRead(@NonNull DsApiUserNotification notification, @NonNull DsApiEnums.NotificationActionSource actionSource, int position) {
        // Sends an acknowledge when the notification is unread or opened from the notification
        // bar; an already read row tapped in the list (Default source) sends nothing. The response
        // comes back to onResponse as request 580452.
        if (notification.groupedReadDate == null || actionSource == DsApiEnums.NotificationActionSource.NotificationBar) {
            // 580452: request id of the acknowledge call
            NotificationTaskFragment.postNotificationAcknowledge(getContext(), notification, actionSource, 580452);
        }
    }

    @Override
    public void onRefresh() {
        // The first page result replaces the whole id list through setNotificationIds in
        // onNotificationsLoaded.
        fetchNotifications();
        Caches.clearSurveys();
        Caches.setNotificationsSummaryStale(true);
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registrations made in onCreateView, before the view is torn down.
        Caches.unregisterNotificationObserver(binding.getAdapter());
        ((NavigationActivity) getActivity()).removeTabSelectedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onAction(ActivityHelper.ActivityType target, Bundle args) {
        ActivityHelper.launchActivityWithBundle(getActivity(), target, args);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting this fragment's own tab scrolls the list back to the top.
        if (NavigationActivity.isTabInstanceOf(tab, this)) {
            binding.notificationList.scrollToPosition(0);
        }
    }

    /**
     * Row positions index Caches.getNotificationIds(), and each row's stable id is the
     * notification id; it also listens to Caches and to its own paging events.
     */
    public class Adapter extends DsApiAdapter implements Caches.NotificationObserver, DsApiAdapter.EventListener {
        private Context context;

        public Adapter(Context context) {
            // Makes sure the id list exists before getItemCount or binding reads it.
            Caches.ensureNotificationIds();
            this.context = context;
            setHasStableIds(true);
            setEventListener(this);
        }

        @Override
        public void onSummaryChanged(Caches.UserNotificationsSummary summary, int stringId) {
            // Any unread count above zero reloads the first page.
            if (summary != null && summary.unreadCount > 0) {
                fetchNotifications();
            }
        }

        @Override
        public void onNotificationsLoaded(List<DsApiUserNotification> notifications, DsApiCursors cursors, int stringId) {
            boolean hasData = false;
            if (stringId == 713242) {
                hasData = true;
                Caches.setNotificationIds(notifications);

                if (notifications.size() == 0) {
                    setLoadingState(getString(R.string.notification_empty), false);
                } else {
                    setLoadingState(null, false);
                    handleIntentExtras();
                    notifyDataSetChanged();
                }
            } else if (stringId == 7142421) {
                hasData = true;

                Caches.addNotificationIds(notifications);

                binding.loadingMoreProgress.setVisibility(View.GONE);
                // Inserted range starts after the old items: with 20 existing and 10 new, size is
                // 30, so the range is 30 - 10 = 20 with count 10.
                notifyItemRangeInserted(Caches.getNotificationIds().size() - notifications.size(), notifications.size());
            }

            if (hasData) {
                Caches.setNotificationCursors(cursors);
            }
        }

        @Override
        public void onNotificationChanged(DsApiUserNotification notification, int changeType, Bundle args) {
            // Position is -1 when the notification is not in the list, so types 0, 1, 3 and 4 then
            // do nothing.
            int position = Caches.indexOfNotification(notification);
            switch (changeType) {
                case 0:
                case 1:
                case 3:
                    // item changed in place
                    if (position > -1) {
                        notifyItemChanged(position);
                    }
                    break;
                case 4:
                    // item removed from the cache
                    if (position > -1) {
                        // Only notifies when an entry was actually removed at that position.
                        if (Caches.getNotificationIds().remove(position) != null) {
                            notifyItemRemoved(position);
                        }
                    }
                    break;
                case 5:
                    // item added to the cache at the given position
                    position = args.getInt("com.garlevio.android.voicestorm.Position", -1);
                    if (position > -1) {
                        // The stored id comes from getNotificationKey, the same kind of value
                        // getItemId returns.
                        Caches.getNotificationIds().add(position, Caches.getNotificationKey(notification));
                        notifyItemInserted(position);
                    }
                    break;
            }
        }

        @Override
        public void onResponse(DsApiResponse response, int stringId) {
            switch (stringId) {
                case 580452:
                case 893565:
                case 5252714:
                    Log.i("NotificationCenter", ErrorUtils.getErrorMessageWithDefault(getContext(), "Error loading notification summary or marking all notification as read", response.error));
                    performRequest(false, null, null, response.error);
                    break;
                case 713242:
                    // The retry callback is built from the method name, which is why
                    // fetchNotifications is public and kept.
                    if (!performRequest(false, null, createCallback("fetchNotifications"), response.error)) {
                        setLoadingState(getResources().getString(R.string.get_notification_default_error), false);
                    }
                    break;
                case 7142421:
                    // The loading-more spinner is hidden whatever the outcome.
                    binding.loadingMoreProgress.setVisibility(View.GONE);
                    if (!performRequest(false, null, createCallback("fetchMoreNotifications"), response.error)) {
                        ViewUtils.showToast(getContext(), ErrorUtils.getErrorMessageOrResource(getContext(), R.string.get_notification_default_error, response.error));
                    }
                    break;
            }
        }

        @Override
        public void onLastItemReached() {
            // Reaching the end of the list requests the next page.
            fetchMoreNotifications();
        }

        @Override
        public void onFirstItemReached() {
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Releases the holder's Notification wrapper through Notification.recycle once the row
            // leaves the screen.
            super.onViewRecycled(holder);
            ((NotificationViewHolder) holder).release();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates item_notification through data binding.
            return new NotificationViewHolder(DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.item_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ((NotificationViewHolder) holder).bind(getNotificationId(position));
        }

        @Override
        public int getItemCount() {
            // Counts zero when no id list exists.
            return Caches.getNotificationIds() != null ? Caches.getNotificationIds().size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The notification id doubles as the stable id, so entries must be non-null to unbox.
            return Caches.getNotificationIds().get(position);
        }

        @Nullable
        public Long getNotificationId(int position) {
            return Caches.getNotificationIds().get(position);
        }

        /**
         * Holds a reusable Truss for the title spans and the Notification wrapper of the row
         * currently bound.
         */
        private class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            Truss truss = new Truss();

            private final ItemNotificationBinding binding;

            private Notification notification;

            NotificationViewHolder(ItemNotificationBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                // The whole row and the action text both go to onClick.
                this.binding.rootLayout.setOnClickListener(this);
                this.binding.actionText.setTextColor(VoiceStormApp.getPrimaryColor());
            }

            public Context getContext() {
                return context;
            }

            /**
             * When the notification is not cached, requests it with request id 0 and makes the row
             * INVISIBLE, which keeps its space; otherwise wraps it and points its callback at the
             * fragment so actions reach onAction. The bind methods' results are not used here.
             */
            void bind(Long notificationId) {
                DsApiUserNotification original = Caches.getNotification(notificationId);

                if (original == null) {
                    NotificationTaskFragment.fetchUserNotification(getContext(), notificationId, 0);
                    binding.getRoot().setVisibility(View.INVISIBLE);
                    return;
                }

                binding.getRoot().setVisibility(View.VISIBLE);

                notification = Notification.create(getContext(), original);
                notification.setCallback(NotificationFragment.this);

                bindTitle();
                bindSummary();
                bindBackground();
                bindDate();
                bindAction();
                bindImage();
                bindBadge();
            }

            private boolean bindTitle() {
                // Cleared first so a recycled holder does not keep the previous row's text.
                truss.clear();

                Drawable icon = Utilities.getPriorityIcon(getContext(), notification.getPriority());
                if (icon != null) {
                    // An ImageSpan draws nothing sensible without bounds, so the icon gets its
                    // intrinsic size.
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    // The icon is spanned over a single space, then another space separates it
                    // from the title.
                    truss.pushSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            .append(" ")
                            .popSpan();
                    truss.append(" ");
                }
                truss.append(notification.getTitle());
                
                binding.notificationTitle.setText(truss.build());

                return true;
            }

            private boolean bindBackground() {
                // Unread rows get a light grey indicator; read rows have it cleared.
                if (notification.isGroupedRead()) {
                    binding.unreadIndicator.setBackground(null);
                } else {
                    binding.unreadIndicator.setBackgroundColor(Color.parseColor("#f9f9f9"));
                }
                return false;
            }

            private boolean bindDate() {
                // Shows the grouped creation time relative to now.
                binding.createdDateText.setText(DateTimeUtils.getRelativeTime(getContext(), notification.getGroupedCreatedTime()));
                return true;
            }

            private boolean bindImage() {
                // Rows with no sender show the default image instead of an avatar.
                if (Notification.isEmptyUser(notification.getSender())) {
                    PicassoHelper.loadDefaultImage(binding.notificationImage);
                } else {
                    PicassoHelper.loadUserAvatar(notification.getSender(), binding.notificationImage);
                }
                return true;
            }

            private boolean bindBadge() {
                // The pinned icon appears only for urgent notifications that are still unread.
                binding.pinnedIcon.setVisibility(notification.isUrgentUnread() ? View.VISIBLE : View.GONE);
                return false;
            }

            private boolean bindSummary() {
                // An empty body hides the text view instead of leaving a blank line.
                if (!TextUtils.isEmpty(notification.getBody())) {
                    binding.notificationText.setVisibility(View.VISIBLE);
                    binding.notificationText.setText(notification.getBody());
                    return true;
                } else {
                    binding.notificationText.setVisibility(View.GONE);
                    return false;
                }
            }

            private boolean bindAction() {
                // An empty action text hides the button and clears its text, so a recycled row
                // shows no stale label.
                if (!TextUtils.isEmpty(notification.getActionText())) {
                    binding.actionText.setText(notification.getActionText());
                    binding.actionText.setVisibility(View.VISIBLE);
                    binding.actionText.setOnClickListener(this);
                    return true;
                } else {
                    binding.actionText.setText(null);
                    binding.actionText.setVisibility(View.GONE);
                    return false;
                }
            }

            @Override
            public void onClick(View v) {
                notification.onOpen();
                // Acknowledges with the Default source, so markNotificationRead sends a request
                // only for unread notifications.
                markNotificationRead(notification.getUserNotification(), DsApiEnums.NotificationActionSource.Default, getAdapterPosition());
            }

            public void release() {
                // Pairs with onViewRecycled to return the wrapper once the row is recycled.
                Notification.recycle(notification);
            }
        }
    }
}
