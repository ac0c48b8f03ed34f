package com.garlevio.dsapi.v1.type;

import java.util.Date;

/**
 * Holds the current time as reported by the server.
 */
public class DsApiTimeSensitive {
    /** Current time. */
    public Date currentTime;
}
