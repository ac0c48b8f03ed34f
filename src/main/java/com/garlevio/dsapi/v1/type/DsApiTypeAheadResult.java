package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

/**
 * Data object for an element of the type ahead search results.
 */
public class DsApiTypeAheadResult {
    /**
     * Name of the matched result.
     */
    public String name;

    /**
     * Image collection in varying sizes for the result.
     */
    public HashMap<String, DsApiImageInfo> images;

    /**
     * Provider of the result.
     */
    public String provider;

    /** Unique ID of the result. */
    public String id;

    /** Object type that was matched, as a SearchRequestResponseType name. */
    public String type;

    /**
     * User email address.
     */
    public String email;

    /**
     * Whether the email address for this user has been whitelisted.
     */
    public boolean isWhitelisted;

    /**
     * Yields null for a null or unknown type instead of throwing. The raw string stays in type for
     * callers that need it.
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
     * Requires a non-null value, because toString() on null throws before type is assigned.
     */
    public void setType(DsApiEnums.SearchRequestResponseType value) {
        type = value.toString();
    }

}
