/*
 * Wraps one public list of DsApiPost items.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPosts {
    public ArrayList<DsApiPost> posts;
}
