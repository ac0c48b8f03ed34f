// Stand-in for Fabric's CommonUtils (not served by any registry): a real root check that looks
// for an installed su binary or superuser app.
package io.fabric.sdk.android.services.common;

import android.content.Context;

import java.io.File;

public class CommonUtils {
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"
    };

    public static boolean isRooted(Context context) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
