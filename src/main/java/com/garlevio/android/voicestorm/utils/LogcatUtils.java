package com.garlevio.android.voicestorm.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the output of the logcat command and copies it to the clipboard.
 */
public class LogcatUtils {

    /**
     * Get the unfiltered logcat contents for export.
     * @return the full logcat or null.
     */
    public static String readLogcat() {
        Process logcatProcess = null;
        try {
            // "-d" dumps the buffer and exits, so the read loop reaches the end of the stream.
            logcatProcess = Runtime.getRuntime().exec("logcat -d");
            InputStreamReader inputStreamReader = new InputStreamReader(logcatProcess.getInputStream());
            char[] data = new char[4096];
            StringBuilder output = new StringBuilder();
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = inputStreamReader.read(data)) > 0) {
                output.append(data, 0, length);
            }
            inputStreamReader.close();
            logcatProcess.destroy();
            return output.toString();
        } catch (IOException ioe) {
            Log.e("LogcatUtils", "getLogcat: java.io.IOException", ioe);
        }
        // Null only after an IOException.
        return null;
    }

    /**
     * Copies the unfiltered logcat to the clipboard if it is not empty.
     * @param context the context used to reach the clipboard.
     */
    public static void copyLogcatToClipboard(Context context) {
        // A null or empty log leaves the clipboard unchanged.
        String log = LogcatUtils.readLogcat();
        if (!TextUtils.isEmpty(log)) {
            setClipboardText(context, log);
        }
    }

    private static void setClipboardText(Context context, String logcat) {
        // "logcat" is the clip's label, not its content.
        ClipData clipData = ClipData.newPlainText("logcat", logcat);
        ClipboardManager clipboardManager;
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);
    }

}
