/*
 * Groups country, province and state records in three maps keyed by strings.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiGeos {
    public HashMap<String, DsApiCountry> countries;
    public HashMap<String, DsApiStateProvince> provinces;
    public HashMap<String, DsApiStateProvince> states;
}
