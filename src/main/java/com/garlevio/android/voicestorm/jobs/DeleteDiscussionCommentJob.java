/*
 * Deletes a discussion comment on the server at priority 5. On success it does not touch the cache
 * directly: it queues a GetIndividualDiscussionComment job with action EDIT, so the comment is
 * fetched again and replaced in Caches with the server's current version. On failure the response
 * is reported under the caller's cacheKey, against the deleted comment's id.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

public class DeleteDiscussionCommentJob extends DsApiNetworkJob<DsApiSuccess> {

    int cacheKey;
    DsApiDiscussionComment comment;

    public DeleteDiscussionCommentJob(Context context, int cacheKey, DsApiDiscussionComment comment) {
        super(context, new Params(5));
        this.cacheKey = cacheKey;
        this.comment = comment;
    }

    @Override
    public DsApiResponse<DsApiSuccess> executeRequest() {
        super.executeRequest();
        return DsApiMethods.deletePostDiscussionComment(comment.postId, comment.commentId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        // The follow-up job reuses this job's request context and cacheKey, so its own failure
        // report goes to the same cache key. It is added in the background on the app's job
        // manager.
        GetIndividualDiscussionComment comment = new GetIndividualDiscussionComment(getRequestContext(), cacheKey, this.comment.postId, this.comment.commentId, GetIndividualDiscussionComment.ActionOnSuccess.EDIT);
        VoiceStormApp.fromContext(getRequestContext()).getJobManager().addJobInBackground(comment);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Caches.notifyCommentResponse(cacheKey, comment.postId, comment.commentId, getResponse());
    }
}
