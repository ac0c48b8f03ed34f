/*
 * Shows a post's media in one frame holding a still-image view, an optional web view and an
 * optional native ExoPlayer view. bind tries its branches in order (GIF in the web view, native
 * video, HTML web video, plain image). It shows the chosen child, hides the others, records a
 * bit-coded mediaType, and for videos with a poster it loads the video only when the poster is
 * clicked. reset and release hide every child and route child clicks back to this view. Clicks,
 * long clicks and player full-screen events from the children are funnelled through this view to
 * the listeners set on it. The static enterFullScreen reads mediaType to open the matching
 * full-screen activity.
 */
package com.garlevio.android.voicestorm.customviews;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.garlevio.android.voicestorm.BaseWebChromeClient;
import com.garlevio.android.voicestorm.PostMediaHelper;
import com.garlevio.android.voicestorm.R;
import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.android.voicestorm.utils.WebViewUtils;
import com.garlevio.android.voicestorm.viewpost.FullscreenVideoActivity;
import com.garlevio.android.voicestorm.viewpost.FullscreenWebViewActivity;
import com.garlevio.android.voicestorm.viewpost.MediaInfo;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPostMedia;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Implements the click, long-click and full-screen interfaces itself so its children and players
 * report here, and it relays each event to the listener stored in the matching field below.
 */
