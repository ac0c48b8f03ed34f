/*
 * Carries a single numeric id with no other data or behavior.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiGetTargetById {
    public long id;
}
