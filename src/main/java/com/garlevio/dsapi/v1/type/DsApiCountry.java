/*
 * Public-field holder pairing a country code string with a country name.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiCountry {
    public String countryCode;

    public String countryName;
}
