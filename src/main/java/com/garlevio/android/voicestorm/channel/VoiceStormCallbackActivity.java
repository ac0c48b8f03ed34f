/*
 * Receives "voicestorm" deep links, handles the URI in onCreate and finishes straight away without
 * showing anything. handleUri accepts only the Channels and AddChannel authorities and passes the
 * URI to parseCallbackUri. parseCallbackUri reads the parameters after the
 * #VoiceStormSocialCallback marker and dispatches a single onAddChannel call carrying success, an
 * error message and a channel id.
 */
package com.garlevio.android.voicestorm.channel;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.garlevio.android.voicestorm.FlurryEventEnum;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;

public class VoiceStormCallbackActivity extends AppCompatActivity {

    private static final String logTag = VoiceStormCallbackActivity.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The outcome is only logged; the activity finishes either way.
        if (handleUri(getIntent().getData())) {
            Log.d(logTag, "onCreate: onAddChannel invoked");
        } else {
            Log.d(logTag, "onCreate: onAddChannel NOT invoked");
        }
        finish();
    }

    public boolean handleUri(Uri uri) {
        if (uri != null && "voicestorm".equals(uri.getScheme())) {
            Log.d(logTag, "checkUri: data: " + uri);
            try {
                // valueOf throws for an unknown name or a null authority; the catch turns both
                // into a false result.
                ActivityHelper.ActivityType type = ActivityHelper.ActivityType.valueOf(uri.getAuthority());
                switch (type) {
                    case Channels:
                    case AddChannel:
                        return parseCallbackUri(uri.toString(), VoiceStormCallbackActivity.this, type);
                    default:
                        Log.w(logTag, "checkUri: unsupported authority: " + uri);
                        break;
                }
            } catch (Exception e) {
                Log.w(logTag, "checkUri: unknown authority: " + uri);
            }
        } else {
            Log.w(logTag, "checkUri: unknown scheme: " + uri);
        }
        return false;
    }

    public static boolean parseCallbackUri(String data, Activity activity, ActivityHelper.ActivityType type) {
        int start = data.indexOf("#VoiceStormSocialCallback");
        if (start >= 0) {
            String query = data.substring(start + "#VoiceStormSocialCallback".length());
            // Drops one leading '&' so the first parameter parses normally.
            if (!query.isEmpty() && query.charAt(0) == '&') {
                query = query.substring(1);
            }
            // Placeholder base so the fragment can be read as query parameters
            Uri uri = Uri.parse("http://callback.example/callback?" + query);
            // An error parameter takes priority over userChannelId; its value is parsed as a JSON
            // object, and text that is not JSON leaves error as null.
            String encodedError = uri.getQueryParameter("error");
            if (encodedError != null) {
                Log.d(logTag, "parseAddChannelUri: " + encodedError);
                Object error = null;
                try {
                    error = new Gson().fromJson(encodedError, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                } catch (Exception ignore) {
                }

                Object messages = null;
                if (error != null && error instanceof HashMap) {
                    HashMap<String, Object> errorMap = (HashMap<String, Object>) error;
                    messages = errorMap.get("messages");
                }
                String errorText = null;
                // Only the first entry of a "messages" list becomes the error text; any other
                // shape leaves it null.
                if (messages != null && messages instanceof Iterable) {
                    Iterator iter = ((Iterable) messages).iterator();
                    if (iter.hasNext()) {
                        errorText = iter.next().toString();
                    }
                }
                return TargetCallback.dispatch("onAddChannel",
                        false,
                        errorText,
                        0L);
            } else if (uri.getQueryParameter("userChannelId") != null) {
                FlurryEventEnum.DidAddChannel.log();
                long userChannelId = Long.parseLong(uri.getQueryParameter("userChannelId"));
                return TargetCallback.dispatch("onAddChannel",
                        true,
                        null,
                        userChannelId);
            }
        }
        // Reached when the marker is missing or neither parameter is present, and reports failure
        // with no message and id 0.
        return TargetCallback.dispatch("onAddChannel",
                false,
                null,
                0L);
    }
}
