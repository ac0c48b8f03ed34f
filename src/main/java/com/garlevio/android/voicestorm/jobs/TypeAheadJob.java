/*
 * Runs a user search for a mention query as a queued job and hands the matches back to a callback.
 * executeRequest takes the token's text, drops one leading '@', and calls searchTypeAhead with the
 * user request type. onSuccess then passes the query token and the result list to the callback,
 * but only when a callback was given and the job's request context is an Activity; otherwise it
 * just logs.
 */
package com.garlevio.android.voicestorm.jobs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiTypeAhead;
import com.linkedin.android.spyglass.tokenization.QueryToken;

public class TypeAheadJob extends DsApiNetworkJob<DsApiTypeAhead> {
    private QueryToken queryToken;
    private Callback callback;

    public TypeAheadJob(final Context context, final String groupId, final QueryToken queryToken, final Callback callback) {
        // Jobs built with the same groupId share a queue group, so the job queue runs them one
        // after another rather than in parallel.
        super(context, new Params(5).groupBy(groupId));
        this.queryToken = queryToken;
        this.callback = callback;
    }

    @Override
    public DsApiResponse<DsApiTypeAhead> executeRequest() {
        super.executeRequest();

        String queryString = queryToken.getTokenString();
        // Example: "@ann" becomes "ann", and "@" becomes "". An empty string is left as is, so
        // charAt(0) is never called on it.
        if (!TextUtils.isEmpty(queryString) && queryString.charAt(0) == '@') {
            queryString = queryString.substring(1);
        }
        return DsApiUtilities.logResponse("TypeAheadJob", "postTypeAhead",
                DsApiMethods.searchTypeAhead(
                        queryString,
                        DsApiEnums.SearchRequestType.User,
                        null,
                        true,
                        true,
                        false,
                        null,
                        false,
                        33));
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        if (callback != null) {
            final Context context = getRequestContext();
            if (context instanceof Activity) {
                // The original query token goes back together with the results, so the callback
                // receives both the query and the matches it produced.
                callback.invokeActivity((Activity) context, queryToken, response.result.results);
            } else {
                Log.d("GetDivisionsJob", "onSuccess: context is not Activity" + context);
            }
        } else {
            Log.d("GetDivisionsJob", "onSuccess: null callback");
        }
    }
}
