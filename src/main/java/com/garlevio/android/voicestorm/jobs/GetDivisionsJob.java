/*
 * Fetches the divisions list at priority 5 and stores it in the DsApiSettings singleton on
 * success. It hands the response to an activity callback whether or not the request succeeded.
 */
package com.garlevio.android.voicestorm.jobs;

import android.app.Activity;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiDivisions;

public class GetDivisionsJob extends DsApiNetworkJob<DsApiDivisions> {

    private final Callback callback;

    public GetDivisionsJob(Activity context, Callback callback) {
        super(context, new Params(5));
        this.callback = callback;
    }

    @Override
    public DsApiResponse<DsApiDivisions> executeRequest() {
        super.executeRequest();
        return DsApiUtilities.logResponse("GetDivisionsJob", "getDivisions", DsApiMethods.getDivisions());
    }

    @Override
    protected void notifyResult(final boolean succeeded) {
        super.notifyResult(succeeded);
        if (null != callback)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.invokeActivity((Activity)getRequestContext(), new Object[]{response});
                }
            });
        else
            Log.d("GetDivisionsJob", "onSuccess: null callback");
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        DsApiSettings.getInstance().setDivisions(response.result);
    }
}
