/*
 * Plain record of a stream id, a started flag and its start and end dates.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiLiveStreamStarted {
    public String id;
    public boolean started;
    public Date startDate;
    public Date endDate;
}
