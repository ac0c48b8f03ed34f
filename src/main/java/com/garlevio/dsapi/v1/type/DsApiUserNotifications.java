/*
 * Adds a public list of DsApiUserNotification to the fields of DsApiContinuableList.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserNotifications extends DsApiContinuableList {
    public ArrayList<DsApiUserNotification> notifications;
}
