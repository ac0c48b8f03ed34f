/*
 * Wraps one public list of DsApiUserNotificationsPrioritySummary entries.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserNotificationsSummary {
    public ArrayList<DsApiUserNotificationsPrioritySummary> notifications;
}
