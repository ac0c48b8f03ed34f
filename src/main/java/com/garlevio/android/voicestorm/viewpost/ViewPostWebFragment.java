/*
 * Shows one post as a discussion header above a child WebFragment, which renders the post URL or
 * HTML that newInstance put in the arguments Bundle. When web content asks for full screen, the
 * fragment sets the full-screen and keep-screen-on window flags, hides the toolbar and header, and
 * moves the custom view into the activity's full-screen container. Leaving full screen undoes each
 * of those steps. Stopping the fragment schedules a 25-minute timer on the header view that clears
 * web storage and cookies and then finishes the activity. Starting again cancels that timer, and
 * destruction cancels it and clears storage at once.
 */
package com.garlevio.android.voicestorm.viewpost;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.garlevio.android.voicestorm.BaseWebChromeClient;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.WebFragment;
import com.garlevio.android.voicestorm.customviews.DiscussionHeaderView;
import com.garlevio.android.voicestorm.utils.WebViewUtils;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.sage.voices.R;

public class ViewPostWebFragment extends HelperFragment {
    /**
     * Assigned in onCreateView; onStart, onStop and onDestroy each check it for null first, since
     * they can run without a created view.
     */
    private DiscussionHeaderView discussionHeaderView;

    /**
     * Created on the first onStop and reused afterwards, because removeCallbacks in onStart and
     * onDestroy only cancels the exact instance that was posted.
     */
    private Runnable hideControlsRunnable;
    /**
     * Looked up from the activity on each start, so it is null if no view with that id exists. It
     * is passed to WebViewUtils when the timer fires and on destroy.
     */
    private WebView webView;

    /**
     * The three keys written here are the ones onCreateView reads back. The post id is later used
     * to fetch the post from Caches for the header.
     */
    public static ViewPostWebFragment newInstance(final String postId, final String postUrl, final String htmlContent) {
        final Bundle arguments = new Bundle();
        arguments.putString("com.garlevio.android.voicestorm.PostId", postId);
        arguments.putString("com.garlevio.android.voicestorm.PostUrl", postUrl);
        arguments.putString("com.garlevio.android.voicestorm.HtmlContent", htmlContent);
        final ViewPostWebFragment viewPostWebFragment = new ViewPostWebFragment();
        viewPostWebFragment.setArguments(arguments);
        return viewPostWebFragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final String postId = getArguments().getString("com.garlevio.android.voicestorm.PostId");
        final DsApiPost apiPost = Caches.getPost(postId);

        final View view = inflater.inflate(R.layout.fragment_view_post_full_web, container, false);

        // After a configuration change the child fragment manager restores the earlier fragment,
        // so an existing WebFragment is reused instead of being added twice. A new one is
        // committed only when nothing is in the container.
        final Fragment existingFragment = getChildFragmentManager().findFragmentById(R.id.fragment_post_view_web_container);
        final WebFragment webFragment = existingFragment instanceof WebFragment ? (WebFragment) existingFragment : WebFragment.newInstance(getArguments().getString("com.garlevio.android.voicestorm.PostUrl"), getArguments().getString("com.garlevio.android.voicestorm.HtmlContent"));
        if (existingFragment == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_post_view_web_container, webFragment).commit();
        }
        // The listener is set on every view creation, so a restored WebFragment also gets one
        // bound to this instance. It reads discussionHeaderView when it is called, and that field
        // is assigned below before the view is returned.
        webFragment.setFullScreenListener(new BaseWebChromeClient.FullScreenListener() {
            @Override
            public boolean shouldShowCustomView(final View view) {
                // The attributes are read, both flags are OR-ed in, and the result is written
                // back; changing the returned object has no effect until setAttributes is called.
                final WindowManager.LayoutParams attrs = getHelperActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getHelperActivity().getWindow().setAttributes(attrs);
                getHelperActivity().setToolbarVisibility(View.GONE);
                discussionHeaderView.setVisibility(View.GONE);

                // The custom view gets a black background and is sized to fill the full-screen
                // container in both directions.
                view.setBackgroundColor(Color.BLACK);
                getHelperActivity().getBinding().fullScreenContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return true;
            }

            @Override
            public void onExitFullScreen(final View view) {
                // Reverses shouldShowCustomView: first detach the view, then clear both flags with
                // AND-NOT so other window flags keep their values, then show the toolbar and
                // header again.
                getHelperActivity().getBinding().fullScreenContainer.removeView(view);
                final WindowManager.LayoutParams attrs = getHelperActivity().getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getHelperActivity().getWindow().setAttributes(attrs);

                getHelperActivity().setToolbarVisibility(View.VISIBLE);
                discussionHeaderView.setVisibility(View.VISIBLE);
            }
        });

        discussionHeaderView = view.findViewById(R.id.post_discussion_header_view);
        // The host activity must implement DiscussionHeaderView.DiscussionEvents, or this cast
        // throws ClassCastException.
        discussionHeaderView.setCallback((DiscussionHeaderView.DiscussionEvents) getActivity());
        discussionHeaderView.setFlushMode();
        discussionHeaderView.bindPost(apiPost);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        webView = getHelperActivity().findViewById(R.id.post_web_view);
        // Cancels any timeout posted by onStop, so returning to the screen within the delay keeps
        // the activity alive.
        if (discussionHeaderView != null) {
            discussionHeaderView.removeCallbacks(hideControlsRunnable);
        }
    }

    @Override
    public void onStop() {

        if (hideControlsRunnable == null) {
            hideControlsRunnable = new Runnable() {
                @Override
                public void run() {
                    // If no helper activity is available when the timer fires, nothing is cleared
                    // or finished.
                    if (getHelperActivity() != null) {
                        WebViewUtils.clearWebStorage(webView);
                        WebViewUtils.clearCookies();
                        getHelperActivity().finish();
                    }
                }
            };
        }

        if (discussionHeaderView != null) {
            // 25L * 1000L * 60L = 1,500,000 ms, which is 25 minutes. The long literals keep the
            // product in long arithmetic, and the header view's handler runs the runnable on the
            // UI thread.
            discussionHeaderView.postDelayed(hideControlsRunnable, 25L * 1000L * 60L);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so it cannot fire after destruction. Storage and cookies
        // are then cleared immediately rather than after the delay.
        if (discussionHeaderView != null) {
            discussionHeaderView.removeCallbacks(hideControlsRunnable);
        }

        WebViewUtils.clearWebStorage(webView);
        WebViewUtils.clearCookies();
        super.onDestroy();
    }
}
