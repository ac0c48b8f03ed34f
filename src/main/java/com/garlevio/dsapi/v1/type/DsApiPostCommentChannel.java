/*
 * A comment channel's provider, its display name and a DsApiPostStatistics.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPostCommentChannel {
    public String provider;
    public String displayName;
    public DsApiPostStatistics statistics;
}
