/*
 * Builds an Answers custom event from a name and key-value pairs and logs it to logcat. The event
 * is sent to Answers only when isCustomTestBuild returns true, after an Info attribute with the
 * time and device details is added.
 */
package com.garlevio.android.voicestorm;

import android.os.Build;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;

public class Logger {

    /**
     * Only custom test builds send the events to Answers.
     */
    private static boolean isCustomTestBuild() {
        // Compares two string literals, so the result is the same on every call.
        return "Acme Advocacy".contains("Custom Test App");
    }

    public static void logCustomEvent(String eventName, String... details) {
        CustomEvent event = new CustomEvent(eventName);
        // details holds alternating keys and values; an odd trailing element has no value and is
        // skipped, e.g. ("a", "1", "b") adds only a=1.
        for (int i = 1, s = details.length; i < s; i += 2) {
            //noinspection ObjectAllocationInLoop
            event.putCustomAttribute(details[i - 1], details[i]);
        }
        Log.d(eventName, event.toString());
        if (isCustomTestBuild()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(DateTimeUtils.formatTime(System.currentTimeMillis())).append(' ');
            stringBuilder.append(Build.MANUFACTURER).append(' ');
            stringBuilder.append(Build.MODEL).append(' ');
            stringBuilder.append(Build.PRODUCT);
            event.putCustomAttribute("Info", stringBuilder.toString());
            Answers.getInstance().logCustom(event);
        }
    }
}
