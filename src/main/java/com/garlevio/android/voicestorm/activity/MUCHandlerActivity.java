/*
 * Routes API errors that need special handling before any generic alert. A usage-compliance error
 * opens the compliance screen and later replays a retry callback; an unauthorized error drops the
 * stored access token and restarts at the main screen. The compliance round trip ends in
 * onActivityResult and deliverCallbackResult under request code 4735, so a subclass that overrides
 * onActivityResult must call super for the retry to run.
 */
package com.garlevio.android.voicestorm.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Logger;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;

public class MUCHandlerActivity extends AppCompatActivity {

    /**
     * Acts on the first error that is a compliance or unauthorized case and returns true so the
     * caller stops its own handling; any errors after it are not examined. Returns false when
     * nothing was intercepted, after optionally showing a dialog, which is skipped when the
     * composed message is empty.
     */
    public boolean handleErrors(boolean showAlert, String errorFormatStringResId,
            Callback callbackRetry, DsApiError... errors) {
        if (errors != null && 0 < errors.length) {
            for (DsApiError error : errors) {
                if (ErrorUtils.isUsageComplianceRequired(error)) {
                    // The error data and the parcelable retry callback travel in the extras so
                    // that the compliance screen can hand the callback back in its result.
                    Intent intent = ActivityHelper.createActivityIntent(this, ActivityHelper.ActivityType.MemberUsageCompliance,
                            BundleBuilder.fromPairs("com.garlevio.android.voicestorm.Data", error.data.toString())
                                    .putParcelable("com.garlevio.android.voicestorm.Callback", callbackRetry).build(),
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );
                    startActivityForResult(intent, 4735);
                    return true;
                }
                if (ErrorUtils.isUnauthorized(error)) {
                    DsApiCurrentUser currentUser = DsApiCurrentUser.getInstance();
                    currentUser.setAccessTokenExpiry(null);
                    currentUser.setAccessToken(null);
                    finish();
                    ActivityHelper.launchActivity(this, ActivityHelper.ActivityType.Main);
                    Logger.logCustomEvent("Unauthorized",
                            "Reason", ErrorUtils.getReason(error.data));
                    return true;
                }
            }
        }
        if (showAlert) {
            String msg = ErrorUtils.getErrorMessageWithDefault(this, errorFormatStringResId, errors);
            if (!TextUtils.isEmpty(msg)) {
                GenericDialogFragment.showMessageWithDefaults(this, msg, false);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4735:
                deliverCallbackResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    protected void deliverCallbackResult(int resultCode, Intent data) {
        // The retry runs only on RESULT_OK with the callback extra present; a cancel or a result
        // without the extra drops it.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("com.garlevio.android.voicestorm.Callback")) {
            Callback callback = data.getParcelableExtra("com.garlevio.android.voicestorm.Callback");
            callback.invokeActivity(this);
        }
    }

}
