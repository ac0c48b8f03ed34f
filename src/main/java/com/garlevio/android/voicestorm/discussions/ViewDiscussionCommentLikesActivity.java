/*
 * Shows the like count and likes list for one discussion comment, identified by the post id,
 * parent comment id and comment id in the launching intent. If the comment is already cached it is
 * shown at once. Otherwise a progress fragment fills the container and a background job is queued.
 * The cache observer registered in onCreate then delivers comments to onCommentAdded, which
 * removes the progress fragment and shows the matching comment. Job failures come back through
 * onResponse, which either hands a retry callback to handleErrors or replaces the container with
 * an error message.
 */
package com.garlevio.android.voicestorm.discussions;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.ProgressBarFragment;
import com.garlevio.android.voicestorm.activity.TextViewFragment;
import com.garlevio.android.voicestorm.databinding.ActivityDiscussionCommentLikesBinding;
import com.garlevio.android.voicestorm.jobs.GetIndividualDiscussionComment;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.sage.voices.R;

import java.util.List;

public class ViewDiscussionCommentLikesActivity extends HelperActivity implements Caches.DiscussionCommentsObserver {

    /**
     * Keys read from the launching intent; parentCommentId defaults to 0 and currentCommentId to
     * -1 when the extras are absent, and the same pair keys the observer in onCreate and
     * onDestroy.
     */
    String postId;
    long parentCommentId;
    long currentCommentId;

    ViewDiscussionsLikeFragment likesFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is cleared before super.onCreate, so super.onCreate restores nothing
        // from it when the helper wants a return to main.
        if (getActivityHelper().returnToMainIfCached()) {
            if (savedInstanceState != null) {
                savedInstanceState.clear();
            }
        }
        super.onCreate(savedInstanceState);
        // On an expired session this returns before the intent is read or the observer is
        // registered.
        if (getActivityHelper().exitToMainOnExpiredSession()) {
            return;
        }

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        postId = getIntent().getStringExtra("com.garlevio.android.voicestorm.PostId");
        parentCommentId = getIntent().getLongExtra("com.garlevio.android.voicestorm.ParentCommentId", 0);
        currentCommentId = getIntent().getLongExtra("com.garlevio.android.voicestorm.CurrentCommentId", -1);

        // The lookup needs all three keys; a null result takes the fetch path, and showComment
        // then runs later from onCommentAdded instead.
        DsApiDiscussionComment comment = Caches.findDiscussionComment(postId, parentCommentId, currentCommentId);
        if (comment != null) {
            showComment(comment);

        } else {
            //need to load comment
            fetchDiscussionComment(postId, parentCommentId, currentCommentId);
        }

        // Registered on both branches, so a comment fetched by the job reaches onCommentAdded.
        Caches.getDiscussionCommentsObservable(postId, parentCommentId).registerObserver(this);
    }


    /**
     * Shows the like count and the likes list for the given comment.
     */
    private void showComment(@NonNull DsApiDiscussionComment comment) {
        // The layout is inflated with the activity root only as parent for layout params (attach
        // false), then added to contentFrame by hand.
        ActivityDiscussionCommentLikesBinding layoutBinding = ActivityDiscussionCommentLikesBinding.inflate(
                getLayoutInflater(), (ViewGroup)getBinding().getRoot(), false);
        layoutBinding.setLikesCount(comment.numberOfLikes);
        getBinding().contentFrame.addView(layoutBinding.getRoot());

        // The intent extras become the fragment's arguments with the like button forced to GONE;
        // without extras only the count is shown and no list fragment is added.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.putInt(ViewDiscussionsLikeFragment.likeButtonVisibilityKey, View.GONE);
            likesFragment = ViewDiscussionsLikeFragment.newInstance(extras);
            getSupportFragmentManager().beginTransaction().add(layoutBinding.likeListContainer.getId(), likesFragment, ViewDiscussionsLikeFragment.TAG)
                    .commit();
        }

    }

    /**
     * onResponse rebuilds this method by its string name through createCallback with these three
     * arguments, so renaming it or changing its parameters breaks the retry.
     */
    @CallbackKeep
    private void fetchDiscussionComment(String postId, long parentCommentId, long currentCommentId) {
        // The progress fragment is put under FRAGMENT_TAG, the tag onCommentAdded uses to find and
        // remove it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ProgressBarFragment.newInstanceWithMessage(
                getString(R.string.progress_bar_loading), false), ProgressBarFragment.FRAGMENT_TAG).commit();
        // 3445 is the job id checked in onResponse.
        VoiceStormApp.fromActivity(this).getJobManager().addJobInBackground(new GetIndividualDiscussionComment(
                getContext(), 3445, postId, currentCommentId));
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_discussion_comment_likes;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up item finishes the activity; any other item falls through to the superclass.
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        }
        handled = handled || super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Caches.getDiscussionCommentsObservable(postId, parentCommentId).unregisterObserver(this);
    }

    @Override
    public void onCommentsInserted(String postId, Long parentCommentId, int count, List<DsApiDiscussionComment> items) {

    }

    @Override
    public void onCommentAdded(DsApiDiscussionComment item, int index) {
        // Only the comment whose id equals currentCommentId is handled; other comments under the
        // same parent are ignored.
        if (item.commentId == currentCommentId) {
            // Remove the progress bar and show the loaded comment.
            ProgressBarFragment progress = (ProgressBarFragment) getSupportFragmentManager().findFragmentByTag(ProgressBarFragment.FRAGMENT_TAG);
            if (progress != null) {
                getSupportFragmentManager().beginTransaction().remove(progress).commit();
            }

            showComment(item);
        }
    }

    @Override
    public void onCommentChanged(DsApiDiscussionComment item, int index, String fieldChanged) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onResponse(DsApiResponse response, int jobId) {
        // Only the job queued in fetchDiscussionComment is handled. When handleErrors returns
        // false, the container is replaced with the error text, with add_discussion_comment_error
        // as the fallback message.
        if (jobId == 3445) {
            if (!handleErrors(false, null, createCallback("fetchDiscussionComment").setArgs(postId, parentCommentId, currentCommentId), response.error)) {
                // Show the error message.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, TextViewFragment.newInstanceWithMessage(
                        ErrorUtils.getErrorMessageOrResource(getContext(), R.string.add_discussion_comment_error,
                                response.error))).commit();
            }
        }
    }
}
