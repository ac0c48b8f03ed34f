/*
 * Loads one page of discussion comments for a post, or the replies under one comment, and merges
 * that page into the shared Caches. The pair of cursors given at construction decides both the
 * request and how onSuccess stores the page. Failures go to Caches.notifyCommentResponse under
 * cacheKey.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComments;

public class GetDiscussionCommentsJob extends DsApiNetworkJob<DsApiDiscussionComments> {

    private String postId;
    private int cacheKey;
    private Long cursor;
    private Long afterCursor;
    private Integer limit;
    private long commentId;

    public GetDiscussionCommentsJob(Context context, int cacheKey, String postId, long commentId, Long cursor, Long afterCursor, Integer limit) {
        super(context, new Params(5));
        this.cacheKey = cacheKey;
        this.postId = postId;
        this.cursor = cursor;
        this.afterCursor = afterCursor;
        this.limit = limit;
        this.commentId = commentId;
    }

    @Override
    public DsApiResponse<DsApiDiscussionComments> executeRequest() {
        super.executeRequest();
        // A commentId of 0 or below is sent as null, so the request is not narrowed to one
        // comment. A missing limit defaults to 10.
        return DsApiMethods.getPostDiscussionComments(postId, 0 < commentId ? commentId : null, cursor, afterCursor, limit == null ? 10 : limit);
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        // With no cursors the page replaces the cached list, with only cursor set it is appended,
        // and with only afterCursor set it is prepended. When both are set, none of the branches
        // matches and the page is not cached.
        if (cursor == null && afterCursor == null) {
            Caches.putDiscussionComments(postId, commentId, response.result, response.result.cursors);
        } else if (cursor != null && afterCursor == null) {
            Caches.appendDiscussionComments(postId, commentId, response.result.comments, response.result.cursors);
        } else if (cursor == null) {
            Caches.prependDiscussionComments(postId, commentId, response.result.comments, response.result.cursors);
        }
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Caches.notifyCommentResponse(cacheKey, postId, commentId, getResponse());
    }
}
