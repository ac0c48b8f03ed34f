/*
 * Likes or unlikes a discussion comment on the server at priority 0, then records the new state in
 * the shared Caches or reports the failure under cacheKey. The liked flag picks the API call. The
 * cache update receives commentId, parentCommentId and liked together.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

public class LikeDiscussionCommentJob extends DsApiNetworkJob<DsApiSuccess> {

    private String postId;
    private int cacheKey;
    private long commentId;
    private long parentCommentId;
    private boolean liked;

    public LikeDiscussionCommentJob(Context context, int cacheKey, String postId, long parentCommentId, boolean liked) {
        // The short form sets commentId to 0, so only parentCommentId and liked shape the request.
        this(context, cacheKey, postId, 0, parentCommentId, liked);
    }

    public LikeDiscussionCommentJob(Context context, int cacheKey, String postId, long commentId, long parentCommentId, boolean liked) {
        super(context, new Params(0));
        this.postId = postId;
        this.cacheKey = cacheKey;
        this.commentId = commentId;
        this.parentCommentId = parentCommentId;
        this.liked = liked;
    }

    @Override
    public DsApiResponse<DsApiSuccess> executeRequest() {
        super.executeRequest();
        // Both API calls receive parentCommentId as the comment id. commentId is used only for the
        // cache update and the failure notification; for example, commentId 0 with parentCommentId
        // 8 likes comment 8 on the server.
        return liked ?
        DsApiMethods.likePostDiscussionComment(postId, parentCommentId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null) :
        DsApiMethods.unlikePostDiscussionComment(postId, parentCommentId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        Caches.setCommentLiked(postId, commentId, parentCommentId, liked);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Caches.notifyCommentResponse(cacheKey, postId, commentId, getResponse());
    }

}
