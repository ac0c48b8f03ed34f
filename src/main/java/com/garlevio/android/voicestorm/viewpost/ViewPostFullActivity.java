/*
 * Shows one post, found by the id in the intent extras: a cached post is shown at once, otherwise
 * a PostTaskFragment loads it and its callback caches and shows it. showPost picks a URL or the
 * HTML content for the web fragment, adds the native video when the post has one, and falls back
 * to an error text when there is nothing to show. The discussion header's clicks and the extras'
 * flags lead to the share screen, the discussion screens or a like job, all keyed by postId.
 * mediaView is set up in onCreate and released in onDestroy.
 */
package com.garlevio.android.voicestorm.viewpost;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BaseWebChromeClient;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DefaultVideoPlayerEventListener;
import com.garlevio.android.voicestorm.PostMediaHelper;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.TextViewFragment;
import com.garlevio.android.voicestorm.customviews.DiscussionHeaderView;
import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.android.voicestorm.discussions.ViewDiscussionsCommentFragment;
import com.garlevio.android.voicestorm.discussions.ViewDiscussionsLikeFragment;
import com.garlevio.android.voicestorm.jobs.LikePostJob;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.sage.voices.R;

import java.util.List;

/**
 * Shows one post in full: its web page or HTML content in a ViewPostWebFragment under the
 * discussion header, whose like, comment, share and metrics events are handled here. A native
 * video plays above it, and its playback events are recorded. The post is taken from the cache or
 * loaded first.
 */
