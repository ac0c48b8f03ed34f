/*
 * Posts a new discussion comment or reply to the server as a queued network job at priority 5,
 * then mirrors the outcome into the shared Caches. executeRequest builds the request from the held
 * comment. The base class then routes to onSuccess, which inserts the server's copy of the
 * comment, or to onFailure, which reports the response under the caller's cacheKey.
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

public class AddDiscussionCommentJob extends DsApiNetworkJob<DsApiDiscussionComment> {

    int cacheKey;
    DsApiDiscussionComment comment;

    public AddDiscussionCommentJob(Context context, int cacheKey, DsApiDiscussionComment comment) {
        super(context, new Params(5));
        this.cacheKey = cacheKey;
        this.comment = comment;
    }

    @Override
    public DsApiResponse<DsApiDiscussionComment> executeRequest() {
        super.executeRequest();
        // A parentCommentId of 0 or below is sent as null, so the comment goes up as top-level.
        // For example, 0 becomes null, while 42 posts a reply under comment 42.
        Long parentCommentId = null;
        if (0 < comment.parentCommentId)
            parentCommentId = comment.parentCommentId;
        return DsApiMethods.createPostDiscussionComment(comment.postId, comment.commentText, comment.commentTextWithEntities, parentCommentId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        // Inserts the comment returned by the server under the local parentCommentId, which stays
        // 0 for top-level comments.
        Caches.addDiscussionComment(comment.postId, comment.parentCommentId, response.result, false);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Caches.notifyCommentResponse(cacheKey, comment.postId, comment.parentCommentId, getResponse());
    }
}
