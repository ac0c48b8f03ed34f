/*
 * Sends edited text, both plain and with entities, for an existing discussion comment at priority
 * 5, then updates the shared Caches from the result. On success the cached copy for the post is
 * replaced by the comment the server returns, not by the local input. On failure the response goes
 * to Caches.notifyCommentResponse under the caller's cacheKey and the comment's id.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;

public class EditDiscussionCommentJob extends DsApiNetworkJob<DsApiDiscussionComment> {

    int cacheKey;
    DsApiDiscussionComment comment;

    public EditDiscussionCommentJob(Context context, int cacheKey, DsApiDiscussionComment comment) {
        super(context, new Params(5));
        this.cacheKey = cacheKey;
        this.comment = comment;
    }

    @Override
    public DsApiResponse<DsApiDiscussionComment> executeRequest() {
        super.executeRequest();
        return DsApiMethods.updatePostDiscussionComment(comment.postId, comment.commentId, comment.commentText, comment.commentTextWithEntities, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        Caches.updateDiscussionComment(comment.postId, response.result);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Caches.notifyCommentResponse(cacheKey, comment.postId, comment.commentId, getResponse());
    }
}
