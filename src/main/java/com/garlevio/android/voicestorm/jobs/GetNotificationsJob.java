/*
 * Requests the user's notifications in the New, Read and Acknowledged states, within optional
 * since and until bounds, at priority 5. On success, a request with neither bound replaces the
 * cached notifications for cacheKey, while a bounded one is stored as an extra page. On failure
 * the response is passed to Caches and then logged.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiUserNotifications;

import java.util.Arrays;

public class GetNotificationsJob extends DsApiNetworkJob<DsApiUserNotifications> {

    private int cacheKey;
    private Long since;
    private Long until;
    private Integer limit;

    public GetNotificationsJob(Context context, int cacheKey, Long since, Long until, Integer limit) {
        super(context, new Params(5));
        this.cacheKey = cacheKey;
        this.since = since;
        this.until = until;
        this.limit = limit;
    }

    @Override
    public DsApiResponse<DsApiUserNotifications> executeRequest() {
        super.executeRequest();
        // limit defaults to 50 when null.
        return DsApiMethods.getUserNotifications(null, Arrays.asList(DsApiEnums.UserNotificationState.New, DsApiEnums.UserNotificationState.Read, DsApiEnums.UserNotificationState.Acknowledged), since, until, limit == null ? 50 : limit);
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        if (since == null && until == null) {
            Caches.putNotifications(response, cacheKey);
        } else {
            Caches.putNotificationPage(response, cacheKey);
        }
    }

    @Override
    protected void onFailure() {
        // super.onFailure is not called here. The failure is reported to Caches first and then
        // logged with the inherited logTag.
        Caches.notifyNotificationResponse(getResponse(), cacheKey);
        DsApiUtilities.logResponse(logTag, "GetNotificationsJob", getResponse());
    }
}
