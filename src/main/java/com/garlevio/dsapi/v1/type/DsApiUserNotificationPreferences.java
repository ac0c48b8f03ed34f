/*
 * Wraps one public list of DsApiUserNotificationPreference entries.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserNotificationPreferences {
    public ArrayList<DsApiUserNotificationPreference> preferences;
}
