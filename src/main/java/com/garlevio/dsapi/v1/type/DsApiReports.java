/*
 * Holds a list of reports together with total and next integer counters.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiReports {

    public int total;
    public int next;
    public ArrayList<DsApiReport> reports;


}
