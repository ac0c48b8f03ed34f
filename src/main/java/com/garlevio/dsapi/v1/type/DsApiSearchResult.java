package com.garlevio.dsapi.v1.type;

/**
 * Data object for an element of the search results. Includes the
 * matching result and the type of match.
 */
public class DsApiSearchResult {
    /** The search keyword that was matched. */
    public String match;

    /** The matched post object */
    public DsApiPost post;

    /** The matched user object */
    public DsApiUser user;

    /** Object type that was matched, as a SearchRequestResponseType name. */
    public String type;

    /**
     * Null when type is null or names no SearchRequestResponseType constant, because the thrown
     * exception is discarded.
     */
    public DsApiEnums.SearchRequestResponseType getType() {
        DsApiEnums.SearchRequestResponseType newValue = null;
        try {
            newValue = DsApiEnums.SearchRequestResponseType.valueOf(type);
        } catch (Exception ignore) {
        }
        return newValue;
    }

    /**
     * A null value throws NullPointerException instead of clearing type.
     */
    public void setType(DsApiEnums.SearchRequestResponseType value) {
        type = value.toString();
    }
}
