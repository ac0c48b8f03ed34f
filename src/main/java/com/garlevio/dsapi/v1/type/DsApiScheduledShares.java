/*
 * Wraps one public list of DsApiScheduledShare items.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiScheduledShares {
    public ArrayList<DsApiScheduledShare> shares;
}
