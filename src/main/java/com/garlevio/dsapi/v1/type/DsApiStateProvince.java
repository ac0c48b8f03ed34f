package com.garlevio.dsapi.v1.type;

/**
 * Data object for an element of the state/provinces object in Backend
 * Retrieval response
 */
public class DsApiStateProvince {
    /** Two-letter ISO country code */
    public String countryCode;
    /** State/province/territory/possession code, without the country code portion */
    public String provinceCode;
    /** State/province/territory/possession name */
    public String provinceName;
}