public class ViewPostFullActivity extends HelperActivity implements DiscussionHeaderView.DiscussionEvents,
        DefaultVideoPlayerEventListener.Handler, BaseWebChromeClient.FullScreenListener {
    /**
     * The request code passed to each LikePostJob started here.
     */
    private static final int REQUEST_LIKE_POST = 6464;

    /**
     * Taken from the extras; every cache lookup, job and launched screen here uses it.
     */
    private String postId;
    private MediaView mediaView;

    @Override
    protected int getTitleRes() {
        // There is no title resource: the title comes from the extras or, failing that, from the
        // post.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the helper returns true, the rest of setup is skipped and postId and mediaView stay
        // null; onDestroy checks mediaView for that case.
        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Bundle extras = orEmptyBundle(getIntent().getExtras());
            postId = extras.getString("com.garlevio.android.voicestorm.PostId");
            getLayoutInflater().inflate(R.layout.activity_view_post_full, (ViewGroup) findViewById(R.id.container));
            mediaView = findViewById(R.id.post_media_container);
            String title = extras.getString("com.garlevio.android.voicestorm.Title");
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }

            // This runs only on first creation, so a recreated activity neither reloads the post
            // nor opens the share or discussion screen again.
            if (savedInstanceState == null) {
                DsApiPost post = Caches.getPost(postId);
                if (post == null) {
                    // The callback names the private method onLoadPost below by a string, so the
                    // two must stay in step.
                    PostTaskFragment.findOrCreate(getSupportFragmentManager()).loadPost(postId, createCallback("onLoadPost"));
                } else {
                    showPost(post);
                }
                // This runs whether the post was cached or is still loading.
                openRequestedScreen(extras);
            }
            applyToolbarTint();
        }
    }

    @CallbackKeep
    private void onLoadPost(DsApiResponse<DsApiPosts> response, List<String> postIds) {
        // The loaded posts are cached, and the post is then read back from the cache by postId.
        if (DsApiUtilities.hasResult(response) && !response.result.posts.isEmpty()) {
            Caches.putPosts(response.result.posts);
            showPost(Caches.getPost(postId));
        } else if (!handleErrors(true, getString(R.string.post_load_error_default), null, response.error)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_post_full_content, TextViewFragment.newInstanceWithResId(R.string.post_load_error_default))
                    .commitAllowingStateLoss();
        }
    }

    /**
     * A post shown in the app uses its own HTML content; any other post opens its page.
     */
    private void showPost(DsApiPost post) {
        // A DisplayInApp post gets a null URL, so the web fragment uses only its content; any
        // other mode passes permaLink.
        String url = post.getDisplayMode() == DsApiEnums.DisplayModeEnum.DisplayInApp ? null : post.permaLink;
        // With neither a URL nor content, only the error text is shown: no title, video or web
        // fragment.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(post.content)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_post_full_content, TextViewFragment.newInstanceWithResId(R.string.post_load_error_default))
                    .commitAllowingStateLoss();
            return;
        }
        // A title from the extras wins; the post's title is used only when the title is still
        // empty.
        if (TextUtils.isEmpty(getTitle())) {
            setTitle(post.title);
        }
        // The video goes into its own view above the content, and the web fragment below is added
        // either way.
        if (PostMediaHelper.NativeVideoMediaHelper.isNativeVideo(post)) {
            showVideo(post);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_post_full_content, ViewPostWebFragment.newInstance(post.postId, url, post.content))
                .commitAllowingStateLoss();
    }

    /**
     * The video shows its poster until tapped, or plays at once when the opener's player was
     * playing it.
     */
    private void showVideo(DsApiPost post) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.displayWidth = getScreenWidth();
        // When populateMediaInfo returns false, nothing is bound and no video is shown.
        if (PostMediaHelper.populateMediaInfo(post, mediaInfo.displayWidth, mediaInfo)) {
            mediaInfo.imageInfo = PostViewHelper.getImageForWidth(post, mediaInfo.displayWidth);
            mediaView.addPlayerEventListener(new DefaultVideoPlayerEventListener(this));
            mediaView.setFullScreenListener(this);
            mediaView.bind(mediaInfo);
            // The opener sets this extra when its player was playing the video.
            if (getIntent().getBooleanExtra("BUNDLE_NATIVE_VIDEO_PLAYING", false)) {
                mediaView.bindPostMedia(mediaInfo.postMedia);
            }
        }
    }

    @Override
    public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum eventType) {
        // The reason is read from the extras under the Reason key and reported with postId.
        DefaultVideoPlayerEventListener.reportMediaEvent(this, eventType, postId,
                HelperFragment.getEnumFromBundle(DsApiEnums.UserActivityReasonEnum.class, getIntent().getExtras(), "com.garlevio.android.voicestorm.Reason"), null);
    }

    @Override
    public boolean shouldShowCustomView(View view) {
        // The result of MediaView.enterFullScreen decides whether the web client's custom view is
        // shown.
        return MediaView.enterFullScreen(this, mediaView, view, postId);
    }

    @Override
    public void onExitFullScreen(View view) {
    }

    @Override
    protected void onDestroy() {
        // Null when setup was skipped in onCreate.
        if (mediaView != null) {
            mediaView.release();
        }
        super.onDestroy();
    }

    /**
     * Links to the post's share screen or to its discussion go on from here.
     */
    private void openRequestedScreen(Bundle extras) {
        // Only the first flag that is set is acted on, checked in the order share, like list,
        // comment list.
        if (extras.getBoolean("com.garlevio.android.voicestorm.PostShare")) {
            onShareClick();
        } else if (extras.getBoolean("com.garlevio.android.voicestorm.OpenDiscussionLike")) {
            openDiscussions(extras, ViewDiscussionsLikeFragment.class.getName(), false);
        } else if (extras.getBoolean("com.garlevio.android.voicestorm.OpenDiscussion")) {
            openDiscussions(extras, ViewDiscussionsCommentFragment.class.getName(), false);
        }
    }

    private void openDiscussions(Bundle extras, String discussionClass, boolean showKeyboard) {
        // The extras are copied into a new bundle, so the intent's own extras stay unchanged, and
        // postId replaces any post id already there.
        Bundle bundle = BundleBuilder.wrap(new Bundle(extras))
                .putString("BUNDLE_NAVIGATE_TO_FRAG", discussionClass)
                .putBoolean("BUNDLE_SHOW_KEYBOARD", showKeyboard)
                .putString("com.garlevio.android.voicestorm.PostId", postId)
                .build();
        ActivityHelper.launchActivityWithBundle(this, ActivityHelper.ActivityType.ViewDiscussions, bundle);
    }

    @Override
    public void onLikeClick() {
        // The job asks for the opposite of the cached like state; nothing happens while the post
        // is not in the cache.
        DsApiPost post = Caches.getPost(postId);
        if (post != null) {
            VoiceStormApp.fromActivity(this).getJobManager()
                    .addJobInBackground(new LikePostJob(this, REQUEST_LIKE_POST, postId, !post.isLikedByUser));
        }
    }

    @Override
    public void onCommentClick() {
        // From the header, the comment list opens with the keyboard shown and with none of the
        // intent's extras.
        openDiscussions(new Bundle(), ViewDiscussionsCommentFragment.class.getName(), true);
    }

    @Override
    public void onShareClick() {
        ActivityHelper.launchActivityWithBundle(this, ActivityHelper.ActivityType.SharePost,
                BundleBuilder.fromPairs("com.garlevio.android.voicestorm.PostId", postId).build());
    }

    @Override
    public void onMetricsClick() {
        // Works like a comment click, but with a null fragment name and no keyboard.
        openDiscussions(new Bundle(), null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish comes first, then the next screen is launched with this activity's extras.
            finish();
            // Up reopens the screen named in the extras, or Home.
            String firingScreenName = getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode");
            // A non-empty extra must be the exact name of an ActivityType constant, or valueOf
            // throws IllegalArgumentException.
            ActivityHelper.launchActivityWithBundle(this, TextUtils.isEmpty(firingScreenName)
                    ? ActivityHelper.ActivityType.Home
                    : ActivityHelper.ActivityType.valueOf(firingScreenName), getIntent().getExtras());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
