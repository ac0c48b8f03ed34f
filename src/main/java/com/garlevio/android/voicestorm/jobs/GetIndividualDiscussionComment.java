/*
 * Fetches a single discussion comment together with its parent, at priority 0, and writes it into
 * the shared Caches. The ActionOnSuccess chosen at construction decides whether the result is
 * inserted as new or replaces an existing entry. ADD is the default, and
 * DeleteDiscussionCommentJob uses EDIT. Failures are reported under cacheKey with comment id 0.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionIndividualComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;

public class GetIndividualDiscussionComment extends DsApiNetworkJob<DsApiDiscussionIndividualComment> {

    private int cacheKey;
    private String postId;
    private Long commentId;
    private ActionOnSuccess action;

    public enum ActionOnSuccess {
        ADD, EDIT;
    }

    public GetIndividualDiscussionComment(Context context, int cacheKey, String postId, Long commentId) {
        this(context, cacheKey, postId, commentId, ActionOnSuccess.ADD);
    }

    public GetIndividualDiscussionComment(Context context, int cacheKey, String postId, Long commentId, ActionOnSuccess action) {
        super(context, new Params(0));
        this.cacheKey = cacheKey;
        this.postId = postId;
        this.commentId = commentId;
        this.action = action;
    }

    @Override
    public DsApiResponse<DsApiDiscussionIndividualComment> executeRequest() {
        super.executeRequest();
        return DsApiMethods.getPostDiscussionComment(postId, commentId, null, DsApiEnums.UserActivitySourceEnum.Android, null, null);
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        long parentCommentId;
        // A comment without a parentComment gets 0, the same no-parent value
        // AddDiscussionCommentJob passes for top-level comments. For example, a reply under
        // comment 17 gives 17, and a top-level comment gives 0.
        parentCommentId = response.result.parentComment != null ? response.result.parentComment.commentId : 0;
        // The switch has no default branch. Both enum values are handled, and a null action would
        // throw a NullPointerException when the switch runs.
        switch (action) {
            case ADD:
                Caches.addDiscussionComment(postId, parentCommentId, response.result.comment, false);
                break;
            case EDIT:
                Caches.updateDiscussionComment(postId, response.result.comment);
                break;
        }
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Caches.notifyCommentResponse(cacheKey, postId, 0, getResponse());
    }
}
