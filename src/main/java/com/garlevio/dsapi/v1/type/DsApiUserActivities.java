/*
 * Wraps a list of DsApiUserActivity entries in one public field, with no behavior.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserActivities {
    public ArrayList<DsApiUserActivity> activities;
}
