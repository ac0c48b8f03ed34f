package com.garlevio.android.voicestorm.utils;

import android.content.Context;
import android.support.customtabs.CustomTabsClient;

/**
 * Finds the browser that provides the Custom Tabs service.
 */
public class CustomTabUtils {

    /**
     * The package of the default browser when it supports Custom Tabs, otherwise of any installed
     * provider; null when there is none.
     */
    public static String getCustomTabsPackage(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
