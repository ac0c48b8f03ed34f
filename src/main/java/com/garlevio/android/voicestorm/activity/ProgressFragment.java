/*
 * Base fragment with a loading layout: a spinner or a full-width skeleton image, a message line,
 * and a content container inside a swipe-to-refresh layout tinted with the app's primary color.
 * Subclasses fill the content with transitionState, setContentView or addSwipeChildView. They
 * switch between loading, message and content with updateState. The view fields are set only in
 * onCreateView, and updateState does nothing until they exist. Pulling to refresh calls onRefresh,
 * which is empty here for subclasses to override.
 */
package com.garlevio.android.voicestorm.activity;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.sage.voices.R;

public abstract class ProgressFragment extends HelperFragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;

    ProgressBar progressBar;

    TextView messageView;

    ViewGroup contentView;

    /**
     * Container directly under the swipe layout. Views added through addSwipeChildView accumulate
     * here, unlike contentView, which is cleared on each replacement.
     */
    ViewGroup swipeChildView;

    protected SwipeRefreshLayout swipeLayout;

    ImageView skeletonImageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_progress, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.fragment_progress_progress_bar);
        messageView = (TextView) rootView.findViewById(R.id.fragment_progress_message);
        contentView = (ViewGroup) rootView.findViewById(R.id.fragment_progress_content_view);
        swipeChildView = (ViewGroup) rootView.findViewById(R.id.fragment_progress_swipe_layout_child);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_progress_swipe_layout);
        swipeLayout.setColorSchemeColors(VoiceStormApp.getPrimaryColor());
        swipeLayout.setOnRefreshListener(this);
        skeletonImageView = (ImageView) rootView.findViewById(R.id.fragment_progress_skeleton_image_view);
        return rootView;
    }

    /**
     * Replaces whatever content is shown with a fresh inflation of the given layout; the container
     * is passed as parent so its layout params apply.
     */
    protected void transitionState(@LayoutRes int contentViewId) {
        contentView.removeAllViews();
        contentView.addView(LayoutInflater.from(getContext()).inflate(contentViewId, contentView, false));
    }

    protected void setContentView(View view) {
        contentView.removeAllViews();
        contentView.addView(view);
    }

    protected void addSwipeChildView(View view) {
        swipeChildView.addView(view);
    }

    public void setSkeletonImage(@DrawableRes int skeletonImageId) {
        skeletonImageView.setImageResource(skeletonImageId);
        // A positive id selects skeleton mode and hides the spinner; 0 hides the image and shows
        // the spinner.
        final boolean useSkeleton = skeletonImageId > 0;
        skeletonImageView.setVisibility(useSkeleton ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(useSkeleton ? View.GONE : View.VISIBLE);
        if (useSkeleton) {
            final Drawable skeletonImage = ContextCompat.getDrawable(getContext(), skeletonImageId);
            if (null != skeletonImage) {
                final int screenWidth = Utilities.getDisplayMetrics(getContext()).widthPixels;
                final int skeletonWidth = skeletonImage.getIntrinsicWidth();
                // Scales the image to fill the screen width. For example, a 540px-wide drawable on
                // a 1080px screen gets a scale of 2 on both axes, which keeps its aspect ratio.
                final float scale = (float) screenWidth / skeletonWidth;

                Matrix skeletonMatrix = new Matrix();
                skeletonMatrix.setScale(scale, scale);
                skeletonImageView.setImageMatrix(skeletonMatrix);
            }
        }
    }

    protected View findChildView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    protected View getRootView() {
        return rootView;
    }

    /**
     * When hideContent is true, the loader is shown and the content hidden. When it is false, the
     * loader is hidden, the refresh animation stops, and the content is shown only if msg is
     * empty. With msg set and hideContent false, only the message stays visible.
     */
    protected void updateState(String msg, boolean hideContent) {
        if (null != messageView && null != skeletonImageView && null != progressBar && null != contentView && null != swipeLayout) {
            boolean messageHidden = true;
            if (!TextUtils.isEmpty(msg)) {
                messageView.setText(msg);
                messageView.setVisibility(View.VISIBLE);
                messageHidden = false;
            } else {
                messageView.setText(null);
                messageView.setVisibility(View.GONE);
            }
            final int visibility = hideContent ? View.VISIBLE : View.GONE;
            // The skeleton stands in for the spinner whenever an image is set, so only one loader
            // is toggled.
            if (null != skeletonImageView.getDrawable()) {
                skeletonImageView.setVisibility(visibility);
            } else {
                progressBar.setVisibility(visibility);
            }
            // Content is shown only when loading is over and there is no message to display.
            messageHidden = !hideContent && messageHidden;
            contentView.setVisibility(messageHidden ? View.VISIBLE : View.GONE);
            if (!hideContent) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onRefresh() {

    }
}
