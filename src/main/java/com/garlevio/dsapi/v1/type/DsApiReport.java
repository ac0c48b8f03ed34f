/*
 * Describes a report: its id, name, description, author id, a pause flag, its runs, and a date
 * range stored as text.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiReport {


    // --------------------
    // data

    public long id;
    public String name;
    public String description;
    public long authorId;
    public String dateRange;
    public boolean isPaused;
    public ArrayList<DsApiReportRun> runs;

    // --------------------
    // properties


    public DsApiEnums.ReportDateRange getDateRange() {
        DsApiEnums.ReportDateRange result = null;
        try {
            // Converts dateRange to a ReportDateRange. A null or unknown name returns null, while
            // setDateRange throws NullPointerException when passed null.
            result = DsApiEnums.ReportDateRange.valueOf(this.dateRange);
        } catch (Exception ignored) {}
        return result;
    }

    public void setDateRange(final DsApiEnums.ReportDateRange dateRange) {
        this.dateRange = dateRange.toString();
    }
}
