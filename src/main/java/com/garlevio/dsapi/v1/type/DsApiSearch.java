/*
 * Wraps one public list of DsApiSearchResult items.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiSearch {
    public ArrayList<DsApiSearchResult> results;
}
