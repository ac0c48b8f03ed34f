/*
 * Holds a list of Long values under the name editBroadcast.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserPermissionsInfo {
    public ArrayList<Long> editBroadcast;
}
