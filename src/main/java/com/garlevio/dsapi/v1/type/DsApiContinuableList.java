package com.garlevio.dsapi.v1.type;

/**
 * Partial (continuable) result list
 */
public class DsApiContinuableList {
    /**
     * Holds only paging state; result items are not part of this type.
     */
    public DsApiCursors cursors;

    public String prevUrl;

    public String nextUrl;
}
