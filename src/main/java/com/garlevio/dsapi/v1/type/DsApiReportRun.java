/*
 * Records one run of a report: its id, requester id, completion date, and a status string read
 * through ReportStatusEnum.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiReportRun {

    // --------------------
    // data

    public long id;
    public long requesterId;
    public String status;
    public Date completedDate;

    // --------------------
    // properties


    public DsApiEnums.ReportStatusEnum getStatus() {
        DsApiEnums.ReportStatusEnum result = null;
        try {
            // Status text that is null or matches no constant gives null instead of an exception.
            result = DsApiEnums.ReportStatusEnum.valueOf(this.status);
        } catch (Exception ignored) {}
        return result;
    }

    public void setStatus(final DsApiEnums.ReportStatusEnum status) {
        this.status = status.toString();
    }
}
