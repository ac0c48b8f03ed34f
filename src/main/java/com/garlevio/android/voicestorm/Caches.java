/*
 * Keeps the app's server data in static in-memory caches: posts, discussion comments with their
 * paging cursors, categories, post streams, search results, notifications, leaderboards,
 * broadcasts and bitmaps. Most values sit in a CacheEntry. Its creation time feeds the TTL tests
 * behind the is...Stale and needs...Refresh methods, and its last access time ranks bitmaps for
 * eviction. A few lookups use ExpiringCache, whose whole map is dropped once it has been idle past
 * its TTL and trimCaches sweeps. Screens store results through the put and set methods, read them
 * back, and listen on observables whose callbacks are always posted to the main thread.
 */
package com.garlevio.android.voicestorm;

import android.database.Observable;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.garlevio.android.voicestorm.activity.NavigationActivity;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.utils.LanguageUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipientList;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComments;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiLeaderboard;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;
import com.garlevio.dsapi.v1.type.DsApiNewsletter;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinition;
import com.garlevio.dsapi.v1.type.DsApiPostTag;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiScheduledShare;
import com.garlevio.dsapi.v1.type.DsApiSearchResult;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserNotifications;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsCount;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsPrioritySummary;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsSummary;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Fields are declared next to the code that uses them, not at the top. Static initializers run in
 * textual order, and none of them reads a field declared later, so the scattered order does not
 * matter at class initialization.
 */
@SuppressWarnings("Convert2Diamond")
public class Caches {

    /**
     * Idle time in milliseconds after which an ExpiringCache counts as expired. Its entries are
     * only released when evictExpiredCaches runs from trimCaches.
     */
    private static final int DS_DEFAULT_TTL = 3600000;

    /**
     * Size at which putBitmap evicts before adding. With the 20 percent eviction below, a put at
     * 50 entries normally trims the map to 40 before the new bitmap goes in, so the size then
     * climbs from 41 back to 50.
     */
    private static final int BITMAP_CACHE_MAX_ENTRIES = 50;
    /**
     * Used as a percentage, not an entry count. 50 / 5 * 2 is evaluated left to right in integer
     * arithmetic as 10 * 2 = 20, so evictOldest removes 20 percent of the bitmaps.
     */
    private static final int BITMAP_CACHE_EVICT_COUNT = BITMAP_CACHE_MAX_ENTRIES / 5 * 2;

    /**
     * Each boolean ...Stale flag is OR'd into the matching is...Stale check, so callers can force
     * a reload before the entry's TTL runs out. subscriptionsStale is only stored and returned as
     * is.
     */
    private static boolean subscriptionsStale = false;
    private static CacheEntry<NotificationTaskFragment.NotificationPreferenceResult> notificationPreferencesCache;
    private static CacheEntry<UserNotificationsSummary> notificationsSummaryCache;
    private static boolean notificationsSummaryStale = false;
    private static CacheEntry<Map<Long, DsApiLeaderboard>> leaderboardsCache;
    private static boolean leaderboardsStale;
    private static CacheEntry<Map<Long, DsApiUserLeaderboardMember>> userLeaderboardMembersCache;
    private static boolean userLeaderboardMembersStale;
    /**
     * Built lazily from leaderboardsCache by getSortedLeaderboards. Null means the list has not
     * been built yet, and setLeaderboards and clearLeaderboards reset it to null.
     */
    private static List<DsApiLeaderboard> sortedLeaderboards;
    /**
     * Zero means no leaderboard is selected. indexOfLeaderboard treats ids of zero or below as not
     * found.
     */
    private static long selectedLeaderboardId;
    private static CacheEntry<List<DsApiLeaderboardUser>> leaderboardUsersCache;
    private static boolean leaderboardUsersStale;
    private static CacheEntry<List<DsApiPostComment>> postCommentsCache;
    private static boolean postCommentsStale;
    private static CacheEntry<List<DsApiScheduledShare>> scheduledSharesCache;
    private static boolean scheduledSharesStale;
    private static CacheEntry<Map<Long, DsApiAuthGetSphere>> spheresCache;
    private static CacheEntry<Map<Long, DsApiDivision>> divisionsCache;
    private static ExpiringCache<String, DsApiTypeAheadResult> typeAheadCache;
    private static ExpiringCache<String, DsApiNewsletter> newslettersCache;
    private static ExpiringCache<Long, DsApiUserOverview> userOverviewsCache;

    /**
     * Stored by setCategories. When the default category is visible, it takes the selection each
     * time categories are set.
     */
    private static long defaultCategoryId;
    private static boolean categoryRefreshNeeded = false;

    /**
     * Set only from outside, through setCategoryCacheInvalid. While it is true, isCategoriesStale
     * reports stale even if the category lists are built.
     */
    private static boolean categoryCacheInvalid;

    /**
     * Resets every cache and selection held here, with ExpiringCache.clearAllCaches last. The
     * discussion observables are dropped. A screen still holding one keeps its observers but gets
     * nothing from the new observables that later getDiscussion...Observable calls create for the
     * same key.
     */
    public static void clearAll() {
        bitmapCache.clear();
        clearPosts();
        postCommentsByPostIdCache.clear();
        clearDiscussionCaches();

        clearPostStream();
        clearStreamDefinitions();
        clearFeaturedPosts();
        clearLeaderboards();
        clearSearch();
        clearNotifications();
        clearNotificationCount();
        clearPostComments();
        clearScheduledShares();
        clearSpheres();
        clearDivisions();
        clearCategories();
        clearSurveys();
        clearBroadcasts();
        clearBroadcastDetails();
        clearBroadcastRecipients();
        LanguageUtils.clearSupportedLanguages();

        NavigationActivity.onCleared();

        ExpiringCache.clearAllCaches();
    }

    /**
     * The whole cache shares one lastAccessTime, so any get or put keeps every entry alive. When
     * the cache expires, the entries map is set to null as a whole rather than entry by entry.
     * After that, get and put would fail on a null map, which is why the ensure methods below
     * build a new instance whenever entries is null.
     */
    private static class ExpiringCache<K extends Serializable, V> {

        /**
         * Every instance adds itself here from its constructor so the static sweeps can reach it.
         * Instances replaced by the ensure methods stay listed until clearAllCaches empties the
         * list.
         */
        static List<ExpiringCache> instances = new ArrayList<>();
        long timeToLive = DS_DEFAULT_TTL;// 1 hour lifetime
        Map<K, V> entries = new HashMap<>();
        long lastAccessTime = System.currentTimeMillis();

        ExpiringCache() {
            instances.add(this);
        }

        public void put(K key, V val) {
            touch();
            entries.put(key, val);
        }

        public V get(K key) {
            touch();
            return this.entries.get(key);
        }

        public void touch() {
            this.lastAccessTime = System.currentTimeMillis();
        }

        /**
         * The test is strictly greater, so an idle time exactly equal to timeToLive still counts
         * as live. Example: with the last access at t and a TTL of 3600000, the cache is expired
         * only from t + 3600001 ms.
         */
        boolean isExpired() {
            return System.currentTimeMillis() - this.lastAccessTime > this.timeToLive;
        }

        void releaseEntries() {
            this.entries = null;
        }

        /**
         * Releases every registered cache, then empties the registry. The static fields in Caches
         * still point at the released instances, which is why each ensure method tests entries for
         * null as well as the field itself.
         */
        static void clearAllCaches() {
            for (ExpiringCache cache : instances) {
                cache.releaseEntries();
            }
            instances.clear();
        }

        /**
         * Releases only caches that have been idle past their TTL. Released instances stay in the
         * registry, so a later sweep merely sets their null map to null again.
         */
        static void evictExpiredCaches() {
            for (ExpiringCache cache : instances) {
                if (cache.isExpired()) {
                    cache.releaseEntries();
                }
            }
        }
    }

    /**
     * Wraps one cached value with two timestamps. createdDate is fixed at construction and drives
     * the TTL checks through isExpired. lastAccessDate is refreshed by getValue and touch and
     * drives least-recently-used eviction in evictOldest. There is no setter, so replacing a value
     * means a new entry, which restarts its TTL.
     */
    private static class CacheEntry<T> {
        private T value;
        private Date createdDate;
        private Date lastAccessDate;

        public CacheEntry(T value) {
            this.value = value;
            this.createdDate = new Date();
            this.lastAccessDate = new Date();
        }

        /**
         * Reading counts as access. Any getter that goes through getValue, such as getBitmap,
         * therefore also moves the entry away from the front of the eviction order.
         */
        public T getValue() {
            touch();
            return this.value;
        }

        public Date getCreatedDate() {
            return createdDate;
        }

        public Date getLastAccessDate() {
            return lastAccessDate;
        }

        public void touch() {
            this.lastAccessDate = new Date();
        }
    }

