/*
 * Records one media view event on the server as a queued job: the constructor keeps the media id,
 * event type, activity reason and reference id, and executeRequest sends them through
 * DsApiMethods.recordMediaView with the source fixed to Android, logs the response and returns it.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

public class MediaEventJob extends DsApiNetworkJob<DsApiSuccess> {
    private final String mediaId;
    private final DsApiEnums.MediaViewEventTypeEnum eventType;
    private final DsApiEnums.UserActivityReasonEnum activityReason;
    private final String referenceId;

    public MediaEventJob(Context context, String mediaId,
                         DsApiEnums.MediaViewEventTypeEnum eventType,
                         DsApiEnums.UserActivityReasonEnum activityReason,
                         String referenceId) {
        // Params(5) gives the job priority 5 in the job queue; no group is set, so this job is not
        // run in series with other jobs by group.
        super(context, new Params(5));
        this.mediaId = mediaId;
        this.eventType = eventType;
        this.activityReason = activityReason;
        this.referenceId = referenceId;
    }

    @Override
    public DsApiResponse<DsApiSuccess> executeRequest() {
        // Whatever the base request step returns is discarded; this method returns its own
        // response.
        super.executeRequest();
        DsApiResponse<DsApiSuccess> response = DsApiMethods.recordMediaView(
                mediaId,
                eventType,
                null,
                DsApiEnums.UserActivitySourceEnum.Android,
                activityReason,
                referenceId);
        DsApiUtilities.logResponse("MediaEventJob", "postEventPostMediaView", response);
        return response;
    }
}
