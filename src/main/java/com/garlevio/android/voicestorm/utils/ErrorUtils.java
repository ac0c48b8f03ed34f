/*
 * Turns API error objects into text shown to the user. For each error, getErrorMessage tries three
 * sources in a fixed order: a "CustomMessages" value in the error's JSON data, a string resource
 * named after the data's "Reason", then one named after the error code; the first non-empty text
 * wins. getErrorMessageWithDefault joins the texts of several errors one per line and falls back
 * to a default, a no-internet message or a built-in sentence, while resolveMessage deals with a
 * missing context or resource. Small predicates test for particular error codes.
 */
package com.garlevio.android.voicestorm.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import java.util.Locale;

public class ErrorUtils {

    private static final String TAG = ErrorUtils.class.getName();

    /**
     * Returns null when no source gives text, leaving the fallback to the caller.
     */
    private static String getErrorMessage(Context context, DsApiError error) {
        String msg = null;
        if (error != null) {
            msg = getCustomMessage(error);
            if (!isEmpty(msg)) {
                return msg;
            }
            msg = getMessageFromData(context, error);
            if (!isEmpty(msg)) {
                return msg;
            }
            msg = getMessageFromCode(context, error);
            if (!isEmpty(msg)) {
                return msg;
            }
        }
        return null;
    }

    public static String getErrorMessageOrResource(Context context, @StringRes int messageResourceId, DsApiError... errors) {
        // Without a context the call ends in resolveMessage with no context and no default, which
        // returns the built-in English sentence.
        if (context == null) {
            return getErrorMessageFromResource(null, 0);
        } else {
            // A resource ID of 0 means the caller supplied no default message.
            if (messageResourceId == 0) {
                return getErrorMessageWithDefault(context, null, errors);
            } else {
                return getErrorMessageWithDefault(context, context.getString(messageResourceId), errors);
            }
        }
    }

    public static String getErrorMessageWithDefault(Context context, String defaultMessage, DsApiError... errors) {
        String msg = defaultMessage;
        // With no errors, an offline device gets the no-internet text. Otherwise ID 0 is passed,
        // getString fails with NotFoundException, and resolveMessage returns the default message
        // or the generic error text.
        if (Utilities.allNull(errors)) {
            msg = resolveMessage(context, context == null || Utilities.isNetworkConnected(context) ? 0 : R.string.error_no_internet, defaultMessage);
        } else {
            StringBuilder message = new StringBuilder();
            // Errors that give no text are skipped, so messages "A" and "B" from two errors become
            // "A\nB" with no blank lines.
            for (DsApiError error : errors) {
                String s = getErrorMessage(context, error);
                if (!isEmpty(s)) {
                    if (message.length() > 0) {
                        message.append("\n");
                    }
                    message.append(s);
                }
            }
            // If no error produced text, the default message passed in stays the result, even when
            // it is null.
            if (message.length() > 0) {
                msg = message.toString();
            }
        }
        return msg;
    }

    public static String getErrorMessageFromResource(Context context, @StringRes int messageResourceId) {
        return resolveMessage(context, messageResourceId, null);
    }

    /**
     * With a context, a missing resource gives defaultMessage, or the generic error text when that
     * is empty. Without a context, it gives defaultMessage, or the built-in sentence when that is
     * null.
     */
    private static String resolveMessage(Context context, @StringRes int messageResourceId, String defaultMessage) {
        String msg;
        if (context != null) {
            try {
                msg = context.getString(messageResourceId);
            } catch (Resources.NotFoundException e) {
                if (isEmpty(defaultMessage)) {
                    msg = context.getString(R.string.error_default);
                } else {
                    msg = defaultMessage;
                }
            }
        } else {
            if (defaultMessage == null) {
                msg = "We're sorry. Something went wrong.";
            } else {
                msg = defaultMessage;
            }
        }
        return msg;
    }

    @StringRes
    private static int getErrorStringResource(Context context, String reason) {
        if (isEmpty(reason)) {
            return 0;
        }
        String resourceName = "em_" + reason.toLowerCase(Locale.US);
        return Utilities.getResourceId(context, resourceName, "string");
    }

    private static String getMessageFromData(Context context, DsApiError error) {
        String msg = null;
        if (error != null) {
            String reason = getReason(error.data);
            if (!isEmpty(reason)) {
                int resourceId = getErrorStringResource(context, reason);
                if (resourceId != 0) {
                    msg = getErrorMessageFromResource(context, resourceId);
                }
            }
        }
        return msg;
    }

    private static String getCustomMessage(DsApiError error) {
        return error != null ? getJsonString(error.data, "CustomMessages") : null;
    }

    private static String getMessageFromCode(Context context, DsApiError error) {
        String msg = null;
        if (error != null) {
            if (!isEmpty(error.code)) {
                // A failed login in SSO mixed mode gets its own text before the generic lookup by
                // code.
                if ("login_failed".equalsIgnoreCase(error.code)) {
                    DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo = DsApiSettings.getInstance().getPrivateMobileCommunityInfo();
                    if (privateMobileCommunityInfo != null && privateMobileCommunityInfo.enableSsoMixedMode) {
                        msg = context.getString(R.string.em_login_failed_sso_mixed_mode);
                    }
                }
                // Reached whenever the mixed-mode case did not set a message.
                if (msg == null) {
                    int resourceId = getErrorStringResource(context, error.code);
                    if (resourceId != 0) {
                        msg = getErrorMessageFromResource(context, resourceId);
                    }
                }
            }
        }
        return msg;
    }

    public static String getReason(JsonObject error) {
        return getJsonString(error, "Reason");
    }

    /**
     * Reads a key as a string when its value is a primitive or an array. Gson throws for arrays
     * that do not hold exactly one element, and the catch logs that and returns null. Objects and
     * JSON null are skipped.
     */
    public static String getJsonString(JsonObject data, String key) {
        String s = null;

        if (data != null && data.isJsonObject()) {
            try {
                if (data.has(key)) {
                    JsonElement json = data.get(key);
                    if (json != null && (json.isJsonPrimitive() || json.isJsonArray())) {
                        s = json.getAsString();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "caught Exception from JsonElement", e);
            }
        }
        return s;
    }

    private static boolean isEmpty(@Nullable String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The match is exact and case-sensitive, and the error object is changed in place.
     */
    public static void replaceErrorCode(@Nullable DsApiError error, @NonNull String oldCode, @NonNull String newCode) {
        if (error != null && oldCode.equals(error.code)) {
            error.code = newCode;
        }
    }

    public static boolean isUsageComplianceRequired(DsApiError error) {
        // A null error, or one without that exact code, gives false.
        return error != null && Utilities.equalsNullSafe(error.code, "usage_compliance_required");
    }

    public static boolean isUnauthorized(DsApiError error) {
        return error != null && Utilities.equalsNullSafe(error.code, "unauthorized");
    }

}
