/*
 * Likes or unlikes a post at priority 5 and keeps the shared Caches in step. Unlike the comment
 * jobs, it handles both outcomes in notifyResult. A success sets the post's cached liked state to
 * the requested value, and a failure passes the response to Caches.notifyPostResponse under
 * cacheKey.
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

public class LikePostJob extends DsApiNetworkJob<DsApiSuccess> {

    private int cacheKey;
    private String postId;
    private boolean liked;

    public LikePostJob(Context context, int cacheKey, String postId, boolean liked) {
        super(context, new Params(5));
        this.cacheKey = cacheKey;
        this.postId = postId;
        this.liked = liked;
    }

    @Override
    public DsApiResponse<DsApiSuccess> executeRequest() {
        super.executeRequest();
        // The liked flag picks likePost or unlikePost, and both send the same source and reason
        // enums.
        return liked ?
                DsApiMethods.likePost(postId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null) :
                DsApiMethods.unlikePost(postId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
    }

    @Override
    protected void notifyResult(boolean succeeded) {
        super.notifyResult(succeeded);
        if (succeeded) {
            Caches.setPostLiked(postId, liked);
        } else {
            Caches.notifyPostResponse(cacheKey, postId, getResponse());
        }
    }

}
