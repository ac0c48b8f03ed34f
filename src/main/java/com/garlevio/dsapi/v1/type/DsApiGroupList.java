/*
 * Wraps a list of DsApiGroup records under a single groups field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiGroupList {
    public ArrayList<DsApiGroup> groups;
}
