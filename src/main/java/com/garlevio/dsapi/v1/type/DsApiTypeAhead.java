/*
 * Wraps one public list of DsApiTypeAheadResult items.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiTypeAhead {
    public ArrayList<DsApiTypeAheadResult> results;
}
