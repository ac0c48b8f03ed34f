/*
 * Wraps one public list of DsApiPost items.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPostStream {
    public ArrayList<DsApiPost> posts;
}
