/*
 * Holds a list of user channel ids as boxed Long values.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPostLink {
    public ArrayList<Long> userChannelIds;
}
