/*
 * Adds a public list of DsApiUserOverview to the fields of DsApiContinuableList.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiContinuableUserOverview extends DsApiContinuableList {
    public ArrayList<DsApiUserOverview> users;
}