    /**
     * Reports, for one (post, parent comment) key, whether more comments can be fetched in each
     * paging direction. Each notify posts a Runnable to mainHandler, so callbacks run later on the
     * UI thread. Walking from the last observer down means an observer that unregisters itself in
     * its callback does not shift the ones still to be called.
     */
    public static class DiscussionCommentsCursorObservable
            extends CachesObservable<DiscussionCommentsCursorObserver> {
        public void notifyAfterExhausted() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; i--) {
                            mObservers.get(i).onAfterExhausted();
                        }
                    }
                }
            });
        }

        public void notifyBeforeExhausted() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; --i) {
                            mObservers.get(i).onBeforeExhausted();
                        }
                    }
                }
            });
        }

        public void notifyBeforeAvailable() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; --i) {
                            mObservers.get(i).onBeforeAvailable();
                        }
                    }
                }
            });
        }

        public void notifyAfterAvailable() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; --i) {
                            mObservers.get(i).onAfterAvailable();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fired by putDiscussionCursors, appendDiscussionComments and prependDiscussionComments. The
     * after pair follows whether afterId is zero, and the before pair follows whether beforeId is
     * zero.
     */
    public interface DiscussionCommentsCursorObserver {
        void onAfterExhausted();

        void onBeforeExhausted();

        void onBeforeAvailable();

        void onAfterAvailable();
    }

    /**
     * Per-key channel for changes to one cached comment list. Delivery follows the same
     * main-thread, last-to-first pattern as the cursor observable.
     */
    public static class DiscussionCommentsObservable
            extends CachesObservable<DiscussionCommentsObserver> {
        public void notifyCommentsInserted(
                final String postId,
                final Long parentCommentId,
                final int position,
                final List<DsApiDiscussionComment> comments) {
            // The comments list is handed to observers as the same object when the Runnable runs.
            // If the caller changes it before then, observers see the changed list.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i > -1; --i) {
                            mObservers.get(i).onCommentsInserted(postId, parentCommentId, position,
                                                                 comments);
                        }
                    }
                }
            });
        }

        public void notifyCleared() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; --i) {
                            mObservers.get(i).onCleared();
                        }
                    }
                }
            });
        }

        /**
         * The first argument reaches onCommentAdded as its second parameter. notifyCommentInserted
         * passes the insert position here.
         */
        public void notifyCommentAdded(final int action,
                                       final DsApiDiscussionComment discussionComment) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; i--) {
                            mObservers.get(i).onCommentAdded(discussionComment, action);
                        }
                    }
                }
            });
        }

        public void notifyCommentChanged(final DsApiDiscussionComment postComment,
                                         final int position,
                                         final String action) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; i--) {
                            mObservers.get(i).onCommentChanged(postComment, position, action);
                        }
                    }
                }
            });
        }

        /**
         * postId and parentCommentId are not forwarded; observers get only the response and the
         * action. Which list the error concerns follows from the per-key observable they
         * registered on.
         */
        public void notifyCommentError(
                final int action,
                final String postId,
                final long parentCommentId,
                final DsApiResponse response) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; i--) {
                            mObservers.get(i).onResponse(response, action);
                        }
                    }
                }
            });
        }
    }

    /**
     * Position values are indexes into the list that getDiscussionComments returns for the
     * observed key, as it stood when the change was made.
     */
    public interface DiscussionCommentsObserver {
        void onResponse(DsApiResponse response, int action);

        void onCommentAdded(DsApiDiscussionComment comment, int position);

        void onCommentChanged(DsApiDiscussionComment comment, int position, String action);

        void onCommentsInserted(String postId,
                                Long parentCommentId,
                                int position,
                                List<DsApiDiscussionComment> comments);

        void onCleared();
    }

    /**
     * Top-level comments use parent comment id 0.
     */
    @NonNull
    public static DiscussionCommentsObservable getDiscussionCommentsObservable(
            final String postId) {
        return getDiscussionCommentsObservable(postId, 0);
    }

    /**
     * Returns the single observable for a (post, parent) key, creating and storing it on first
     * request. Producers and observers therefore meet on the same instance until
     * clearDiscussionCaches drops the registry.
     */
    @NonNull
    public static DiscussionCommentsObservable getDiscussionCommentsObservable(
            final String postId,
            final long parentCommentId) {
        DiscussionCommentsKey key = new DiscussionCommentsKey(postId, parentCommentId);
        DiscussionCommentsObservable observable = discussionCommentsObservables.get(key);
        if (observable == null) {
            observable = new DiscussionCommentsObservable();
            discussionCommentsObservables.put(key, observable);
        }
        return observable;
    }

    /**
     * These private helpers look up, or create, the observable for the key and forward one event
     * to it. None of them checks whether anyone is observing.
     */
    private static void notifyCommentsCleared(final String postId, final long parentCommentId) {
        Caches.DiscussionCommentsObservable commentsObservable = getDiscussionCommentsObservable(
                postId, parentCommentId);
        commentsObservable.notifyCleared();
    }

    private static void notifyCommentInserted(final String postId,
                                              final long parentCommentId,
                                              final int position,
                                              final DsApiDiscussionComment comment) {
        Caches.DiscussionCommentsObservable commentsObservable = getDiscussionCommentsObservable(
                postId, parentCommentId);
        commentsObservable.notifyCommentAdded(position, comment);
    }

    private static void notifyCommentsAdded(final String postId,
                                            final long parentCommentId,
                                            final int position,
                                            final List<DsApiDiscussionComment> comment) {
        Caches.DiscussionCommentsObservable commentsObservable = getDiscussionCommentsObservable(
                postId, parentCommentId);
        commentsObservable.notifyCommentsInserted(postId, parentCommentId, position, comment);
    }

    private static void notifyCommentUpdated(final String postId,
                                             final long parentCommentId,
                                             final int position,
                                             final String action,
                                             final DsApiDiscussionComment comment) {
        Caches.DiscussionCommentsObservable commentsObservable = getDiscussionCommentsObservable(
                postId, parentCommentId);
        commentsObservable.notifyCommentChanged(comment, position, action);
    }

    /**
     * Lets request code outside this class report a server response for a comment action to that
     * key's observers.
     */
    public static void notifyCommentResponse(final int action,
                                             final String postId,
                                             final long parentCommentId,
                                             final DsApiResponse response) {
        Caches.DiscussionCommentsObservable commentsObservable = getDiscussionCommentsObservable(
                postId, parentCommentId);
        commentsObservable.notifyCommentError(action, postId, parentCommentId, response);
    }

    public static DiscussionCommentsCursorObservable getDiscussionCursorObservable(
            final String postId) {
        return getDiscussionCursorObservable(postId, 0);
    }

    /**
     * Shared by the key-based and the (post, parent) overloads. Keys compare by value, so a new
     * DiscussionCommentsKey built from the same pair finds the stored observable.
     */
    public static DiscussionCommentsCursorObservable getDiscussionCursorObservable(
            final DiscussionCommentsKey key) {
        DiscussionCommentsCursorObservable observable = discussionCursorObservables.get(key);
        if (observable == null) {
            observable = new DiscussionCommentsCursorObservable();
            discussionCursorObservables.put(key, observable);
        }
        return observable;
    }

    public static DiscussionCommentsCursorObservable getDiscussionCursorObservable(
            final String postId,
            final long parentCommentId) {
        DiscussionCommentsKey key = new DiscussionCommentsKey(postId, parentCommentId);
        return getDiscussionCursorObservable(key);
    }

    /**
     * Per-post-id channel for changes to a cached DsApiPost, delivered on the main thread like the
     * discussion observables. The action numbers used in the shown code are 0 from setPostLiked, 1
     * from markPostShared and 2 from addDiscussionComment.
     */
    public static class PostObservable
            extends CachesObservable<PostObserver> {

        /**
         * extra is forwarded as the same array to each observer. Callers that pass nothing produce
         * an empty array, not null.
         */
        public void notifyPostChanged(@NonNull final DsApiPost post,
                                      final int action,
                                      final Object... extra) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; i--) {
                            mObservers.get(i).onPostChanged(post, action, extra);
                        }
                    }
                }
            });
        }

        public void notifyPostCleared() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; i--) {
                            mObservers.get(i).onPostCleared();
                        }
                    }
                }
            });
        }

        public void notifyPostError(final int action, final DsApiResponse response) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (int i = mObservers.size() - 1; i >= 0; i--) {
                            mObservers.get(i).onResponse(response, action);
                        }
                    }
                }
            });
        }
    }

    public interface PostObserver {
        void onResponse(DsApiResponse response, int action);

        void onPostChanged(@NonNull DsApiPost post, int action, Object... extra);

        void onPostCleared();
    }

    /**
     * Created on first request for each post id. clearPosts drops all of them together with the
     * posts.
     */
    public static PostObservable getPostObservable(final String postId) {
        Caches.PostObservable observable = postObservables.get(postId);
        if (observable == null) {
            observable = new PostObservable();
            postObservables.put(postId, observable);
        }
        return observable;
    }

    /**
     * Lets request code report a server response for a post action to that post's observers.
     */
    public static void notifyPostResponse(final int action,
                                          final String postId,
                                          final DsApiResponse response) {
        Caches.PostObservable observable = getPostObservable(postId);
        observable.notifyPostError(action, response);
    }

    /**
     * Logs at error level when observables still exist, so leftover registrations show up in the
     * log, then drops both registries. The cached maps are emptied in place rather than set to
     * null, so their CacheEntry wrappers survive with their original creation dates.
     */
    public static void clearDiscussionCaches() {

        if (!discussionCommentsObservables.isEmpty()) {
            Log.e(
                    "Cache", "Clearing discussion comments with " + discussionCommentsObservables
                            .size() + " existing DiscussionCommentsObservables");
        }
        if (!discussionCursorObservables.isEmpty()) {
            Log.e(
                    "Cache",
                    "Clearing discussion comments cursor with " + discussionCursorObservables
                            .size() + " existing DiscussionCommentsCursorsObservables");
        }
        discussionCommentsObservables.clear();
        discussionCursorObservables.clear();
        if (discussionCommentsCache != null) {
            discussionCommentsCache.getValue().clear();
        }
        if (discussionCursorsCache != null) {
            discussionCursorsCache.getValue().clear();
        }
    }

    /**
     * Empties the cached list for the key in place, so the key stays mapped to the same list
     * object. Observers are not told.
     */
    public static void clearDiscussionComments(final String postId, final Long parentCommentId) {
        List<DsApiDiscussionComment> list = getDiscussionComments(postId, parentCommentId);
        list.clear();
    }

    /**
     * Stores the caller's cursors for the key, then always reports both directions. An afterId of
     * 0 sends after-exhausted and any other value sends after-available; beforeId works the same
     * way. Example: afterId 0 and beforeId 57 produce onAfterExhausted and then onBeforeAvailable.
     */
    public static void putDiscussionCursors(
            final DiscussionCommentsKey key,
            final DsApiCursors cursors) {
        Map<DiscussionCommentsKey, DsApiCursors> cache;
        if (discussionCursorsCache == null) {
            cache = new ArrayMap<>();
            discussionCursorsCache = new CacheEntry<>(cache);
        } else {
            cache = discussionCursorsCache.getValue();
        }
        cache.put(key, cursors);
        DiscussionCommentsCursorObservable holder = getDiscussionCursorObservable(key);
        if (cursors.afterId == 0) {
            holder.notifyAfterExhausted();
        } else {
            holder.notifyAfterAvailable();
        }
        if (cursors.beforeId == 0) {
            holder.notifyBeforeExhausted();
        } else {
            holder.notifyBeforeAvailable();
        }
    }

    /**
     * A key with no entry gets a fresh DsApiCursors stored for it. The object returned is the
     * cached one, so changes made to it change the cache.
     */
    public static DsApiCursors getDiscussionCursors(final String postId, final Long parentCommentId) {
        DiscussionCommentsKey key = new DiscussionCommentsKey(postId, parentCommentId);

        return getOrCreateDiscussionCursors(key);
    }

    @NonNull
    private static DsApiCursors getOrCreateDiscussionCursors(
            final DiscussionCommentsKey key) {
        Map<DiscussionCommentsKey, DsApiCursors> cache;
        if (discussionCursorsCache == null) {
            cache = new ArrayMap<>();
            discussionCursorsCache = new CacheEntry<>(cache);
            DsApiCursors cursors = new DsApiCursors();
            discussionCursorsCache.getValue().put(key, cursors);
        } else {
                cache = discussionCursorsCache.getValue();
                if (!cache.containsKey(key)){
                    DsApiCursors cursors;
                    cursors = new DsApiCursors();
                    cache.put(key, cursors);
                }
        }
        return cache.get(key);
    }

    /**
     * Unwraps the comment list from the response object, so comments must not be null.
     */
    public static void putDiscussionComments(
            final String postId,
            final long parentCommentId,
            final DsApiDiscussionComments comments,
            final DsApiCursors cursors) {
        putDiscussionComments(postId, parentCommentId, comments.comments, cursors);
    }

    /**
     * Replaces the list for the key with the caller's own list instance, so later appends and
     * prepends change that same object. Observers get onCleared and then the cursor events; all of
     * them go through mainHandler in that order. No insert event is sent for the new contents, so
     * observers that need them read them back through getDiscussionComments.
     */
    public static void putDiscussionComments(
            final String postId,
            final long parentCommentId,
            final List<DsApiDiscussionComment> comments,
            final DsApiCursors cursors) {
        Map<DiscussionCommentsKey, List<DsApiDiscussionComment>> cache;
        if (discussionCommentsCache == null) {
            cache = new ArrayMap<>();
            discussionCommentsCache = new CacheEntry<>(cache);
        } else {
            cache = discussionCommentsCache.getValue();
        }
        final DiscussionCommentsKey key = new DiscussionCommentsKey(postId, parentCommentId);
        cache.put(key, comments);
        notifyCommentsCleared(postId, parentCommentId);
        putDiscussionCursors(key, cursors);
    }

    // Append and notify that the comments were added
    public static void appendDiscussionComments(
            final String postId, final Long parentCommentId,
            final List<DsApiDiscussionComment> comments,
            final DsApiCursors cursors) {

        // Only beforeId is copied from the new cursors; the cached afterId is left as it was.
        DiscussionCommentsKey key = new DiscussionCommentsKey(postId, parentCommentId);

        DsApiCursors cachedCursors = getOrCreateDiscussionCursors(key);
        cachedCursors.beforeId = cursors.beforeId;

        // Read straight from discussionCommentsCache. Unlike addDiscussionComment, a missing cache
        // or list is not created here, so putDiscussionComments must have run for this key first.
        List<DsApiDiscussionComment> list = discussionCommentsCache.getValue().get(key);
        for (DsApiDiscussionComment comment : comments) {
            list.add(list.size(), comment);
        }

        // Position is where the first new comment landed. Example: 10 cached plus 5 appended gives
        // 15 - 5 = 10.
        notifyCommentsAdded(postId, parentCommentId, list.size() - comments.size(), comments);
        DiscussionCommentsCursorObservable observable = getDiscussionCursorObservable(key);
        // Only the before direction is reported here, unlike putDiscussionCursors, which reports
        // both.
        if (cursors.beforeId == 0) {
            observable.notifyBeforeExhausted();
        } else {
            observable.notifyBeforeAvailable();
        }
    }

    // Prepend and notify that the comments were added
    public static void prependDiscussionComments(
            final String postId,
            final Long parentCommentId,
            final List<DsApiDiscussionComment> comments,
            final DsApiCursors cursors) {

        // Mirrors appendDiscussionComments at the other end of the list. Only afterId is copied,
        // only the after direction is reported, and that report is posted before the insert event.
        DiscussionCommentsKey key = new DiscussionCommentsKey(postId, parentCommentId);

        DsApiCursors cachedCursors = getOrCreateDiscussionCursors(key);
        cachedCursors.afterId = cursors.afterId;

        /**
         * Now notify the controller/observer
         */
        DiscussionCommentsCursorObservable observable = getDiscussionCursorObservable(key);
        if (cursors.afterId == 0) {
            observable.notifyAfterExhausted();
        } else {
            observable.notifyAfterAvailable();
        }

        // Same precondition as append: the list for the key must already be cached.
        List<DsApiDiscussionComment> list = discussionCommentsCache.getValue().get(key);

        // Add the new comments (in reverse order) to the front of the list.
        for (int i = comments.size() - 1; i > -1; --i) {
            // Walking the page backwards and inserting each comment at index 0 keeps the page's
            // order. Example: prepending [a, b, c] to [x, y] inserts c, then b, then a, giving [a,
            // b, c, x, y].
            list.add(0, comments.get(i));
        }

        // Position 0, because the new page now starts the list.
        notifyCommentsAdded(postId, parentCommentId, 0, comments);
    }

    // Add the comment to the cached list
    public static void addDiscussionComment(final String postId,
                                            final Long parentCommentId,
                                            final DsApiDiscussionComment comment,
                                            final boolean append) {
        // Unlike append and prepend, this creates both the map and the key's list when they are
        // missing. A first comment can therefore be added to a post that has nothing cached.
        Map<DiscussionCommentsKey, List<DsApiDiscussionComment>> cache;
        if (discussionCommentsCache == null) {
            cache = new ArrayMap<>();
            discussionCommentsCache = new CacheEntry<>(cache);
        } else {
            cache = discussionCommentsCache.getValue();
        }
        final DiscussionCommentsKey key = new DiscussionCommentsKey(postId, parentCommentId);

        List<DsApiDiscussionComment> comments = cache.get(key);
        if (comments == null) {
            comments = new ArrayList<>();
            cache.put(key, comments);
        }

        // With append the comment goes last, otherwise first. That index is the position observers
        // receive.
        int position = append ? comments.size() : 0;
        comments.add(position, comment);

        notifyCommentInserted(postId, parentCommentId, position, comment);

        /**
         * Now we have to update the parent comment
         */
        if (parentCommentId != 0) {
            // For a reply, the parent is looked up in the post's top-level list (parent id 0) and
            // its reply count is raised. If the parent is not cached there, IllegalStateException
            // is thrown after the reply has already been inserted and announced.
            Pair<Integer, DsApiDiscussionComment> pair = findCommentPosition(
                    postId, 0L, parentCommentId);
            if (pair == null) {
                throw new IllegalStateException(
                        "Cannot find comment for comments (" + postId + "/" + parentCommentId);
            }
            pair.second.numberOfReplies++;

            notifyCommentUpdated(postId, 0L, pair.first, "ADDED_REPLY", pair.second);
        }

        // The post's comment count rises only when the cached post has statistics. Post observers
        // get action 2 whether or not the count changed.
        DsApiPost post = Caches.getPost(postId);
        assert post != null;
        if (post.statistics != null) {
            post.statistics.commentCount++;
        }

        /**
         * Tell the post observers that the post was commented on.
         */
        Caches.PostObservable postObservable = getPostObservable(postId);
        postObservable.notifyPostChanged(post, 2);
    }

    // Update the cached comment
    public static void updateDiscussionComment(final String postId,
                                               final DsApiDiscussionComment comment) {
        // The list is chosen by the comment's own parentCommentId, and both the cache and that
        // list must already exist. Matching is by commentId. When no comment matches, nothing is
        // replaced and no MODIFIED event is sent for it.
        List<DsApiDiscussionComment> comments = discussionCommentsCache.getValue().get(
                new DiscussionCommentsKey(postId, comment.parentCommentId));
        int position = -1;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).commentId == comment.commentId) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            comments.set(position, comment);
            notifyCommentUpdated(postId, comment.parentCommentId, position, "MODIFIED", comment);
        }

        /**
         * If we modified a reply, we have to update the parent
         */
        if (comment.parentCommentId != 0) {
            // For a reply, the parent object is not altered; observers just receive it again at
            // its top-level index. A parent that is not cached is skipped silently here, whereas
            // addDiscussionComment throws in that case.
            Pair<Integer, DsApiDiscussionComment> pair = findCommentPosition(postId, 0L, comment
                    .parentCommentId);
            if (pair != null) {
                notifyCommentUpdated(postId, 0L, pair.first, "MODIFIED", pair.second);
            }
        }
    }

    /**
     * Discussion comments keyed by post and parent comment.
     */
    private static CacheEntry<Map<DiscussionCommentsKey, List<DsApiDiscussionComment>>>
            discussionCommentsCache =
            null;

    /**
     * Value key for one comment list: the post id plus the parent comment id, where 0 marks
     * top-level comments. equals and hashCode use both fields, so keys built from the same pair
     * find the same map slot. Both methods call postId directly, so it must not be null.
     */
    private static class DiscussionCommentsKey {
        public String postId;
        public long parentCommentId;

        public DiscussionCommentsKey(final String postId,
                                     final long parentCommentId) {
            this.postId = postId;
            this.parentCommentId = parentCommentId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DiscussionCommentsKey that = (DiscussionCommentsKey) o;

            return parentCommentId == that.parentCommentId && postId.equals(that.postId);

        }

        @Override
        public int hashCode() {
            int result = postId.hashCode();
            // Folds the long into an int the way Long.hashCode does, XORing the high 32 bits into
            // the low ones. Example: a parent id of 5 contributes 5, so a post id with hash h
            // gives 31 * h + 5.
            result = 31 * result + (int) (parentCommentId ^ (parentCommentId >>> 32));
            return result;
        }
    }

    @NonNull
    public static List<DsApiDiscussionComment> getDiscussionComments(final String postId) {
        return getDiscussionComments(postId, 0);
    }

    /**
     * Returns the live cached list when there is one, so a caller that adds or removes items
     * changes the cache without any notification. Otherwise it returns an immutable empty list,
     * which throws on add.
     */
    @NonNull
    public static List<DsApiDiscussionComment> getDiscussionComments(
            final String postId,
            final long parentCommentId) {
        if (discussionCommentsCache == null) {
            return Collections.emptyList();
        }
        Map<DiscussionCommentsKey, List<DsApiDiscussionComment>> cache
                = discussionCommentsCache.getValue();
        if (cache == null) {
            return Collections.emptyList();
        }
        List<DsApiDiscussionComment> comments = cache.get(
                new DiscussionCommentsKey(postId, parentCommentId));
        if (comments == null) {

            comments = Collections.emptyList();
        }
        return comments;
    }

    /**
     * Searches only the top-level comments (parent 0) and returns the first match, or null.
     */
    public static DsApiDiscussionComment findDiscussionComment(String postId, long commentId) {
        DsApiDiscussionComment result = null;
        List<DsApiDiscussionComment> comments = getDiscussionComments(postId);
        for (DsApiDiscussionComment comment : comments) {
            if (comment.commentId == commentId) {
                result = comment;
                break;
            }
        }
        return result;
    }

    /**
     * A zero parent falls back to the top-level search. Any other parent scans only that parent's
     * reply list.
     */
    public static DsApiDiscussionComment findDiscussionComment(
            String postId,
            long parentCommentId,
            long commentId) {
        if (parentCommentId == 0) {
            return findDiscussionComment(postId, commentId);
        }
        DsApiDiscussionComment result = null;

        if (discussionCommentsCache == null) {
            return null;
        }
        Map<DiscussionCommentsKey, List<DsApiDiscussionComment>> cache
                = discussionCommentsCache.getValue();
        if (cache == null) {
            return null;
        }

        List<DsApiDiscussionComment> comments = getDiscussionComments(postId, parentCommentId);
        for (DsApiDiscussionComment comment : comments) {
            if (comment.commentId == commentId) {
                result = comment;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the index and the comment together, so a caller can change the comment and also tell
     * observers where it sits. Returns null when the cache, the list or the id is absent.
     */
    private static Pair<Integer, DsApiDiscussionComment> findCommentPosition(
            final String postId,
            final long parentCommentId,
            final long commentId) {
        if (discussionCommentsCache == null) {
            return null;
        }
        Map<DiscussionCommentsKey, List<DsApiDiscussionComment>>
                cache = discussionCommentsCache.getValue();
        if (cache == null) {
            return null;
        }

        List<DsApiDiscussionComment> comments = cache.get(
                new DiscussionCommentsKey(postId, parentCommentId));

        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                DsApiDiscussionComment comment = comments.get(i);
                if (comment.commentId == commentId) {
                    return new Pair<>(i, comment);
                }
            }
        }
        return null;
    }

    /**
     * numberOfLikes changes only when the liked state really changes. Example: a comment with 4
     * likes that the user had liked drops to 3 when set to false, while setting true on an already
     * liked comment leaves 4. Throws IllegalStateException when the comment is not cached under
     * the given parent.
     */
    public static void setCommentLiked(final String postId,
                                       final long parentCommentId,
                                       final long commentId,
                                       final boolean isLikedByUser) {
        final Pair<Integer, DsApiDiscussionComment> pair = findCommentPosition(postId,
                                                                               parentCommentId,
                                                                               commentId);
        if (pair == null) {
            throw new IllegalStateException(
                    "Cannot find comment for comments ("
                            + postId + "/"
                            + parentCommentId
                            + ") and comment ID "
                            + commentId);
        }
        if (pair.second.isLikedByUser && !isLikedByUser) {
            pair.second.numberOfLikes--;
        } else if (!pair.second.isLikedByUser && isLikedByUser) {
            pair.second.numberOfLikes++;
        }
        pair.second.isLikedByUser = isLikedByUser;

        notifyCommentUpdated(postId, parentCommentId, pair.first, "LIKE", pair.second);
    }

    /**
     * Post Stream
     */
    private static boolean postStreamStale = false;

    /**
     * True when there is no stream, the stream is flagged stale, it is older than 10 minutes
     * (DSCENTRAL_CACHE_DEFAULT_TTL), or any of its ids has dropped out of postCache. The last
     * check matches getPostStream, which returns null in that case.
     */
    public static boolean needsPostsRefresh() {

        return recentPostIdsCache == null
                || postStreamStale
                || isExpired(
                recentPostIdsCache.getCreatedDate(),
                DSCENTRAL_CACHE_DEFAULT_TTL)
                || !allPostsCached(recentPostIdsCache.getValue());
    }

    public static void setPostStreamStale(final boolean postStreamStale) {
        Caches.postStreamStale = postStreamStale;
    }

    /**
     * Resets the stale flag as well. setPostStream leaves the flag alone, so a flagged stream
     * stays flagged until it is cleared or the flag is set back to false.
     */
    public static void clearPostStream() {
        recentPostIdsCache = null;
        postStreamStale = false;
    }

    /**
     * Stores only the ids. Each post goes into postCache, where a later putPost with the same id
     * replaces it. A null list clears the stream instead of storing an empty one.
     */
    public static void setPostStream(final List<DsApiPost> posts) {
        if (posts == null) {
            clearPostStream();
        } else {
            final List<String> list = new ArrayList<>(posts.size());
            for (DsApiPost post : posts) {
                list.add(post.postId);
                putPost(post);
            }
            recentPostIdsCache = new CacheEntry<>(list);
        }
    }

    /**
     * Returns the cached id list itself, or null when there is no stream.
     */
    public static List<String> getPostStreamIds() {
        List<String> list = null;
        if (recentPostIdsCache != null) {
            list = recentPostIdsCache.getValue();
        }
        return list;
    }

    /**
     * All or nothing: if any id no longer resolves in postCache, the whole result is null.
     * Example: ids [p1, p2] with p2 removed through removeCurrentPost give null, not [p1].
     */
    public static List<DsApiPost> getPostStream() {
        List<DsApiPost> posts = null;
        final List<String> postIds = getPostStreamIds();
        if (postIds != null) {
            posts = new ArrayList<>(postIds.size());
            for (String postId : postIds) {
                DsApiPost post = getPost(postId);
                if (post != null) {
                    posts.add(post);
                } else {
                    posts = null;
                    break;
                }
            }
        }
        return posts;
    }

    private static CacheEntry<List<String>> recentPostIdsCache;

    private static CacheEntry<Map<String, DsApiPostStreamDefinition>> streamDefinitionsCache;

    /**
     * Stream definitions sorted by friendlyName and rebuilt by setStreamDefinitions. The indexes
     * used by the stream selection methods point into this list.
     */
    private static List<DsApiPostStreamDefinition> sortedStreamDefinitions;

    private static String selectedStreamReferenceName;

    /**
     * Ids of the posts for the selected stream or category; the posts themselves live in
     * postCache. Both isCurrentPostsStale and isCategoryPostsStale age this one entry.
     */
    private static CacheEntry<List<String>> currentPostIdsCache;

    private static int currentPostListOffset;

    private static CacheEntry<List<DsApiBroadcastInfo>> broadcastsCache;

    private static CacheEntry<List<DsApiPost>> searchResultsCache;

    private static String searchQuery;

    private static int searchResultsOffset;

    private static CacheEntry<List<DsApiPostTag>> postTagsCache;

    private static CacheEntry<List<DsApiCategory>> categoriesCache;

    private static CacheEntry<List<DsApiCategory>> categoryFilterCache;

    /**
     * Categories in ascending displayOrder, the source from which setCategories builds
     * visibleCategories.
     */
    private static List<DsApiCategory> sortedCategories;

    private static long selectedCategoryId;

    /**
     * Categories shown after the subscription filter, with each parent placed before its children.
     * visibleCategoryIds holds the same ids at the same positions.
     */
    private static List<DsApiCategory> visibleCategories;

    private static List<Long> visibleCategoryIds;

    private static boolean tagsStale;

    /**
     * Bound to the main Looper when Caches is initialized. Every observable notification is posted
     * here, so it runs on the UI thread in the order it was posted, never synchronously inside the
     * sending call.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Broadcasts
     */
    public static void setBroadcasts(final List<DsApiBroadcastInfo> broadcasts) {
        // A null list leaves any cached broadcasts in place instead of clearing them. The stored
        // list is the caller's own, and addBroadcasts appends to it.
        if (broadcasts != null) {
            broadcastsCache = new CacheEntry<>(broadcasts);
        }
    }

    public static List<DsApiBroadcastInfo> getBroadcasts() {
        return broadcastsCache != null ? broadcastsCache.getValue() : null;
    }

    /**
     * Does nothing until setBroadcasts or addBroadcast has created the cache.
     */
    public static void addBroadcasts(final List<DsApiBroadcastInfo> broadcasts) {
        if (broadcasts != null && broadcastsCache != null) {
            broadcastsCache.getValue().addAll(broadcasts);
        }
    }

    /**
     * Creates an empty list on first use, so a single broadcast can be cached without a prior
     * setBroadcasts. That new entry's creation date is what isBroadcastsStale then ages.
     */
    public static void addBroadcast(final DsApiBroadcastInfo broadcast) {
        if (broadcast != null) {
            if (broadcastsCache == null) {
                List<DsApiBroadcastInfo> list = new ArrayList<>();
                broadcastsCache = new CacheEntry<>(list);
            }
            broadcastsCache.getValue().add(broadcast);
        }
    }

    /**
     * Linear scan by id; returns null when the broadcast is not cached.
     */
    public static DsApiBroadcastInfo getBroadcast(final long broadcastId) {
        if (broadcastsCache != null) {
            for (DsApiBroadcastInfo broadcast : broadcastsCache.getValue()) {
                if (broadcast.id == broadcastId) {
                    return broadcast;
                }
            }
        }
        return null;
    }

    /**
     * Stale when absent or older than one hour (DSCENTRAL_DEFAULT_TTL_MILLIS). Adding to the list
     * does not renew the creation date.
     */
    public static boolean isBroadcastsStale() {
        return broadcastsCache == null
               || isExpired(broadcastsCache.getCreatedDate(), DSCENTRAL_DEFAULT_TTL_MILLIS);
    }

    public static void clearBroadcasts() {
        broadcastsCache = null;
    }

    /**
     * Categories
     */
    public static void setCategories(final List<DsApiCategory> categories, final long defaultId) {
        // defaultCategoryId is stored even when the list is null, but nothing else changes in that
        // case.
        defaultCategoryId = defaultId;
        if (categories != null) {
            sortedCategories = new ArrayList<>();
            visibleCategories = new ArrayList<>();
            visibleCategoryIds = new ArrayList<>(categories.size());
            for (DsApiCategory category : categories) {
                sortedCategories.add(category);
            }
            // Sorts ascending by displayOrder, using subtraction. Collections.sort is stable, so
            // categories with equal orders keep their incoming order.
            Collections.sort(sortedCategories, new Comparator<DsApiCategory>() {
                @Override
                public int compare(DsApiCategory lhs, DsApiCategory rhs) {
                    return lhs.displayOrder - rhs.displayOrder;
                }
            });
            // Example: B (order 1, unsubscribed, child C) and A (order 2, subscribed, the
            // default). B is listed because of its child, then C, then A, so the visible list is
            // [B, C, A] and B is recorded as having children.
            for (DsApiCategory category : sortedCategories) {
                boolean added;
                if (!category.isSubscribed && category.id != defaultCategoryId) {
                    added = false;
                } else {
                    visibleCategories.add(category);
                    visibleCategoryIds.add(category.id);
                    added = true;
                }
                if (category.childCategories != null && !category.childCategories.isEmpty()) {
                    // A parent with children is always shown before its children.
                    for (DsApiCategory child : category.childCategories) {
                        // added makes sure a parent is listed once, whether it passed the rule
                        // itself or was pulled in by its first child. Every child is listed
                        // whatever its own subscription.
                        if (!added) {
                            visibleCategories.add(category);
                            visibleCategoryIds.add(category.id);
                            added = true;
                        }
                        visibleCategories.add(child);
                        visibleCategoryIds.add(child.id);
                        // Feeds hasChildCategories. Entries here are only ever set to true.
                        categoriesWithChildren.put(category.id, true);
                    }
                }
            }
            // The selection is settled in three steps. A selection no longer visible is dropped,
            // then a visible default wins over any remaining selection, and if nothing is left the
            // first visible category is taken. In the example above, A ends up selected even if C
            // was selected before.
            if (selectedCategoryId != 0 && !visibleCategoryIds.contains(selectedCategoryId)) {
                selectedCategoryId = 0;
            }
            if (defaultCategoryId != 0 && visibleCategoryIds.contains(defaultCategoryId)) {
                selectedCategoryId = defaultCategoryId;
            }
            if (selectedCategoryId == 0) {
                selectedCategoryId = visibleCategoryIds.get(0);
            }
        }
    }

    public static void putCategories(final List<DsApiCategory> categories) {
        if (categories == null) {
            categoriesCache = null;
        } else {
            categoriesCache = new CacheEntry<>(categories);
        }
    }

    public static void putCategoryFilter(final List<DsApiCategory> categories) {
        if (categories == null) {
            categoryFilterCache = null;
        } else {
            categoryFilterCache = new CacheEntry<>(categories);
        }
    }

    public static List<DsApiCategory> getVisibleCategories() {
        return visibleCategories != null ? visibleCategories : null;
    }

    public static List<DsApiCategory> getCategories() {
        return categoriesCache != null ? categoriesCache.getValue() : null;
    }

    public static List<DsApiCategory> getCategoryFilter() {
        return categoryFilterCache != null ? categoryFilterCache.getValue() : null;
    }

    /**
     * Index into visibleCategoryIds, which matches visibleCategories position for position. An id
     * of 0, or no list, gives -1.
     */
    public static int indexOfCategory(final long categoryId) {
        if (visibleCategories != null && categoryId != 0) {
            for (int i = 0; i < visibleCategoryIds.size(); i++) {
                if (categoryId == visibleCategoryIds.get(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void setCategoryRefreshNeeded(final boolean categoryRefreshNeeded) {
        Caches.categoryRefreshNeeded = categoryRefreshNeeded;
    }

    public static boolean isCategoryRefreshNeeded() {
        return categoryRefreshNeeded;
    }

    public static int getSelectedCategoryIndex() {
        return indexOfCategory(selectedCategoryId);
    }

    // Returns true when the selection changed or was reset.
    public static boolean setSelectedCategoryId(final long categoryId) {
        // && binds tighter than ||, so zero always counts as a change, even when nothing was
        // selected. Example: with 7 selected, passing 7 returns false, while passing 9 or 0
        // returns true. The id is stored in every case.
        boolean changed = categoryId == 0
                || Caches.selectedCategoryId != categoryId
                && !Utilities.equalsNullSafe(Caches.selectedCategoryId, categoryId);
        Caches.selectedCategoryId = categoryId;
        return changed;
    }

    /**
     * With no visible list, the selection is reset to 0 and reported as unchanged. An out-of-range
     * index, including -1, resets it to 0 and is reported as a change.
     */
    public static boolean setSelectedCategoryIndex(final int index) {
        boolean changed;
        if (visibleCategories == null) {
            selectedCategoryId = 0;
            changed = false;
        } else if (index >= 0 && visibleCategoryIds.size() > index) {
            changed = setSelectedCategoryId(visibleCategoryIds.get(index));
        } else {
            selectedCategoryId = 0;
            changed = true;
        }
        return changed;
    }

    public static long getSelectedCategoryId() {
        return selectedCategoryId;
    }

    /**
     * Checks each visible category and then its children. Children are also in visibleCategories,
     * so a child id gives the same name either way. visibleCategories must already be built.
     */
    public static String getSelectedCategoryName() {
        for (DsApiCategory category : visibleCategories) {
            if (selectedCategoryId == category.id) {
                return category.name;
            }
            if (category.childCategories != null && category.childCategories.size() != 0) {
                for (DsApiCategory child : category.childCategories) {
                    if (selectedCategoryId == child.id) {
                        return child.name;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reports false until categories are built and one is selected. After that, stale means no
     * current post ids, or ids older than 300000 ms (five minutes).
     */
    public static boolean isCategoryPostsStale() {
        return visibleCategories != null
               && sortedCategories != null
               && selectedCategoryId != 0
               && (currentPostIdsCache == null
                   || isExpired(currentPostIdsCache.getCreatedDate(), 300000L));
    }

    public static void setSubscriptionsStale(final boolean subscriptionsStale) {
        Caches.subscriptionsStale = subscriptionsStale;
    }

    public static boolean isSubscriptionsStale() {
        return subscriptionsStale;
    }

    public static void setTagsStale(final boolean tagsStale) {
        Caches.tagsStale = tagsStale;
    }

    public static boolean isTagsStale() {
        return tagsStale;
    }

    public static int getVisibleCategoryCount() {
        return visibleCategoryIds == null ? 0 : visibleCategoryIds.size();
    }

    public static void setCategoryCacheInvalid(final boolean categoryCacheInvalid) {
        Caches.categoryCacheInvalid = categoryCacheInvalid;
    }

    /**
     * Any one of the invalid flag, a missing visible list or a missing id list makes categories
     * stale. clearCategories nulls visibleCategories, which alone is enough.
     */
    public static boolean isCategoriesStale() {
        return categoryCacheInvalid || visibleCategories == null || visibleCategoryIds == null;
    }

    public static boolean needsCategoriesRefresh() {
        return isCategoriesStale();
    }

    public static void clearCategories() {
        categoriesCache = null;
        visibleCategories = null;
    }

    public static long getDefaultCategoryId() {
        return defaultCategoryId;
    }

    /**
     * True only for ids recorded while setCategories walked a parent's children. For unknown ids
     * the containsKey guard returns false before any missing value could be unboxed.
     */
    public static boolean hasChildCategories(final long categoryId) {
        return categoriesWithChildren != null && categoriesWithChildren.size() != 0
               && categoriesWithChildren.containsKey(categoryId)
                ? categoriesWithChildren.get(categoryId)
                : false;
    }

    /**
     * Post tags and comments by post
     */
    public static void setPostTags(final List<DsApiPostTag> tags) {
        if (tags == null) {
            postTagsCache = null;
        } else {
            postTagsCache = new CacheEntry<>(tags);
        }
    }

    /**
     * An immutable empty list stands in when no tags are cached.
     */
    public static List<DsApiPostTag> getPostTags() {
        return postTagsCache == null ? Collections.<DsApiPostTag>emptyList() : postTagsCache.getValue();
    }

    /**
     * Ignores empty post ids and null lists. Each post's comments get their own entry and their
     * own TTL.
     */
    public static void putPostCommentsForPost(final String postId,
                                              final List<DsApiPostComment> comments) {
        if (!TextUtils.isEmpty(postId) && comments != null) {
            postCommentsByPostIdCache.put(postId, new CacheEntry<>(comments));
        }
    }

    /**
     * Entries older than one hour are removed on read, so they are not found on later calls
     * either.
     */
    public static List<DsApiPostComment> getPostCommentsForPost(final String postId) {
        CacheEntry<List<DsApiPostComment>> entry = postCommentsByPostIdCache.get(postId);
        List<DsApiPostComment> comments;
        if (entry == null) {
            comments = null;
        } else if (isExpired(entry.getCreatedDate(), DSCENTRAL_DEFAULT_TTL_MILLIS)) {
            postCommentsByPostIdCache.remove(postId);
            comments = null;
        } else {
            comments = entry.getValue();
        }
        return comments;
    }

    /**
     * Stream definitions and the posts of the selected stream
     */
    public static void setStreamDefinitions(final Map<String, DsApiPostStreamDefinition> definitions,
                                            final DsApiPrivateMobileCommunityInfo info) {
        if (definitions == null) {
            clearStreamDefinitions();
        } else {
            // Disabled definitions are collected first and removed afterwards, because removing
            // from a HashMap inside its keySet loop would throw ConcurrentModificationException.
            // The caller's map is changed in place and then cached.
            List<String> disabled = new ArrayList<>();
            for (String referenceName : definitions.keySet()) {
                if (!definitions.get(referenceName).mobileEnabled) {
                    disabled.add(referenceName);
                }
            }
            for (String referenceName : disabled) {
                definitions.remove(referenceName);
            }
            // If every definition was disabled, the result is handled like a null map: all stream
            // state, including the selection, is cleared.
            if (definitions.isEmpty()) {
                clearStreamDefinitions();
            } else {
                streamDefinitionsCache = new CacheEntry<>(definitions);
                sortedStreamDefinitions = new ArrayList<>(definitions.values());
                // Names are compared ignoring case first, and case breaks ties, giving a fixed
                // total order. Example: "Sports" sorts before "news", and "News" before "news",
                // since uppercase letters come first in String.compareTo.
                Collections.sort(sortedStreamDefinitions, new Comparator<DsApiPostStreamDefinition>() {
                    @Override
                    public int compare(DsApiPostStreamDefinition lhs, DsApiPostStreamDefinition rhs) {
                        String lhsName = lhs != null ? lhs.friendlyName : "";
                        String rhsName = rhs != null ? rhs.friendlyName : "";
                        int result = lhsName.compareToIgnoreCase(rhsName);
                        return result != 0 ? result : lhsName.compareTo(rhsName);
                    }
                });
                // Example: a selected stream that was just disabled is dropped. Then the
                // community's primary stream is used if it survived, and otherwise the first
                // stream by name.
                if (!TextUtils.isEmpty(selectedStreamReferenceName)
                    && !definitions.containsKey(selectedStreamReferenceName)) {
                    selectedStreamReferenceName = null;
                }
                if (selectedStreamReferenceName == null && info != null
                    && info.primaryArticleStreamReferenceName != null
                    && definitions.containsKey(info.primaryArticleStreamReferenceName)) {
                    selectedStreamReferenceName = info.primaryArticleStreamReferenceName;
                }
                if (selectedStreamReferenceName == null && !sortedStreamDefinitions.isEmpty()) {
                    selectedStreamReferenceName = sortedStreamDefinitions.get(0).referenceName;
                }
            }
        }
    }

    /**
     * Stale when absent or older than one hour (DSCENTRAL_STREAM_DEFINITIONS_TTL).
     */
    public static boolean isStreamDefinitionsStale() {
        return streamDefinitionsCache == null
               || isExpired(streamDefinitionsCache.getCreatedDate(), DSCENTRAL_STREAM_DEFINITIONS_TTL);
    }

    public static int getStreamDefinitionCount() {
        return sortedStreamDefinitions != null ? sortedStreamDefinitions.size() : 0;
    }

    public static List<DsApiPostStreamDefinition> getStreamDefinitions() {
        return sortedStreamDefinitions;
    }

    public static String getSelectedStreamReferenceName() {
        return selectedStreamReferenceName;
    }

    // Returns true when the selection changed.
    public static boolean setSelectedStreamReferenceName(final String referenceName) {
        // The reference test treats the same instance, or both null, as unchanged. Any other pair
        // is decided by Utilities.equalsNullSafe. The name is stored either way.
        boolean changed = Caches.selectedStreamReferenceName != referenceName
                && !Utilities.equalsNullSafe(Caches.selectedStreamReferenceName, referenceName);
        Caches.selectedStreamReferenceName = referenceName;
        return changed;
    }

    /**
     * Same pattern as setSelectedCategoryIndex. With no definitions the selection is cleared and
     * reported as unchanged; an out-of-range index clears it and is reported as a change.
     */
    public static boolean setSelectedStreamIndex(final int index) {
        boolean changed;
        if (sortedStreamDefinitions == null) {
            selectedStreamReferenceName = null;
            changed = false;
        } else if (index >= 0 && sortedStreamDefinitions.size() > index) {
            changed = setSelectedStreamReferenceName(sortedStreamDefinitions.get(index).referenceName);
        } else {
            selectedStreamReferenceName = null;
            changed = true;
        }
        return changed;
    }

    /**
     * Position in the sorted definitions for a reference name, or -1 for null or unknown names.
     * getSelectedStreamIndex uses it to turn the stored name back into a list position.
     */
    public static int indexOfStream(final String referenceName) {
        if (sortedStreamDefinitions != null && referenceName != null) {
            for (int i = 0; i < sortedStreamDefinitions.size(); i++) {
                if (referenceName.equals(sortedStreamDefinitions.get(i).referenceName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int getSelectedStreamIndex() {
        return indexOfStream(selectedStreamReferenceName);
    }

    /**
     * Builds a new list on every call by resolving the ids through postCache. Unlike
     * getPostStream, a missing post shows up here as a null element. With no current ids the
     * result is an immutable empty list.
     */
    public static List<DsApiPost> getCurrentPosts() {
        List<DsApiPost> posts;
        if (currentPostIdsCache == null) {
            posts = Collections.emptyList();
        } else {
            posts = new ArrayList<>();
            for (String postId : currentPostIdsCache.getValue()) {
                posts.add(getPost(postId));
            }
        }
        return posts;
    }

    /**
     * Replaces the id list with a new entry, which restarts its TTL, and resets the paging offset.
     * A null list clears the current posts.
     */
    public static void setCurrentPosts(final List<DsApiPost> posts) {
        if (posts == null) {
            clearFeaturedPosts();
        } else {
            List<String> postIds = new ArrayList<>();
            for (DsApiPost post : posts) {
                putPost(post);
                postIds.add(post.postId);
            }
            currentPostIdsCache = new CacheEntry<>(postIds);
            currentPostListOffset = 0;
        }
    }

    // Returns the number of posts appended.
    public static int appendCurrentPosts(final List<DsApiPost> posts) {
        // setCurrentPosts must have run first, since the id list is read without a null check.
        // Posts marked userHidden are neither listed nor cached, and the return counts only the
        // ones kept. Example: 5 posts with 2 hidden return 3.
        List<String> postIds = currentPostIdsCache.getValue();
        int count = 0;
        for (DsApiPost post : posts) {
            if (!post.userHidden) {
                postIds.add(post.postId);
                putPost(post);
                count++;
            }
        }
        return count;
    }

    public static boolean removeCurrentPost(final DsApiPost post) {
        // Removes only the first matching id, then drops the post from postCache too. If that post
        // was also in the recent stream, getPostStream then returns null.
        Iterator<String> iterator = currentPostIdsCache.getValue().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(post.postId)) {
                iterator.remove();
                removePost(post.postId);
                return true;
            }
        }
        return false;
    }

    /**
     * Reports false until stream definitions are loaded and a stream is selected. After that,
     * stale means no current post ids, or ids older than 300000 ms (five minutes).
     */
    public static boolean isCurrentPostsStale() {
        return streamDefinitionsCache != null
               && sortedStreamDefinitions != null
               && !TextUtils.isEmpty(selectedStreamReferenceName)
               && (currentPostIdsCache == null
                   || isExpired(currentPostIdsCache.getCreatedDate(), 300000L));
    }

    /**
     * Drops the selection together with the definitions. The next setStreamDefinitions then picks
     * again, from the primary stream or the first by name.
     */
    public static void clearStreamDefinitions() {
        streamDefinitionsCache = null;
        sortedStreamDefinitions = null;
        selectedStreamReferenceName = null;
    }

    /**
     * Clears currentPostIdsCache, the list shared by the stream and category staleness checks, and
     * resets its offset.
     */
    public static void clearFeaturedPosts() {
        currentPostIdsCache = null;
        currentPostListOffset = 0;
    }

    /**
     * Search
     */
    public static String getSearchQuery() {
        return searchQuery;
    }

    public static void setSearchQuery(final String searchQuery) {
        Caches.searchQuery = searchQuery;
    }

    public static List<DsApiPost> getSearchResults() {
        return searchResultsCache != null ? searchResultsCache.getValue()
                : Collections.<DsApiPost>emptyList();
    }

    /**
     * Results without a post are dropped, and each kept post also goes into postCache. A null or
     * empty result list still caches an empty list, so appendSearchResults can run after it.
     */
    public static void setSearchResults(final List<DsApiSearchResult> results) {
        List<DsApiPost> posts = new ArrayList<>();
        if (results != null) {
            for (DsApiSearchResult result : results) {
                if (result.post != null) {
                    posts.add(result.post);
                    putPost(result.post);
                }
            }
        }
        searchResultsCache = new CacheEntry<>(posts);
        searchResultsOffset = 0;
    }

    // Returns the number of posts appended.
    public static int appendSearchResults(final List<DsApiSearchResult> results) {
        // setSearchResults must have run first, since the cached list is used without a null
        // check. The returned count leaves out results that have no post.
        List<DsApiPost> posts = new ArrayList<>();
        int count = 0;
        if (results != null) {
            for (DsApiSearchResult result : results) {
                if (result.post != null) {
                    posts.add(result.post);
                    putPost(result.post);
                    count++;
                }
            }
        }
        searchResultsCache.getValue().addAll(posts);
        return count;
    }

    /**
     * trimCaches also calls this at every level, so search results do not survive a memory trim.
     */
    public static void clearSearch() {
        searchResultsCache = null;
        searchQuery = null;
        searchResultsOffset = 0;
    }

    /**
     * Miscellaneous, primarily small data and bitmaps
     */
    private static final Map<String, CacheEntry<Bitmap>> bitmapCache = new HashMap<>();
    /**
     * The store every id list in this class resolves through. Keys are post ids; a put with an
     * existing id replaces the entry and restarts its dates.
     */
    private static final Map<String, CacheEntry<DsApiPost>> postCache = new HashMap<>();
    private static final Map<String, CacheEntry<List<DsApiPostComment>>> postCommentsByPostIdCache
            = new HashMap<>();
    private static SimpleArrayMap<Long, Boolean> categoriesWithChildren = new SimpleArrayMap<>();
    /**
     * Keyed by getNotificationKey, the first id in a notification's id list.
     */
    private static Map<Long, CacheEntry<DsApiUserNotification>> notificationCache = new HashMap<>();

    /**
     * Set when Caches is first initialized, not when clearAll runs.
     */
    private static long cacheCreationTime = System.currentTimeMillis();

    /**
     * clearAll does not move cacheCreationTime, so the window counts from class initialization
     * only.
     */
    public static boolean isWithinStartupWindow() {
        // 5 seconds after the cache was created
        return (System.currentTimeMillis() - cacheCreationTime) < 5000;
    }

    /**
     * Goes through getValue, which refreshes the access date, so recently shown bitmaps are
     * evicted last.
     */
    public static Bitmap getBitmap(String url) {
        return hasBitmap(url) ? bitmapCache.get(url).getValue() : null;
    }

    public static boolean hasBitmap(String url) {
        return bitmapCache.containsKey(url);
    }

    /**
     * Null urls and bitmaps are ignored. Eviction runs before the insert whenever 50 or more
     * entries exist, even when the url is already cached. Example: at 50 entries, 20 percent (10)
     * are removed, and the new bitmap makes 41.
     */
    public static void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            if (bitmapCache.size() >= BITMAP_CACHE_MAX_ENTRIES) {
                evictOldest(bitmapCache, BITMAP_CACHE_EVICT_COUNT);
            }
            bitmapCache.put(url, new CacheEntry<>(bitmap));
        }
    }

    public static DsApiPost getPost(String postId) {
        return hasPost(postId) ? postCache.get(postId).getValue() : null;
    }

    private static DsApiPost removePost(String postId) {
        return postCache.remove(postId).getValue();
    }

    /**
     * Null and empty ids count as absent, so getPost returns null for them without touching the
     * map.
     */
    public static boolean hasPost(String postId) {

        return !TextUtils.isEmpty(postId) && postCache.containsKey(postId);
    }

    /**
     * Stops at the first missing id. An empty list counts as fully cached.
     */
    private static boolean allPostsCached(final List<String> postIds) {
        boolean allCached = true;
        for (String postId : postIds) {
            if (!Caches.hasPost(postId)) {
                allCached = false;
                break;
            }
        }
        return allCached;
    }

    /**
     * Keyed by post.postId. A null post is ignored.
     */
    public static void putPost(DsApiPost post) {
        if (post != null) {
            postCache.put(post.postId, new CacheEntry<>(post));
        }
    }

    public static void putPosts(final List<DsApiPost> posts) {
        if (posts != null) {
            for (DsApiPost post : posts) {
                putPost(post);
            }
        }
    }

    /**
     * Flags the post only once, then sends onPostCleared rather than onPostChanged. An uncached or
     * already viewed post produces no event.
     */
    public static void markPostViewed(final String postId) {
        DsApiPost post = getPost(postId);
        if (post != null && !post.isViewedByUser) {
            post.isViewedByUser = true;

            Caches.PostObservable observable = Caches.getPostObservable(post.postId);
            observable.notifyPostCleared();
        }
    }

    /**
     * Acts only on a cached post that has statistics; otherwise even the liked flag is left alone.
     * The count changes only when the state changes. Example: liked with 10 likes drops to 9 when
     * set to false, and stays at 10 when set to true again.
     */
    public static void setPostLiked(final String postId, final boolean isLikedByUser) {
        DsApiPost post = getPost(postId);
        if (post != null && post.statistics != null) {
            if (post.isLikedByUser && !isLikedByUser) {
                post.statistics.likeCount--;
            } else if (!post.isLikedByUser && isLikedByUser) {
                post.statistics.likeCount++;
            }
            post.isLikedByUser = isLikedByUser;

            Caches.PostObservable observable = Caches.getPostObservable(postId);
            observable.notifyPostChanged(post, 0);
        }
    }

    /**
     * Works on the object passed in, whether or not it is cached. Action 1 is sent only on the
     * first share.
     */
    public static void markPostShared(final DsApiPost post) {
        if (post != null && !post.isSharedByUser) {
            post.isSharedByUser = true;

            Caches.PostObservable observable = Caches.getPostObservable(post.postId);
            observable.notifyPostChanged(post, 1);
        }
    }

    /**
     * Drops the post observables too, so screens holding a PostObservable from before get nothing
     * from the new ones later created for the same ids.
     */
    public static void clearPosts() {
        postCache.clear();
        postObservables.clear();
        postTagsCache = null;
    }

    /**
     * Registries behind getDiscussionCommentsObservable and getDiscussionCursorObservable. Both
     * are emptied only by clearDiscussionCaches.
     */
    private static Map<DiscussionCommentsKey, DiscussionCommentsObservable>
            discussionCommentsObservables =
            new ArrayMap<>();
    private static Map<DiscussionCommentsKey, DiscussionCommentsCursorObservable>
            discussionCursorObservables = new ArrayMap<>();

    private static Map<String, PostObservable>
            postObservables = new ArrayMap<>();

    /**
     * Paging cursors per comment list. getOrCreateDiscussionCursors and putDiscussionCursors
     * create it on first use.
     */
    private static CacheEntry<Map<DiscussionCommentsKey, DsApiCursors>> discussionCursorsCache =
            null;

    /**
     * One shared observable for all notification events, unlike the per-key post and comment
     * observables. Callbacks run on the main thread in registration order, under the mObservers
     * lock.
     */
    private static class NotificationBroadcaster
            extends CachesObservable<NotificationObserver> {

        void notifyResponse(final DsApiResponse response, final int action) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (NotificationObserver observer : mObservers) {
                            observer.onResponse(response, action);
                        }
                    }
                }
            });
        }

        void notifyNotificationsLoaded(final List<DsApiUserNotification> notifications,
                                       final DsApiCursors cursors,
                                       final int action) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (NotificationObserver observer : mObservers) {
                            observer.onNotificationsLoaded(notifications, cursors, action);
                        }
                    }
                }
            });
        }

        void notifyNotificationChanged(final DsApiUserNotification notification,
                                       final int action,
                                       final Bundle extras) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (NotificationObserver observer : mObservers) {
                            observer.onNotificationChanged(notification, action, extras);
                        }
                    }
                }
            });
        }

        void notifySummaryChanged(final UserNotificationsSummary summary, final int action) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mObservers) {
                        for (NotificationObserver observer : mObservers) {
                            observer.onSummaryChanged(summary, action);
                        }
                    }
                }
            });
        }
    }

    /**
     * The single instance that every notification method in this class reports through.
     */
    static NotificationBroadcaster notificationBroadcaster = new NotificationBroadcaster();

    /**
     * android.database.Observable.registerObserver throws for a null observer or for one that is
     * already registered.
     */
    public static void registerNotificationObserver(NotificationObserver observer) {
        notificationBroadcaster.registerObserver(observer);
    }

    /**
     * Checks membership first, because Observable.unregisterObserver throws IllegalStateException
     * for an observer that is not registered. A second call for the same observer therefore does
     * nothing.
     */
    public static void unregisterNotificationObserver(NotificationObserver observer) {
        if (notificationBroadcaster.containsObserver(observer)) {
            notificationBroadcaster.unregisterObserver(observer);
        }
    }

    public static void notifyNotificationResponse(final DsApiResponse response, final int action) {
        notificationBroadcaster.notifyResponse(response, action);
    }

    /**
     * Returns null when the id is not cached. containsKey is checked first, so a missing id never
     * reaches getValue.
     */
    public static DsApiUserNotification getNotification(final Long notificationId) {
        return notificationCache.containsKey(notificationId) ? notificationCache.get(
                notificationId).getValue() : null;
    }

    /**
     * Non-displayable notifications are neither cached nor announced, and give false. A
     * displayable one replaces any entry with the same key and is announced with action 3.
     */
    public static boolean putNotification(DsApiUserNotification notification) {
        boolean added = false;
        if (isDisplayableNotification(notification)) {
            notificationCache.put(getNotificationKey(notification),
                                  new CacheEntry<>(notification));
            notificationBroadcaster.notifyNotificationChanged(notification, 3, null);
            added = true;
        }
        return added;
    }

    /**
     * response.result must be present. Each displayable notification is cached, and the
     * displayable ones are delivered with the response cursors even when none passed the filter.
     * Example: a page of 10 with 3 non-displayable caches and delivers 7.
     */
    public static void putNotifications(@NonNull final DsApiResponse<DsApiUserNotifications> response,
                                        final int action) {
        List<DsApiUserNotification> displayable = new ArrayList<>();
        for (DsApiUserNotification notification : response.result.notifications) {
            if (isDisplayableNotification(notification)) {
                notificationCache.put(getNotificationKey(notification),
                                      new CacheEntry<>(notification));
                displayable.add(notification);
            }
        }
        notificationBroadcaster.notifyNotificationsLoaded(displayable, response.result.cursors,
                                                          action);
    }

    /**
     * Acts only on a cached notification with no read date; the date comes from the device clock.
     * getNotificationsSummary must return a holder whose summary is set, because both are
     * dereferenced. The id is removed from the first priority bucket that holds it, and the
     * summary is announced with action 7.
     */
    public static void markNotificationRead(final DsApiUserNotification notification) {

        final Long notificationId = getNotificationKey(notification);
        final DsApiUserNotification cachedNotification = getNotification(notificationId);
        if (cachedNotification != null && cachedNotification.readConfirmationDate == null) {
            cachedNotification.readConfirmationDate = new Date();
            notificationBroadcaster.notifyNotificationChanged(cachedNotification, 0, null);

            final UserNotificationsSummary summary = getNotificationsSummary();
            for (DsApiUserNotificationsPrioritySummary prioritySummary : summary.summary
                    .notifications) {
                // notificationId is declared Long, so this resolves to List.remove(Object) and
                // removes the matching id. An index-based removal would happen only with a
                // primitive int.
                if (prioritySummary.ids.remove(notificationId)) {
                    notificationBroadcaster.notifySummaryChanged(summary, 7);
                    break;
                }
            }
        }
    }

    /**
     * Acts only on a cached notification with no grouped-read date, and announces it with action
     * 1. For a broadcast notification, its cached details and recipients are dropped as well.
     */
    public static void markNotificationGroupRead(final DsApiUserNotification notification) {

        final Long notificationId = getNotificationKey(notification);
        final DsApiUserNotification cachedNotification = getNotification(notificationId);
        if (cachedNotification != null && cachedNotification.groupedReadDate == null) {
            cachedNotification.groupedReadDate = new Date();
            notificationBroadcaster.notifyNotificationChanged(cachedNotification, 1, null);

            // Drop the cached broadcast data so it is loaded again.
            if (notification.getNotificationType() == DsApiEnums.NotificationEventType
                    .ArticleBroadcast &&
                notification.broadcast != null) {
                removeStaleBroadcastDetails(notification.broadcast.broadcastId);
                removeStaleBroadcastRecipients(notification.broadcast.broadcastId);
            }

            // False only for an urgent notification that requested read confirmation; such an id
            // stays in the summary. Example: urgent with confirmation requested gives false, while
            // urgent without it, or any other priority, gives true.
            boolean canGroup = !notification.readConfirmationRequested || notification
                    .getPriority() != DsApiEnums.UserNotificationPriorityEnum.Urgent;

            if (canGroup) {
                final UserNotificationsSummary summary = getNotificationsSummary();
                if (summary.hasNotifications()) {
                    for (DsApiUserNotificationsPrioritySummary prioritySummary : summary.summary
                            .notifications) {
                        // Unlike markNotificationRead, only the bucket with the notification's own
                        // priority is searched.
                        if (prioritySummary.getPriority() == notification.getPriority()
                            && prioritySummary.ids.remove(notificationId)) {
                            notificationBroadcaster.notifySummaryChanged(summary, 7);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same caching as putNotifications, but no event is sent when the page holds no displayable
     * notification.
     */
    public static void putNotificationPage(
            final DsApiResponse<DsApiUserNotifications> response,
            final int action) {
        List<DsApiUserNotification> displayable = new ArrayList<>();
        for (DsApiUserNotification notification : response.result.notifications) {
            if (isDisplayableNotification(notification)) {
                notificationCache.put(getNotificationKey(notification),
                                      new CacheEntry<>(notification));
                displayable.add(notification);
            }
        }
        if (displayable.size() > 0) {
            notificationBroadcaster.notifyNotificationsLoaded(displayable, response.result.cursors,
                                                              action);
        }
    }

    /**
     * The first id stands for the whole notification. An empty notificationIds list makes get(0)
     * throw IndexOutOfBoundsException.
     */
    public static Long getNotificationKey(DsApiUserNotification notification) {
        return notification.notificationIds.get(0);
    }

    /**
     * A null type is mapped to Unknown, because switching on a null enum throws
     * NullPointerException. Unknown then falls to default and gives false.
     */
    public static boolean isDisplayableNotification(DsApiUserNotification notification) {
        DsApiEnums.NotificationEventType type = notification.getNotificationType();
        if (type == null) {
            type = DsApiEnums.NotificationEventType.Unknown;
        }
        switch (type) {
            case UserMention:
            case ArticleCommentLike:
            case PostApproval:
            case ArticleCommentReply:
                return true;
            case ArticleBroadcast:
                // broadcast must be set for this type. Any one of a post, images, a standard
                // survey, a newsletter or a non-empty headline makes the notification displayable.
                if (notification.broadcast.post != null ||
                    notification.broadcast.images != null ||
                    (notification.broadcast.survey != null &&
                     notification.broadcast.survey.getType() == DsApiEnums.SurveyType.Standard) ||
                    notification.broadcast.newsletter != null ||
                    !TextUtils.isEmpty(notification.broadcast.headline)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns 0 until a summary holder exists.
     */
    public static int getNotificationCount() {
        return notificationsSummaryCache == null ? 0 : notificationsSummaryCache.getValue()
                .unreadCount;
    }

    /**
     * Negative counts are clamped. Example: -3 is stored as 0. A holder with a null summary is
     * created when none exists, and the count is announced with action 6.
     */
    public static void setNotificationCount(final int notificationCount) {
        int count = notificationCount;
        if (count < 0) {
            count = 0;
        }
        if (notificationsSummaryCache == null) {
            notificationsSummaryCache = new CacheEntry<>(new UserNotificationsSummary(null));
        }
        notificationsSummaryCache.getValue().unreadCount = count;
        notificationBroadcaster.notifySummaryChanged(notificationsSummaryCache.getValue(), 6);
    }

    /**
     * Does nothing unless DsApiUtilities.hasResult accepts the response. The count is read from
     * totals under the New state's enum name and goes through setNotificationCount, so a negative
     * value becomes 0.
     */
    public static void updateNotificationCount(DsApiResponse<DsApiUserNotificationsCount> response) {
        if (DsApiUtilities.hasResult(response)) {
            int count = response.result.totals.get(DsApiEnums.UserNotificationState.New.name());
            setNotificationCount(count);
        }
    }

    /**
     * Goes through setNotificationCount, so it also creates a summary holder when none exists and
     * sends a count event.
     */
    public static void clearNotificationCount() {
        setNotificationCount(0);
    }

    private static CacheEntry<List<Long>> notificationIdsCache;
    private static boolean notificationIdsStale;
    private static DsApiCursors notificationCursors;

    public interface NotificationObserver {
        public void onResponse(DsApiResponse response, int action);
        public void onNotificationChanged(DsApiUserNotification notification,
                                          int action,
                                          Bundle extras);
        public void onNotificationsLoaded(List<DsApiUserNotification> notifications,
                                          DsApiCursors cursors,
                                          int action);
        public void onSummaryChanged(UserNotificationsSummary summary, int action);
    }

    /**
     * Must run before getNotificationIds, indexOfNotification or isNotificationIdsStale, which
     * read the entry without a null check. The id list and fresh cursors are created together, and
     * only when the list is absent; existing cursors are left alone.
     */
    public static void ensureNotificationIds() {
        if (notificationIdsCache == null) {
            List<Long> list = new ArrayList<>();
            notificationIdsCache = new CacheEntry<>(list);
            notificationCursors = new DsApiCursors();
        }
    }

    public static DsApiCursors getNotificationCursors() {
        return Caches.notificationCursors;
    }

    public static void setNotificationCursors(DsApiCursors cursors) {
        Caches.notificationCursors = cursors;
    }

    public static List<Long> getNotificationIds() {
        return notificationIdsCache.getValue();
    }

    /**
     * Returns -1 when the notification's key is not in the list. List.indexOf compares Long values
     * with equals, not by identity.
     */
    public static int indexOfNotification(DsApiUserNotification notification) {
        return getNotificationIds().indexOf(getNotificationKey(notification));
    }

    /**
     * Stale when the list is empty, older than 10 minutes, or flagged.
     */
    public static boolean isNotificationIdsStale() {
        return getNotificationIds().size() < 1
               || isExpired(notificationIdsCache.getCreatedDate(), DSCENTRAL_CACHE_DEFAULT_TTL)
               || notificationIdsStale;
    }

    public static void setNotificationIdsStale(final boolean notificationIdsStale) {
        Caches.notificationIdsStale = notificationIdsStale;
    }

    /**
     * Replaces the list, which restarts its TTL. The cursors are not touched here.
     */
    public static void setNotificationIds(final List<DsApiUserNotification> notifications) {
        List<Long> newIds = new ArrayList<>();
        for (DsApiUserNotification notification : notifications) {
            newIds.add(getNotificationKey(notification));
        }
        notificationIdsCache = new CacheEntry<>(newIds);
    }

    /**
     * Ignored until the list exists. Keys are appended without any duplicate check.
     */
    public static void addNotificationIds(final List<DsApiUserNotification> notifications) {
        if (notificationIdsCache != null && notificationIdsCache.getValue() != null) {
            List<Long> ids = getNotificationIds();
            for (DsApiUserNotification notification : notifications) {
                ids.add(getNotificationKey(notification));
            }
        }
    }

    public static void setNotificationPreferences(
            final NotificationTaskFragment.NotificationPreferenceResult result) {
        notificationPreferencesCache = new CacheEntry<>(result);
    }

    public static NotificationTaskFragment.NotificationPreferenceResult getNotificationPreferences() {
        return notificationPreferencesCache != null ? notificationPreferencesCache.getValue() :
                null;
    }

    public static boolean isNotificationPreferencesStale() {
        return notificationPreferencesCache == null
               || isExpired(notificationPreferencesCache
                                    .getCreatedDate(), DSCENTRAL_CACHE_DEFAULT_TTL);
    }

    /**
     * Only a response with a result and a non-null notifications list replaces the summary. The
     * holder and its unreadCount are kept, so the count and the summary can arrive separately. The
     * holder's creation date is not renewed, so isNotificationsSummaryStale ages from when the
     * holder was first made.
     */
    public static void setNotificationsSummaryResponse(
            DsApiResponse<DsApiUserNotificationsSummary> response) {
        if (DsApiUtilities.hasResult(response) && response.result.notifications != null) {
            if (notificationsSummaryCache == null) {
                notificationsSummaryCache = new CacheEntry<>(new UserNotificationsSummary(null));
            }
            notificationsSummaryCache.getValue().summary = response.result;

            notificationBroadcaster.notifySummaryChanged(notificationsSummaryCache.getValue(), 7);
        }
    }

    /**
     * Copies only the inner summary of the given holder; its unreadCount is ignored.
     * summary.summary must not be null.
     */
    public static void setNotificationsSummary(final UserNotificationsSummary summary) {
        if (summary != null && summary.summary.notifications != null) {
            if (notificationsSummaryCache == null) {
                notificationsSummaryCache = new CacheEntry<>(new UserNotificationsSummary(null));
            }
            notificationsSummaryCache.getValue().summary = summary.summary;

            notificationBroadcaster.notifySummaryChanged(notificationsSummaryCache.getValue(), 7);
        }
    }

    /**
     * Dereferences the entry directly, so a holder must exist. clearNotifications ends by
     * recreating one through clearNotificationCount.
     */
    public static UserNotificationsSummary getNotificationsSummary() {
        return notificationsSummaryCache.getValue();
    }

    public static boolean isNotificationsSummaryStale() {
        return notificationsSummaryCache == null
               || notificationsSummaryCache.getValue().summary == null
               || isExpired(notificationsSummaryCache
                                    .getCreatedDate(), DSCENTRAL_CACHE_DEFAULT_TTL)
               || notificationsSummaryStale;
    }

    public static void setNotificationsSummaryStale(final boolean notificationsSummaryStale) {
        Caches.notificationsSummaryStale = notificationsSummaryStale;
    }

    /**
     * Sends an urgent notification broadcast for every urgent notification id in the summary.
     *
     * @param summary the UserNotificationsSummary
     */
    public static void notifyUrgentNotifications(DsApiUserNotificationsSummary summary) {
        // summary.notifications must not be null. Buckets with no ids or another priority are
        // skipped; all urgent ids are gathered first, then one broadcast goes out per id with the
        // application instance.
        if (summary != null) {
            List<Long> urgent = new ArrayList<>();
            for (DsApiUserNotificationsPrioritySummary prioritySummary :
                    summary.notifications) {
                if (prioritySummary.ids != null &&
                    prioritySummary.ids.size() >= 1 &&
                    prioritySummary.getPriority() ==
                    DsApiEnums.UserNotificationPriorityEnum.Urgent) {
                    urgent.addAll(prioritySummary.ids);
                }
            }
            for (Long id : urgent) {
                UrgentNotificationBroadcastReceiver.sendUrgentBroadcast(
                        VoiceStormApp.getInstance(), id);
            }
        }
    }

    /**
     * Sets notificationIdsStale to true, so the ids read as stale until
     * setNotificationIdsStale(false) runs. It ends in clearNotificationCount, which recreates a
     * holder with a null summary and a count of 0 and sends a count event.
     */
    public static void clearNotifications() {
        notificationIdsCache = null;
        notificationsSummaryCache = null;
        notificationCursors = null;
        notificationIdsStale = true;
        notificationPreferencesCache = null;
        clearNotificationCount();
    }

    public static boolean hasLeaderboards() {
        boolean hasLeaderboards = false;
        if (leaderboardsCache != null) {
            Map<Long, DsApiLeaderboard> leaderboards = leaderboardsCache.getValue();
            hasLeaderboards = leaderboards != null && !leaderboards.isEmpty();
        }
        return hasLeaderboards;
    }

    /**
     * The selection is reset directly rather than through setSelectedLeaderboardId, since
     * leaderboardUsersCache is cleared here anyway.
     */
    public static void clearLeaderboards() {
        leaderboardsCache = null;
        userLeaderboardMembersCache = null;
        userLeaderboardMembersStale = false;
        sortedLeaderboards = null;
        selectedLeaderboardId = 0;
        leaderboardUsersCache = null;
    }

    public static boolean isLeaderboardsStale() {
        return leaderboardsCache == null
               || leaderboardsStale
               || isExpired(leaderboardsCache
                                    .getCreatedDate(), DSCENTRAL_DEFAULT_TTL_MILLIS);
    }

    public static void setLeaderboardsStale(final boolean leaderboardsStale) {
        Caches.leaderboardsStale = leaderboardsStale;
    }

    public static int getLeaderboardCount() {
        return leaderboardsCache != null ? leaderboardsCache.getValue().size() : 0;
    }

    /**
     * Nulls the sorted list, so the next getSortedLeaderboards rebuilds it from the new map and
     * rechecks the selection.
     */
    public static void setLeaderboards(final Map<Long, DsApiLeaderboard> leaderboards) {
        if (leaderboards != null) {
            leaderboardsCache = new CacheEntry<>(leaderboards);
        } else {
            leaderboardsCache = null;
        }
        sortedLeaderboards = null;
    }

    public static boolean isUserLeaderboardMembersStale() {
        return userLeaderboardMembersCache == null
               || isExpired(
                userLeaderboardMembersCache
                        .getCreatedDate(),
                DSCENTRAL_CACHE_DEFAULT_TTL)
               || userLeaderboardMembersStale;
    }

    public static void setUserLeaderboardMembersStale(final boolean userLeaderboardMembersStale) {
        Caches.userLeaderboardMembersStale = userLeaderboardMembersStale;
    }

    public static Map<Long, DsApiUserLeaderboardMember> getUserLeaderboardMembers() {
        return userLeaderboardMembersCache != null ? userLeaderboardMembersCache.getValue() : null;
    }

    public static DsApiUserLeaderboardMember getUserLeaderboardMember(final long leaderboardId) {
        return userLeaderboardMembersCache == null ? null : userLeaderboardMembersCache.getValue
                ().get(leaderboardId);
    }

    /**
     * Keyed by leaderboardId; if two members share an id, the later one wins. A null list removes
     * the cache, which makes isUserLeaderboardMembersStale true.
     */
    public static void setUserLeaderboardMembers(final List<DsApiUserLeaderboardMember> members) {
        if (members != null) {
            Map<Long, DsApiUserLeaderboardMember> newMembers = new HashMap<>();
            for (DsApiUserLeaderboardMember member : members) {
                newMembers.put(member.leaderboardId, member);
            }
            userLeaderboardMembersCache = new CacheEntry<>(newMembers);
        } else {
            userLeaderboardMembersCache = null;
        }
    }

    /**
     * Sorts by title, then moves the user's memberships to the front while keeping title order in
     * both groups. Example: Alpha, Beta and Gamma, with a membership only in Gamma, become Gamma,
     * Alpha, Beta.
     */
    private static List<DsApiLeaderboard> sortLeaderboards(
            final Map<Long, DsApiLeaderboard> leaderboards) {
        List<DsApiLeaderboard> original = new ArrayList<>(leaderboards.values());

        Collections.sort(original, new Comparator<DsApiLeaderboard>() {
            @Override
            public int compare(DsApiLeaderboard lhs, DsApiLeaderboard rhs) {
                return lhs.title.compareTo(rhs.title);
            }
        });

        // The user's memberships come first
        Map<Long, DsApiUserLeaderboardMember> userMemberships = getUserLeaderboardMembers();
        if (userMemberships != null) {
            List<DsApiLeaderboard> reorderedLeaderboards = new ArrayList<>();
            // No increment in the header. A removal shifts the next leaderboard into index i, so i
            // advances only when nothing was removed.
            for (int i = 0; i < original.size(); ) {
                if (userMemberships.containsKey(original.get(i).leaderboardId)) {
                    reorderedLeaderboards.add(original.remove(i));
                } else {
                    i++;
                }
            }
            reorderedLeaderboards.addAll(original);
            original = reorderedLeaderboards;
        }
        return original;
    }

    /**
     * Built once from the current map and memberships, then reused. Membership order is fixed at
     * build time; only setLeaderboards and clearLeaderboards reset it.
     */
    public static List<DsApiLeaderboard> getSortedLeaderboards() {
        if (sortedLeaderboards == null && leaderboardsCache != null) {
            setSortedLeaderboards(sortLeaderboards(leaderboardsCache.getValue()));
        }
        return sortedLeaderboards;
    }

    /**
     * After a rebuild, a selection missing from the new list, including the no-selection 0, goes
     * through setSelectedLeaderboardId(0). That call does nothing when the id is already 0.
     */
    private static void setSortedLeaderboards(final List<DsApiLeaderboard> sorted) {
        sortedLeaderboards = sorted;
        if (sortedLeaderboards != null) {
            if (indexOfLeaderboard(getSelectedLeaderboardId()) == -1) {
                // The list may no longer include the selected leaderboard.
                setSelectedLeaderboardId(0);
            }
        }
    }

    public static long getSelectedLeaderboardId() {
        return selectedLeaderboardId;
    }

    /**
     * Clearing leaderboardUsersCache only on a real change keeps the user list when the same id is
     * chosen again.
     */
    public static void setSelectedLeaderboardId(final long selectedLeaderboardId) {
        if (Caches.selectedLeaderboardId != selectedLeaderboardId) {
            Caches.selectedLeaderboardId = selectedLeaderboardId;
            leaderboardUsersCache = null; // invalidate after selecting a new leaderboard
        }
    }

    /**
     * Zero and negative ids return -1 without reading the list. Positive ids need
     * sortedLeaderboards to be built.
     */
    public static int indexOfLeaderboard(final long leaderboardId) {
        if (leaderboardId > 0) {
            for (int i = 0; i < sortedLeaderboards.size(); i++) {
                if (leaderboardId == sortedLeaderboards.get(i).leaderboardId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Ids of zero or below give null without touching the cache. Positive ids need
     * leaderboardsCache to be set.
     */
    public static DsApiLeaderboard getLeaderboard(final long leaderboardId) {
        return leaderboardId <= 0 ? null : leaderboardsCache.getValue().get(leaderboardId);
    }

    public static boolean isLeaderboardUsersStale() {
        return leaderboardUsersCache == null
               || leaderboardUsersStale
               || isExpired(leaderboardUsersCache
                                    .getCreatedDate(), DSCENTRAL_CACHE_DEFAULT_TTL);
    }

    public static void setLeaderboardUsersStale(final boolean leaderboardUsersStale) {
        Caches.leaderboardUsersStale = leaderboardUsersStale;
    }

    public static List<DsApiLeaderboardUser> getLeaderboardUsers() {
        return leaderboardUsersCache != null ? leaderboardUsersCache.getValue() : null;
    }

    public static void setLeaderboardUsers(final List<DsApiLeaderboardUser> users) {
        if (users != null) {
            leaderboardUsersCache = new CacheEntry<>(users);
        } else {
            leaderboardUsersCache = null;
        }
    }

    public static void clearPostComments() {
        postCommentsStale = false;
        postCommentsCache = null;
    }

    public static void setPostCommentsStale(final boolean postCommentsStale) {
        Caches.postCommentsStale = postCommentsStale;
    }

    /**
     * Stale when flagged, absent, or older than 10 minutes.
     */
    public static boolean isPostCommentsStale() {
        return postCommentsStale
               || postCommentsCache == null
               || isExpired(postCommentsCache
                                    .getCreatedDate(), DSCENTRAL_CACHE_DEFAULT_TTL);
    }

    public static List<DsApiPostComment> getPostComments() {
        return postCommentsCache != null ? postCommentsCache.getValue() : null;
    }

    public static DsApiPostComment getPostComment(final long postCommentId) {
        DsApiPostComment postComment = null;
        List<DsApiPostComment> comments = getPostComments();
        if (comments != null) {
            for (DsApiPostComment comment : comments) {
                if (comment.id == postCommentId) {
                    postComment = comment;
                    break;
                }
            }
        }
        return postComment;
    }

    /**
     * Even a null list is wrapped. getPostComments then returns null, while isPostCommentsStale
     * turns true only after 10 minutes or through the flag.
     */
    public static void setPostComments(final List<DsApiPostComment> comments) {
        postCommentsCache = new CacheEntry<>(comments);
    }

    public static void clearScheduledShares() {
        scheduledSharesStale = false;
        scheduledSharesCache = null;
    }

    public static void setScheduledSharesStale(final boolean scheduledSharesStale) {
        Caches.scheduledSharesStale = scheduledSharesStale;
    }

    public static boolean isScheduledSharesStale() {
        return scheduledSharesStale
               || scheduledSharesCache == null
               || isExpired(scheduledSharesCache
                                    .getCreatedDate(), DSCENTRAL_CACHE_DEFAULT_TTL);
    }

    public static List<DsApiScheduledShare> getScheduledShares() {
        return scheduledSharesCache != null ? scheduledSharesCache.getValue() : null;
    }

    public static DsApiScheduledShare getScheduledShare(final long scheduledShareId) {
        DsApiScheduledShare scheduledShare = null;
        List<DsApiScheduledShare> shares = getScheduledShares();
        if (shares != null) {
            for (DsApiScheduledShare share : shares) {
                if (share.id == scheduledShareId) {
                    scheduledShare = share;
                    break;
                }
            }
        }
        return scheduledShare;
    }

    public static void setScheduledShares(final List<DsApiScheduledShare> scheduledShares) {
        scheduledSharesCache = new CacheEntry<>(scheduledShares);
    }

    public static void clearSpheres() {
        spheresCache = null;
    }

    public static boolean isSpheresStale() {
        return spheresCache == null || isExpired(spheresCache.getCreatedDate(), DSCENTRAL_DEFAULT_TTL_MILLIS);
    }

    /**
     * The map is created on first put. Later puts replace a sphere with the same id without
     * renewing the entry's creation date, so isSpheresStale ages from the first put.
     */
    public static void putSphere(final DsApiAuthGetSphere sphere) {
        if (spheresCache == null) {
            spheresCache = new CacheEntry<>(new HashMap<Long, DsApiAuthGetSphere>());
        }
        spheresCache.getValue().put(sphere.id, sphere);
    }

    /**
     * Collections.unmodifiableMap returns a read-only view, so later putSphere calls show through
     * it while callers cannot change it.
     */
    public static Map<Long, DsApiAuthGetSphere> getSpheres() {
        return spheresCache != null
                ? Collections.unmodifiableMap(spheresCache.getValue())
                : Collections.<Long, DsApiAuthGetSphere>emptyMap();
    }

    private static void ensureDivisions() {
        if (divisionsCache == null) {
            divisionsCache = new CacheEntry<>(new HashMap<Long, DsApiDivision>());
        }
    }

    /**
     * Adds to or replaces within the existing map; nothing is ever removed here.
     */
    public static void putDivisions(final List<DsApiDivision> divisions) {
        ensureDivisions();
        for (DsApiDivision division : divisions) {
            divisionsCache.getValue().put(division.divisionId, division);
        }
    }

    public static DsApiDivision getDivision(final long divisionId) {
        return divisionsCache != null ? divisionsCache.getValue().get(divisionId) : null;
    }

    /**
     * putDivisions must have run before, because the map is read directly. Unknown ids are
     * skipped, so the result can be shorter than the input.
     */
    public static List<DsApiDivision> getDivisions(final List<Long> divisionIds) {
        List<DsApiDivision> divisions = new ArrayList<>();
        for (Long divisionId : divisionIds) {
            if (divisionsCache.getValue().containsKey(divisionId)) {
                divisions.add(getDivision(divisionId));
            }
        }
        return divisions;
    }

    public static void clearDivisions() {
        divisionsCache = null;
    }

    /**
     * Rebuilds the cache when the field is null or its map was released by an ExpiringCache sweep.
     * The new instance registers itself for later sweeps.
     */
    private static void ensureTypeAheadCache() {
        if (typeAheadCache == null || typeAheadCache.entries == null) {
            typeAheadCache = new ExpiringCache<>();
        }
    }

    public static DsApiTypeAheadResult getTypeAheadResult(final String id) {
        ensureTypeAheadCache();
        return typeAheadCache.get(id);
    }

    /**
     * Each user id is turned into its decimal text for the lookup; for example, 42 looks up "42".
     * Unknown ids are skipped. A list that Utilities.isListEmpty reports empty gets an immutable
     * empty result without the cache being created.
     */
    public static List<DsApiTypeAheadResult> getTypeAheadResults(final List<Long> userIds) {
        List<DsApiTypeAheadResult> results;
        if (Utilities.isListEmpty(userIds)) {
            results = Collections.emptyList();
        } else {
            ensureTypeAheadCache();
            results = new ArrayList<>(userIds.size());
            for (Long userId : userIds) {
                DsApiTypeAheadResult result = typeAheadCache.get(String.valueOf(userId));
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    public static void putTypeAheadResult(final DsApiTypeAheadResult typeAheadResult) {
        ensureTypeAheadCache();
        typeAheadCache.put(typeAheadResult.id, typeAheadResult);
    }

    /**
     * removeEldestEntry runs after each put, and once the size passes 5 the first-inserted entry
     * is removed. The map keeps insertion order, so reading or re-putting an existing id does not
     * make it younger.
     */
    private static Map<Long, CacheEntry<DsApiBroadcastDetails>> broadcastDetailsCache = new LinkedHashMap<Long, CacheEntry<DsApiBroadcastDetails>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // Keep at most 5 entries
            return 5 < size();
        }
    };

    public static void putBroadcastDetails(final DsApiBroadcastDetails details) {
        broadcastDetailsCache.put(details.id, new CacheEntry<>(details));
    }

    /**
     * Returns null and drops the entry once it is older than an hour.
     */
    public static DsApiBroadcastDetails getBroadcastDetails(final long broadcastId) {
        DsApiBroadcastDetails details = null;
        if (broadcastDetailsCache != null) {
            CacheEntry<DsApiBroadcastDetails> cacheEntry = broadcastDetailsCache.get(broadcastId);
            if (cacheEntry != null) {
                if (isExpired(cacheEntry.getCreatedDate(), DSCENTRAL_DEFAULT_TTL_MILLIS)) {
                    broadcastDetailsCache.remove(broadcastId);
                } else {
                    details = cacheEntry.getValue();
                }
            }
        }
        return details;
    }

    public static void removeStaleBroadcastDetails(final long broadcastId) {
        if (broadcastDetailsCache != null) {
            CacheEntry broadcastDetails = broadcastDetailsCache.remove(broadcastId);
            if (broadcastDetails != null) {
                Log.d("Caches", "removeBroadcastDetails: removed stale BroadcastDetails");
            }
        }
    }

    /**
     * Stale means absent or expired. An expired entry is removed as a side effect.
     */
    public static boolean isBroadcastDetailsStale(final long broadcastId) {
        boolean isStale = true;
        if (broadcastDetailsCache != null) {
            CacheEntry<DsApiBroadcastDetails> entry = broadcastDetailsCache.get(broadcastId);
            if (entry != null) {
                if (isExpired(entry.getCreatedDate(), DSCENTRAL_DEFAULT_TTL_MILLIS)) {
                    broadcastDetailsCache.remove(broadcastId);
                } else {
                    isStale = false;
                }
            }
        }
        return isStale;
    }

    public static void clearBroadcastDetails() {
        broadcastDetailsCache.clear();
    }

    /**
     * The four filters are nullable Booleans. Objects.equals and Objects.hash treat null as its
     * own value, so null and false are different keys.
     */
    private static class BroadcastRecipientsKey {
        Boolean filterOne;
        Boolean filterTwo;
        Boolean filterThree;
        Boolean filterFour;

        BroadcastRecipientsKey(final Boolean filterOne,
                               final Boolean filterTwo,
                               final Boolean filterThree,
                               final Boolean filterFour) {
            this.filterOne = filterOne;
            this.filterTwo = filterTwo;
            this.filterThree = filterThree;
            this.filterFour = filterFour;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            BroadcastRecipientsKey that = (BroadcastRecipientsKey) o;
            return Objects.equals(filterOne, that.filterOne) &&
                   Objects.equals(filterTwo, that.filterTwo) &&
                   Objects.equals(filterThree, that.filterThree) &&
                   Objects.equals(filterFour, that.filterFour);
        }

        @Override
        public int hashCode() {
            return Objects.hash(filterOne, filterTwo, filterThree, filterFour);
        }

        @Override
        public String toString() {
            return "BRK{" + filterOne + ", " + filterTwo + ", " + filterThree + ", " +
                   filterFour + "}";
        }
    }

    // Two levels, since multiple filters per broadcast.
    private static Map<Long, Map<BroadcastRecipientsKey, CacheEntry<DsApiBroadcastRecipientList>>>
            broadcastRecipientsCache =
            new LinkedHashMap<Long, Map<BroadcastRecipientsKey,
                    CacheEntry<DsApiBroadcastRecipientList>>>() {
                // The limit applies to broadcasts only. Each broadcast's inner map keeps every
                // filter combination stored for it.
                @Override
                protected boolean removeEldestEntry(
                        Map.Entry<Long, Map<BroadcastRecipientsKey, CacheEntry<DsApiBroadcastRecipientList>>> eldest) {
                    // Keep at most 5 broadcasts
                    return 5 < size();
                }
            };

    /**
     * The first page for a filter combination is stored as is. Later calls extend the cached list
     * only when the page continues it; any other page, such as a repeat of the first, is dropped.
     * The entry's creation date is kept, so appended pages do not extend its TTL.
     */
    @SuppressWarnings("UnusedAssignment")
    public static void putBroadcastRecipients(
            final long broadcastId,
            Boolean filterOne,
            Boolean filterTwo,
            Boolean filterThree,
            Boolean filterFour,
            DsApiBroadcastRecipientList recipients) {
        Map<BroadcastRecipientsKey, CacheEntry<DsApiBroadcastRecipientList>> map;
        map = broadcastRecipientsCache.get(broadcastId);
        if (map == null) {
            map = new HashMap<>();
            broadcastRecipientsCache.put(broadcastId, map);
        }
        BroadcastRecipientsKey key = new
                BroadcastRecipientsKey(filterOne, filterTwo, filterThree, filterFour);
        CacheEntry<DsApiBroadcastRecipientList> entry = map.get(key);

        if (entry != null) {
            DsApiBroadcastRecipientList existing = entry.getValue();
            // Merge the next page into the cached list.
            long expectedOffset = 0 < recipients.next ? recipients.next : recipients.total;
            if (existing != null && existing.next == expectedOffset - recipients.recipients.size()) {
                existing.recipients.addAll(recipients.recipients);
                existing.next = recipients.next;
            }
        } else {
            map.put(key, new CacheEntry<>(recipients));
        }
    }

    private static void removeStaleBroadcastRecipients(final long broadcastId) {
        if (broadcastRecipientsCache != null) {
            Map broadcastRecipients = broadcastRecipientsCache.remove(broadcastId);
            if (broadcastRecipients != null) {
                Log.d("Caches", "removeBroadcastDetails: removed stale BroadcastRecipients");
            }
        }
    }

    /**
     * Returns null when the broadcast, the filter combination or a fresh entry is missing. An
     * expired entry is removed on read.
     */
    public static DsApiBroadcastRecipientList getBroadcastRecipients(final long broadcastId,
                                                                     Boolean filterOne,
                                                                     Boolean filterTwo,
                                                                     Boolean filterThree,
                                                                     Boolean filterFour) {
        DsApiBroadcastRecipientList details = null;
        if (broadcastRecipientsCache != null) {
            Map<BroadcastRecipientsKey, CacheEntry<DsApiBroadcastRecipientList>> map;
            map = broadcastRecipientsCache.get(broadcastId);
            if (map == null) {
                return null;
            }
            BroadcastRecipientsKey key = new BroadcastRecipientsKey(filterOne,
                                                                    filterTwo,
                                                                    filterThree,
                                                                    filterFour);
            CacheEntry<DsApiBroadcastRecipientList> entry = map.get(key);
            if (entry != null) {
                if (isExpired(entry.getCreatedDate(), DSCENTRAL_DEFAULT_TTL_MILLIS)) {
                    map.remove(key);
                } else {
                    details = entry.getValue();
                }
            }
        }
        return details;
    }

    /**
     * Unlike the getter, this leaves an expired entry in place.
     */
    public static boolean isBroadcastRecipientsStale(final long broadcastId,
                                                     Boolean filterOne,
                                                     Boolean filterTwo,
                                                     Boolean filterThree,
                                                     Boolean filterFour) {
        boolean isStale = true;
        if (broadcastRecipientsCache != null) {
            Map<BroadcastRecipientsKey, CacheEntry<DsApiBroadcastRecipientList>>
                    map = broadcastRecipientsCache.get(broadcastId);
            if (map != null) {
                BroadcastRecipientsKey key = new
                        BroadcastRecipientsKey(filterOne, filterTwo, filterThree, filterFour);
                CacheEntry<DsApiBroadcastRecipientList> entry = map.get(key);
                if (entry != null) {
                    isStale = isExpired(entry.getCreatedDate(), DSCENTRAL_DEFAULT_TTL_MILLIS);
                }
            }
        }
        return isStale;
    }

    public static void clearBroadcastRecipients() {
        broadcastRecipientsCache.clear();
    }

    /**
     * Same insertion-ordered eviction as broadcastDetailsCache, but only 2 surveys are kept.
     */
    private static Map<Long, CacheEntry<DsApiSurveyWithAnswers>> surveyCache = new LinkedHashMap<Long, CacheEntry<DsApiSurveyWithAnswers>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // Keep at most 2 entries
            return 2 < size();
        }
    };

    public static boolean isSurveyStale(final long broadcastId) {
        boolean isStale = true;
        if (surveyCache != null) {
            CacheEntry<DsApiSurveyWithAnswers> entry = surveyCache.get(broadcastId);
            if (entry != null) {
                if (isExpired(entry.getCreatedDate(), DSCENTRAL_DEFAULT_TTL_MILLIS)) {
                    surveyCache.remove(broadcastId);
                } else {
                    isStale = false;
                }
            }
        }
        return isStale;
    }

    /**
     * Keyed by the survey's id field. isSurveyStale and getSurvey look up by the id they are
     * given.
     */
    public static void putSurvey(DsApiSurveyWithAnswers details) {
        surveyCache.put(details.id, new CacheEntry<>(details));
    }

    public static DsApiSurveyWithAnswers getSurvey(final long broadcastId) {
        DsApiSurveyWithAnswers answers = null;
        if (surveyCache != null) {
            CacheEntry<DsApiSurveyWithAnswers> cacheEntry = surveyCache.get(broadcastId);
            if (cacheEntry != null) {
                if (isExpired(cacheEntry.getCreatedDate(), DSCENTRAL_DEFAULT_TTL_MILLIS)) {
                    surveyCache.remove(broadcastId);
                } else {
                    answers = cacheEntry.getValue();
                }
            }
        }
        return answers;
    }

    public static void clearSurveys() {
        surveyCache.clear();
    }

    private static void ensureNewsletters() {
        if (newslettersCache == null || newslettersCache.entries == null) {
            newslettersCache = new ExpiringCache<>();
        }
    }

    public static DsApiNewsletter getNewsletter(final String newsletterId) {
        ensureNewsletters();
        return newslettersCache.get(newsletterId);
    }

    public static void putNewsletter(final DsApiNewsletter newsletter) {
        ensureNewsletters();
        newslettersCache.put(newsletter.id, newsletter);
    }

    private static void ensureUserOverviews() {
        if (userOverviewsCache == null || userOverviewsCache.entries == null) {
            userOverviewsCache = new ExpiringCache<>();
        }
    }

    public static DsApiUserOverview getUserOverview(final Long userId) {
        ensureUserOverviews();
        return userOverviewsCache.get(userId);
    }

    /**
     * Returns the id the overview was stored under, so callers can keep just the id and look the
     * overview up later.
     */
    public static Long putUserOverview(final DsApiUserOverview userOverview) {
        ensureUserOverviews();
        userOverviewsCache.put(userOverview.userId, userOverview);
        return userOverview.userId;
    }

    /**
     * Null overviews are skipped. The returned ids follow the input order.
     */
    public static List<Long> putUserOverviews(final List<DsApiUserOverview> userOverviews) {
        ensureUserOverviews();
        List<Long> userIds = new ArrayList<>();
        for (DsApiUserOverview userOverview : userOverviews) {
            if (userOverview != null) {
                userOverviewsCache.put(userOverview.userId, userOverview);
                userIds.add(userOverview.userId);
            }
        }
        return userIds;
    }

    /**
     * TTLs in milliseconds for isExpired. Each CacheEntry-based cache picks one of these according
     * to its data type.
     */
    private final static int DSCENTRAL_CACHE_DEFAULT_TTL = 600000; // 10 MINUTES
    private final static int DSCENTRAL_DEFAULT_TTL_MILLIS = 3600000; // 1 HOUR
    private final static int DSCENTRAL_STREAM_DEFINITIONS_TTL = 3600000; // 1 HOUR

    /**
     * A null creation date counts as expired. The test is strictly greater: with a 600000 ms TTL,
     * an entry created at t is still fresh at t + 600000 ms and expired one millisecond later.
     */
    private static boolean isExpired(final Date createdDate, final long timeToLive) {
        return createdDate == null
                || (new Date().getTime() - createdDate.getTime()) > timeToLive;
    }

    /**
     * Higher levels evict a larger share of the bitmaps: 30 percent up to level 5, 70 up to 60,
     * and 90 above that. Example: 40 bitmaps at level 60 lose 28. Search results are cleared, and
     * idle ExpiringCaches are released, at every level.
     */
    public static void trimCaches(int level) {
        if (level <= 5) {
            evictOldest(bitmapCache, 30);
            clearSearch();
        } else if (level <= 60) {
            evictOldest(bitmapCache, 70);
            clearSearch();
        } else {
            evictOldest(bitmapCache, 90);
            clearSearch();
        }
        ExpiringCache.evictExpiredCaches();
    }

    // Removes the given percentage of entries, least recently accessed first.
    private static void evictOldest(Map<? extends Comparable, ? extends CacheEntry> cache,
                                    int percent) {
        SortedMap<Date, Object> sortedMap = new TreeMap<>();
        for (Map.Entry<? extends Comparable, ? extends CacheEntry> entry : cache.entrySet()) {
            sortedMap.put(entry.getValue().getLastAccessDate(), entry.getKey());
        }
        // The count is taken before any removal and rounds down. Because it is tested only after
        // each removal, at least one entry goes whenever the map is non-empty. Example: 50 entries
        // at 20 percent give 10, while 3 entries at 30 percent give 0, yet one is still removed.
        int evictCount = (cache.size() * percent) / 100;
        for (Map.Entry<Date, Object> evictEntry : sortedMap.entrySet()) {
            cache.remove(evictEntry.getValue());
            evictCount--;
            if (evictCount <= 0) {
                break;
            }
        }
    }

    /**
     * Adds a membership test to android.database.Observable. The search runs under the same
     * mObservers lock that the notify methods hold.
     */
    public abstract static class CachesObservable<T> extends Observable<T> {
        public boolean containsObserver(T observer) {
            boolean contains = false;
            synchronized (mObservers) {
                for (int i = 0; i < mObservers.size(); i++) {
                    if (observer == mObservers.get(i)) {
                        contains = true;
                        break;
                    }
                }

            }
            return contains;
        }
    }

    /**
     * A mutable holder shared by reference: the cache, notification observers and the
     * markNotification methods all read and change the same object. summary is null in a holder
     * created by a count update, and hasNotifications guards that case.
     */
    public static class UserNotificationsSummary {
        public int unreadCount;
        public DsApiUserNotificationsSummary summary;

        @SuppressWarnings("WeakerAccess")
        UserNotificationsSummary(DsApiUserNotificationsSummary summary) {
            this.summary = summary;
        }

        public boolean hasNotifications() {
            return summary != null &&
                   summary.notifications != null &&
                   summary.notifications.size() > 0;
        }
    }
}
