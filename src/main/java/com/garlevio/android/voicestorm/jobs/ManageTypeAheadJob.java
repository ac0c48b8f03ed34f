/*
 * Runs a type-ahead search for a query across tags, users and groups, at priority 5, and delivers
 * one merged response to an activity callback. executeRequest makes the three searches in that
 * order and folds their results into one list, and onSuccess posts the query and response to the
 * main thread. Failures wait two seconds before the base failure handling runs, and onCancel
 * records the reason so a cancelled job can skip it. Usage-compliance errors bypass that delay and
 * go to the callback the same way a success does.
 */
package com.garlevio.android.voicestorm.jobs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiTypeAhead;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;

import java.util.ArrayList;
import java.util.List;

public class ManageTypeAheadJob extends DsApiNetworkJob<DsApiTypeAhead> {
    /**
     * Added to every instance's Params tags, so queue operations that select jobs by tag can reach
     * these jobs.
     */
    public static transient String tag = ManageTypeAheadJob.class.getName();
    /**
     * Written by onCancel and read later on the main thread by the delayed failure runnable.
     */
    private int cancelReason;

    private List<Long> userIds;
    private Callback callback;
    private String query;

    public ManageTypeAheadJob(AppCompatActivity context, @NonNull String query, List<Long> userIds, Callback callback) {
        super(context, new Params(5).addTags(new String[]{tag}));
        this.userIds = userIds;
        this.callback = callback;
        this.query = query;
    }

    @Override
    public DsApiResponse<DsApiTypeAhead> executeRequest() {
        super.executeRequest();
        ArrayList<DsApiTypeAheadResult> results = new ArrayList<>();
        DsApiResponse<DsApiTypeAhead> response;
        DsApiResponse<DsApiTypeAhead> groupResponse;
        DsApiEnums.SearchRequestType requestType = DsApiEnums.SearchRequestType.Tag;
        // All three searches use the same user ids, query and fixed arguments; only requestType
        // differs.
        response = DsApiUtilities.logResponse(tag, tag, DsApiMethods.searchManageTypeAhead(userIds, query, requestType, 10, true, true, true, null, true, 33));
        if (DsApiUtilities.hasResult(response)) {
            results.addAll(response.result.results);
        } else if (ErrorUtils.isUsageComplianceRequired(response.error)) {
            return response;
        }
        requestType = DsApiEnums.SearchRequestType.User;
        DsApiResponse<DsApiTypeAhead> tagResponse = response;
        // This overwrites the tag response, so the returned status and error come from the user
        // search, unless it failed while another search matched. Group search errors are never
        // returned.
        response = DsApiUtilities.logResponse(tag, tag, DsApiMethods.searchManageTypeAhead(userIds, query, requestType, 10, true, true, true, null, true, 33));
        if (DsApiUtilities.hasResult(response)) {
            results.addAll(response.result.results);
        }
        requestType = DsApiEnums.SearchRequestType.Group;
        groupResponse = DsApiUtilities.logResponse(tag, tag, DsApiMethods.searchManageTypeAhead(userIds, query, requestType, 10, true, true, true, null, true, 33));
        if (DsApiUtilities.hasResult(groupResponse)) {
            results.addAll(groupResponse.result.results);
        }
        // The merged list replaces the user results only when at least one search returned
        // something. If the user search has no result, a search that has one carries the list.
        if (results.size() > 0) {
            if (!DsApiUtilities.hasResult(response)) {
                response = DsApiUtilities.hasResult(groupResponse) ? groupResponse : tagResponse;
            }
            response.result.results = results;
        }
        return response;
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        notifyCallback();
    }

    private void notifyCallback() {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // getResponse is read when the runnable runs on the main thread, not when it
                    // is posted.
                    callback.invokeActivity((Activity) getRequestContext(), new Object[]{query, getResponse()});
                }
            });
        }
    }

    @Override
    protected void onFailure() {
        // The null check covers a failure that left no response object, which then takes the
        // delayed path.
        if ((getResponse() != null && ErrorUtils.isUsageComplianceRequired(getResponse().error))) {
            notifyCallback();
        } else {
            // delayed failure handling, skipped when the job was cancelled with reason 3
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // cancelReason is read only after the 2000 ms delay, so a cancel recorded
                    // during that wait still suppresses super.onFailure.
                    if (cancelReason != 3)
                        ManageTypeAheadJob.super.onFailure();
                }
            }, 2000);
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        super.onCancel(cancelReason, throwable);
        // The reason is stored only after the base onCancel has run.
        this.cancelReason = cancelReason;
    }
}