public class MediaView extends MaxHeightFrameLayout implements View.OnClickListener, View.OnLongClickListener,
        BaseWebChromeClient.FullScreenListener {
    private BaseWebChromeClient.FullScreenListener fullScreenListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    private ForegroundImageView foregroundImage;
    private ExoPlayerView videoView;
    private WebViewClient webViewClient;
    private BaseWebChromeClient webChromeClient;
    private WebView webView;
    private MediaInfo mediaInfo;
    /**
     * Holds the value chosen by bind: 0 none, 1 image, 3 native video (image bit plus native video
     * bit), 4 GIF in the web view, 5 web video (image bit plus web view bit).
     */
    private int mediaType;
    /**
     * Set from the android:clickable XML attribute or by setOnClickListener; while false and no
     * listener is set, onClick hands clicks to the parent view.
     */
    private boolean clickable;
    /**
     * When false, bind gives the native player only media that PostMediaHelper does not report as
     * blank role, and the rest falls through to the web video branch.
     */
    private boolean nativeVideoFirst;
    /**
     * Makes sure the poster-restoring playback-end listener is added to the player only once for
     * the life of this view; reset does not clear it.
     */
    private boolean posterEndListenerAdded;

    public MediaView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Shared by all constructors: reads the attributes, inflates the image layout, adds the
     * optional web and native video children, and then lets reset put everything into its hidden
     * default state.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        /* Load attributes */
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MediaView, defStyleAttr, 0);

        if (attrs != null) {
            // Boolean.valueOf returns false for an absent attribute, so clickable stays false
            // unless the XML sets it to true.
            clickable = Boolean.valueOf(attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "clickable"));
        }

        // Styleable entries are read by index, and each flag defaults to true when the attribute
        // is not set.
        boolean useWebVideo = a.getBoolean(0, true);
        boolean useNativeVideo = a.getBoolean(2, true);
        nativeVideoFirst = a.getBoolean(1, true);
        a.recycle();

        LayoutInflater.from(context).inflate(com.sage.voices.R.layout.view_media, this, true);
        foregroundImage = (ForegroundImageView) findViewById(com.sage.voices.R.id.view_media_image);

        /* Create internal components */
        if (useWebVideo || useNativeVideo) {
            // The web view is created when either video kind is enabled, because GIFs and web
            // video both need it. If the helper returns null, webView stays unset and bind skips
            // those branches.
            webView = WebViewUtils.addWebView(this);
            if (webView != null) {
                webView.setId(com.sage.voices.R.id.view_media_web_video);
                webChromeClient = new BaseWebChromeClient();
                webViewClient = new WebViewClient();
            }
        }

        if (useNativeVideo) {
            // The player is built with the same attributes and default style as this view.
            videoView = new ExoPlayerView(context, attrs, defStyleAttr);
            videoView.setId(com.sage.voices.R.id.view_media_native_video);

            /* Centered video frame that wraps its content */
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(params);
            params.gravity = Gravity.CENTER;

            addView(videoView);
        }

        // reset runs only after every child exists, so each child starts hidden with this view as
        // its click target.
        reset();

        if (isInEditMode()) {
            /* Placeholder background in the layout editor */
            setBackgroundResource(com.sage.voices.R.drawable.onboarding_static_image_content);
        }
    }


    /**
     * Returns whether the view ends up visible. If media is present but no branch matches,
     * mediaType stays 0 while the view is still shown and true is returned. bind never calls
     * reset, so poster click listeners and web view listeners from an earlier bind stay until
     * reset or release runs.
     */
    public boolean bind(MediaInfo mediaInfo) {
        /* Cache last attached media */
        this.mediaInfo = mediaInfo;
        /* Media type bits: 1 image, 2 native video, 4 web view */
        this.mediaType = 0;
        boolean visible = true;

        if (mediaInfo != null && mediaInfo.hasMedia()) {
            // The GIF check comes first, so an animated image goes to the web view even when post
            // media is also present.
            if (this.webView != null && mediaInfo.isImageMimeType("image/gif")) {
                /* GIFs are shown in the web view */
                this.mediaType = 4;
                // The image URL is HTML-escaped before it goes into the src attribute, and the
                // style removes body margins and scales the image to the full width.
                String gifHTML = "<style>body { margin: 0px; } img { height: auto; width: 100%; } </style>" +
                        " <center><img src=\"" + TextUtils.htmlEncode(mediaInfo.imageInfo.url) + "\"></img></center>";

                webView.loadDataWithBaseURL(null, gifHTML, "text/html", "utf-8", null);

                webView.setWebViewClient(webViewClient);
                webView.setVisibility(VISIBLE);

                /* Pass touches on the web view through as clicks on this view */
                webView.setOnTouchListener((v, event) -> {
                    /* Treat a touch up on the web view as a click */
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        onClick(MediaView.this);
                    }
                    // Returning true consumes every touch, so the web view itself never scrolls or
                    // reacts, and only the up event becomes a click.
                    return true;
                });

                /* Hide mutually exclusive media view */
                ViewUtils.hideViews(foregroundImage, videoView);
            } else if (this.videoView != null && mediaInfo.hasPostMedia() && PostMediaHelper.NativeVideoMediaHelper.isPlayableMedia(mediaInfo.postMedia)
                    && (nativeVideoFirst || !PostMediaHelper.NativeVideoMediaHelper.isBlankRole(mediaInfo.postMedia))) {
                // The native player needs to exist and the media has to be playable; with
                // nativeVideoFirst false, blank-role media is left for the web video branch.
                this.mediaType = 3;
                this.foregroundImage.setForegroundResource(com.sage.voices.R.drawable.video_play_overlay);
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                // applySize writes the display size into the player's layout params before the
                // player is shown.
                mediaInfo.applySize(layoutParams);
                Log.d("MediaView", "bind: layoutParams.height: " + layoutParams.height
                        + ", mediaInfo.videoMedia.height: " + mediaInfo.postMedia.height
                        + ", mediaInfo.finalWidth: " + mediaInfo.displayWidth
                        + ", mediaInfo.finalWidth: " + mediaInfo.displayWidth);

                videoView.setVisibility(VISIBLE);

                /* Hide mutually exclusive media views */
                ViewUtils.hideViews(foregroundImage, webView);

                /* With a poster image, the video is only loaded once the image is clicked */
                if (mediaInfo.hasImage()) {
                    Picasso.with(getContext()).load(mediaInfo.imageInfo.url).into(foregroundImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        // When the poster fails to load, the image view takes the player's size so
                        // the clickable area still covers the video frame.
                        @Override
                        public void onError() {
                            /* Match the image's size to the video view */
                            ViewGroup.LayoutParams layoutParams = foregroundImage.getLayoutParams();
                            layoutParams.width = videoView.getLayoutParams().width;
                            layoutParams.height= videoView.getLayoutParams().height;
                            foregroundImage.setLayoutParams(layoutParams);
                        }
                    });

                    foregroundImage.setVisibility(VISIBLE);
                    // INVISIBLE rather than GONE keeps the player's space in the layout under the
                    // poster.
                    videoView.setVisibility(INVISIBLE);

                    /* Handle image vs native video view switching */
                    foregroundImage.setOnClickListener(v -> {
                        // The listener is added only once and outlives this bind, so it rechecks
                        // the current mediaType and mediaInfo before bringing the poster back.
                        if (!posterEndListenerAdded) {
                            posterEndListenerAdded = true;
                            videoView.addEventListener(new VideoPlayerView.EmptyVideoPlayerEventListener() {
                                @Override
                                public void onPlaybackEnded() {
                                    /* Show the (static) image when native player ends */
                                    if (mediaType == 3 && MediaView.this.mediaInfo != null && MediaView.this.mediaInfo.hasImage()) {
                                        foregroundImage.setVisibility(VISIBLE);
                                    }
                                }
                            });
                        }

                        if (videoView.getLayoutParams().height < 1) {
                            /* Video view has no height yet */
                            ViewUtils.copySize(foregroundImage, videoView);
                        }

                        // Reads the current user's primary language, so a user has to be set on
                        // DsApiCurrentUser before the poster is clicked.
                        String preferredLanguage = DsApiCurrentUser.getInstance().getUser().primaryLanguage;
                        videoView.setPreferredLanguage(preferredLanguage);

                        videoView.load(Uri.parse(mediaInfo.postMedia.url), mediaInfo.postMedia.mimeType, mediaInfo.postMedia.cookies);
                        foregroundImage.setVisibility(INVISIBLE);
                        videoView.setVisibility(VISIBLE);
                        // performClick reaches onClick through the player's click listener set in
                        // reset. That starts playback for the native video id and then forwards
                        // the click.
                        videoView.performClick();
                    });
                } else {
                    // Without a poster the video is loaded at once but not started; playback
                    // begins on a later click on the player.
                    videoView.setPreferredLanguage(DsApiCurrentUser.getInstance().getUser().primaryLanguage);
                    videoView.load(Uri.parse(mediaInfo.postMedia.url), mediaInfo.postMedia.mimeType, mediaInfo.postMedia.cookies);
                }
            } else if (this.webView != null && mediaInfo.hasPostMedia()) {
                // Web video: with a poster, the HTML in mediaInfo.label is loaded only after the
                // poster is clicked; without one it is loaded at once. AutoPlayVideoWebViewClient
                // taps the page centre once loading finishes.
                this.mediaType = 5;
                this.foregroundImage.setForegroundResource(com.sage.voices.R.drawable.video_play_overlay);
                mediaInfo.applySize(webView.getLayoutParams());
                webView.setVisibility(VISIBLE);

                /* Hide mutually exclusive media views */
                ViewUtils.hideViews(foregroundImage, videoView);
                // A new auto-play client is created on every bind and replaces the shared
                // webViewClient used for GIFs.
                webView.setWebViewClient(new AutoPlayVideoWebViewClient());
                webView.setWebChromeClient(webChromeClient);

                WebSettings webSettings = webView.getSettings();
                // reset does not touch these settings, so JavaScript and DOM storage stay on for
                // any later GIF bind of the same web view.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);

                if (mediaInfo.hasImage()) {
                    /* Show a poster image; the web video is loaded when it is clicked */
                    Picasso.with(getContext()).load(mediaInfo.imageInfo.url).into(foregroundImage, new PicassoHelper.DefaultCallback(foregroundImage));
                    foregroundImage.setOnClickListener(v -> {
                        if (webView.getLayoutParams().height < 1) {
                            /* Web view has no height yet */
                            ViewUtils.copySize(foregroundImage, webView);
                        }

                        webView.loadDataWithBaseURL(null, mediaInfo.label, "text/html", "utf-8", null);
                        foregroundImage.setVisibility(GONE);
                        webView.setVisibility(VISIBLE);
                    });
                    // The web view stays hidden until the poster is clicked, although its size was
                    // already applied above.
                    webView.setVisibility(GONE);
                } else {
                    webView.loadDataWithBaseURL(null, mediaInfo.label, "text/html", "utf-8", null);
                }
            } else if (mediaInfo.hasImage()) {
                // A plain image: setImageUrl hides both video children and loads the URL into the
                // image view.
                mediaType = 1;
                setImageUrl(mediaInfo.imageInfo.url);
            }

            setVisibility(VISIBLE);
        } else {
            this.mediaType = 0;
            ViewUtils.hideViews(foregroundImage, webView, videoView);
            setVisibility(GONE);
            visible = false;
        }

        return visible;
    }

    /**
     * Hides every child and sends child clicks back to this view. The black background is applied
     * only when no background exists, so one set in XML is kept.
     */
    public void reset() {
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(getContext(), com.sage.voices.R.color.black));
        }

        if (foregroundImage != null) {
            foregroundImage.setImageBitmap(null);
            foregroundImage.setForeground(null);
            foregroundImage.setVisibility(GONE);
            // Puts this view back as the image click target, replacing any poster listener that
            // bind installed.
            foregroundImage.setOnClickListener(this);
            foregroundImage.setOnLongClickListener(this);
        }

        if (webView != null) {
            webView.setVisibility(GONE);
            webView.setOnTouchListener(null);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
        }

        if (videoView != null) {
            videoView.setVisibility(GONE);
            // Player clicks come back to onClick, which starts playback for the native video id.
            videoView.setOnClickListener(this);
        }
    }

    /**
     * Entire MediaView is clickable
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // super is not called, so the listener is reached only through onClick when a child is
        // clicked. Setting any listener also marks the view clickable, so clicks no longer go to
        // the parent.
        clickListener = l;
        clickable = true;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        // Only stored; onLongClick consults it when the image view is long-pressed.
        longClickListener = l;
    }

    public void setFullScreenListener(BaseWebChromeClient.FullScreenListener l) {
        // This view registers itself with the chrome client and the player, so their full-screen
        // events pass through shouldShowCustomView and onExitFullScreen, which forward them to l.
        fullScreenListener = l;

        if (webChromeClient != null) {
            webChromeClient.setFullScreenListener(this);
        }

        if (videoView != null) {
            videoView.setFullscreenListener(this);
        }
    }

    public void addPlayerEventListener(VideoPlayerView.VideoPlayerEventListener videoPlayerEventListener) {
        if (videoView != null) {
            videoView.addEventListener(videoPlayerEventListener);
        }
    }

    public void setImageInfo(DsApiImageInfo imageInfo) {
        // Goes through bind with a MediaInfo built from the image info and null.
        bind(new MediaInfo(imageInfo, null));
    }

    public void setImageUrl(String url) {
        // An empty or null URL hides the whole view. mediaType is not touched here, so after a
        // direct call it still holds the last bind's value.
        if (!TextUtils.isEmpty(url)) {
            setVisibility(VISIBLE);
            ViewUtils.hideViews(webView, videoView);
            Picasso.with(getContext()).load(url).into(foregroundImage, new PicassoHelper.DefaultCallback(foregroundImage));
        } else {
            setVisibility(GONE);
        }
    }

    public void setForegroundDrawable(Drawable drawable) {
        foregroundImage.setForeground(drawable);
    }

    public void bindPostMedia(DsApiPostMedia videoMedia) {
        // Loads the media and starts the native player at once. It needs the native video view and
        // a current user, both used without null checks. enterFullScreen uses it to resume inline
        // playback after the full-screen activity closes.
        String preferredLanguage = DsApiCurrentUser.getInstance().getUser().primaryLanguage;
        videoView.setPreferredLanguage(preferredLanguage);

        videoView.load(Uri.parse(videoMedia.url), videoMedia.mimeType, videoMedia.cookies);
        videoView.setVisibility(VISIBLE);
        videoView.startPlayback();
    }

    public boolean isVideoPlaying() {
        // Returns the player's isPlayable result, and needs the native video view to exist.
        return videoView.isPlayable();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public void onClick(View v) {
        // The native video id starts playback first. The single case has no break, so control
        // simply continues to the forwarding below.
        switch (v.getId()) {
            case com.sage.voices.R.id.view_media_native_video:
                /* Any click on the native player starts the video */
                videoView.startPlayback();
        }

        // The clicked child v is forwarded, not this view. If the view is clickable but has no
        // listener, the click is dropped.
        if (clickListener != null) {
            /* Pass to external listener */
            clickListener.onClick(v);
        } else if (!clickable && getParent() instanceof View) {
            /* Let the parent handle it */
            ((View) getParent()).performClick();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false when no listener is set, so the long press is not consumed.
        return longClickListener != null && longClickListener.onLongClick(v);
    }

    /**
     * Releases web content, hides the video and then resets like reset()
     */
    public void release() {
        // Blank content is loaded only when the web view has a URL, so a web view that never
        // loaded anything is left as it is.
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            WebViewUtils.loadBlankContent(webView);
        }

        if (videoView != null) {
            videoView.hide();
        }

        reset();
    }

    @Override
    public boolean shouldShowCustomView(View view) {
        // Answers false when no external listener is set.
        return fullScreenListener != null && fullScreenListener.shouldShowCustomView(view);
    }

    @Override
    public void onExitFullScreen(View view) {
        if (fullScreenListener != null) {
            fullScreenListener.onExitFullScreen(view);
        }
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Tests the mediaType bits: the 4 bit (GIF or web video) opens the web activity with the
     * stored HTML label; otherwise the 2 bit (native video) opens the video activity. Image-only
     * and empty media open nothing. The method always returns false and needs mediaInfo bound for
     * the media types it handles.
     */
    public static boolean enterFullScreen(final Activity activity, final MediaView mediaView, final View viewToEnterFullScreen, final String postId) {

        Log.d("MediaView", "onEnterFullScreen: activity: " + activity + ", mediaView: " + mediaView + ", viewToEnterFullScreen: " + viewToEnterFullScreen + ", postId: " + postId);

        if ((mediaView.getMediaType() & 4) != 0) {
            FullscreenWebViewActivity.start(activity, mediaView.getMediaInfo().label);
        } else if ((mediaView.getMediaType() & 2) != 0) {
            FullscreenVideoActivity.start(activity, postId, null, null, mediaView.getMediaInfo().postMedia);
            // A one-shot local receiver waits for the video activity's destroy broadcast. It then
            // unregisters itself, restarts the inline player and reattaches the surface.
            // viewToEnterFullScreen must be an ExoPlayerView for the cast to succeed.
            LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("MediaView", "onReceive: context: " + context + ", intent: " + intent + ", viewToEnterFullScreen: " + viewToEnterFullScreen);
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                    ExoPlayerView originalVideoView = (ExoPlayerView) viewToEnterFullScreen;
                    mediaView.bindPostMedia(mediaView.getMediaInfo().postMedia);
                    originalVideoView.attachVideoSurface();
                    originalVideoView.setFullscreenController(false);
                }
            }, new IntentFilter(FullscreenVideoActivity.DESTROY_ACTION));
        }
        return false;
    }

    /**
     * Used only for web video binds; it sends a tap to the loaded HTML without any user input.
     */
    public static class AutoPlayVideoWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Simulate an immediate tap down / up at center
            long downTime = SystemClock.uptimeMillis();
            // The up event is stamped 2 ms after the down event, so the pair reads as a short tap.
            long upTime = downTime + 2;
            // Integer division happens before the float conversion; for example, a width of 1081
            // gives x = 540.0.
            float x = view.getWidth() / 2;
            float y = view.getHeight() / 2;
            MotionEvent DOWN_EVENT = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
            DOWN_EVENT.setSource(InputDevice.SOURCE_CLASS_POINTER);
            MotionEvent UP_EVENT = MotionEvent.obtain(downTime, upTime, MotionEvent.ACTION_UP, x, y, 0);
            UP_EVENT.setSource(InputDevice.SOURCE_CLASS_POINTER);

            view.dispatchTouchEvent(DOWN_EVENT);
            view.dispatchTouchEvent(UP_EVENT);
        }
    }
}
