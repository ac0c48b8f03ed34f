/*
 * Shows HTML passed in through start() inside a WebFragment that fills a full-screen window which
 * keeps the screen on. Before loading, the HTML's allowfullscreen attributes are stripped, and a
 * WebView client that autoplays video is set. An orientation helper listens only between onStart
 * and onStop, and a reported change only sets a flag.
 */
package com.garlevio.android.voicestorm.viewpost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.garlevio.android.voicestorm.BaseWebChromeClient;
import com.garlevio.android.voicestorm.OrientationEventHelper;
import com.garlevio.android.voicestorm.activity.WebFragment;
import com.garlevio.android.voicestorm.customviews.MediaView;
import com.sage.voices.R;

public class FullscreenWebViewActivity extends AppCompatActivity implements BaseWebChromeClient.FullScreenListener,
        OrientationEventHelper.OnOrientationChangedListener {
    private OrientationEventHelper orientationHelper;
    private boolean orientationChanged = false;

    public static void start(Activity activity, String html) {
        activity.startActivity(new Intent(activity, FullscreenWebViewActivity.class)
                .putExtra("com.garlevio.android.voicestorm.HtmlContent", html)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The flags go into the window attributes before super.onCreate and setContentView, so
        // they are already set when the content is first laid out.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_web_view);
        final String htmlContent = getIntent().getStringExtra("com.garlevio.android.voicestorm.HtmlContent");
        // Only these exact attribute spellings are removed; for example, an iframe tag ending
        // allowfullscreen="allowfullscreen"> keeps just its other attributes.
        final String cleaned = htmlContent
                .replace("allowfullscreen=\"allowfullscreen\"", "")
                .replace("webkitallowfullscreen=\"webkitallowfullscreen\"", "")
                ;
        // No URL is passed, only the cleaned HTML. The autoplay client is set before the fragment
        // is committed.
        final WebFragment webFragment = WebFragment.newInstance(null, cleaned);
        webFragment.setWebViewClient(new MediaView.AutoPlayVideoWebViewClient());
        getSupportFragmentManager().beginTransaction().replace(R.id.full_screen_web_view_root, webFragment).commit();
        webFragment.setFullScreenListener(this);
        // The activity serves as both the context and the listener for orientation changes.
        orientationHelper = new OrientationEventHelper(this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Orientation events are only received while the activity is started; onStop disables them
        // again.
        orientationHelper.enable();
    }

    @Override
    public void onStop() {
        super.onStop();
        orientationHelper.disable();
    }

    @Override
    public boolean shouldShowCustomView(View view) {
        return false;
    }

    @Override
    public void onExitFullScreen(View view) {
    }

    @Override
    public void onOrientationTypeChanged(int orientationType) {
        // Only records that a change happened; the layout is not altered here.
        orientationChanged = true;
    }
}
