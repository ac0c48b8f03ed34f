/*
 * Hides one post on the server through DsApiMethods.hidePost. It sets no Params itself and adds no
 * success or failure handling to the base class.
 */
package com.garlevio.android.voicestorm.jobs;

import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

public class HidePostJob extends DsApiNetworkJob<DsApiSuccess> {

    String postId;

    public HidePostJob(String postId) {
        this.postId = postId;
    }

    @Override
    public DsApiResponse<DsApiSuccess> executeRequest() {
        super.executeRequest();
        return DsApiMethods.hidePost(postId);
    }
}
