/*
 * Plain data holder with a total, a next value and a list of post id strings.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPostStreamIds {
    public int total;
    public int next;
    public ArrayList<String> postIds;
}
