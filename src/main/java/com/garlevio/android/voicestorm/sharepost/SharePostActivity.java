/*
 * Shows the share screen for one post, whose id comes from the intent extras. On first creation a
 * cached post gets a ShareViewFragment at once. Otherwise the post is loaded through the
 * PostTaskFragment, and the fragment is added later from onLoadPost. Both the up button and back
 * close the screen with a slide-down animation.
 */
package com.garlevio.android.voicestorm.sharepost;

import android.os.Bundle;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.TextViewFragment;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.sage.voices.R;

import java.util.List;

/**
 * Activity that holds the share post fragment.
 */
public class SharePostActivity extends HelperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup, toolbar changes included, runs only when exitToMainOnExpiredSession returns
        // false.
        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cross);
            getSupportActionBar().setHomeActionContentDescription(R.string.close_image_description);
            overridePendingTransition(R.anim.slide_up_enter, R.anim.still_exit);

            // After a restore the fragment manager re-adds the earlier fragments, so loading or
            // adding here again would duplicate them.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                String postId = extras.getString("com.garlevio.android.voicestorm.PostId");
                // A cache hit shows the fragment right away. A miss starts a load whose result
                // arrives in onLoadPost.
                if (Caches.getPost(postId) == null) {
                    PostTaskFragment postTaskFragment = PostTaskFragment.findOrCreate(getSupportFragmentManager());
                    // The callback is named by the string "onLoadPost", so this string and the
                    // method name below must stay the same.
                    Callback callback = createCallback("onLoadPost");
                    postTaskFragment.loadPost(postId, callback);
                } else {
                    ShareViewFragment fragment = new ShareViewFragment();
                    fragment.setArguments(extras);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, fragment, ShareViewFragment.FRAGMENT_TAG)
                            .commit();
                }
            }

            applyToolbarTint();
        }
    }

    /**
     * On success the loaded posts go into Caches before ShareViewFragment is built from the same
     * intent extras. This lets the fragment find the post by its id. commitAllowingStateLoss is
     * used because the response can arrive after the activity state has been saved.
     */
    @CallbackKeep
    private void onLoadPost(DsApiResponse<DsApiPosts> dsApiResponse, List<String> errors) {
        if (DsApiUtilities.hasResult(dsApiResponse)) {
            Caches.putPosts(dsApiResponse.result.posts);

            ShareViewFragment fragment = new ShareViewFragment();
            fragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, ShareViewFragment.FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        } else {
            boolean manageErrors = true;
            String message = getString(R.string.post_load_error_default);
            // handleErrors reports whether it already left the screen. Only when it has not does
            // the container show the default load-error text instead.
            boolean exited = handleErrors(manageErrors, message, null, dsApiResponse.error);
            if (!exited) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, TextViewFragment.newInstanceWithResId(R.string.post_load_error_default))
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Up launches the Home activity rather than just finishing. Any other item goes to the
        // superclass, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityHelper.launchActivity(getContext(), ActivityHelper.ActivityType.Home);
                overridePendingTransition(0, R.anim.slide_down_exit);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed so the slide-down exit replaces the default
        // transition.
        overridePendingTransition(0, R.anim.slide_down_exit);
    }
}
