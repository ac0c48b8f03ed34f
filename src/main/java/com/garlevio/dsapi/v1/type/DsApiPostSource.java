/*
 * Groups a list of posts with a source author, a total and a next value.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

/**
 * Post group by source
 *
 */
public class DsApiPostSource {
    public ArrayList<DsApiPost> posts;
    public DsApiPostAuthor source;
    public int total;
    public int next;
}
