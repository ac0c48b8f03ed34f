/*
 * Wraps one public list of DsApiPostComment items.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPostComments {
    public ArrayList<DsApiPostComment> comments;
}
