/*
 * Maps string keys to Integer totals.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiUserNotificationsCount {
    public HashMap<String, Integer> totals;
}
