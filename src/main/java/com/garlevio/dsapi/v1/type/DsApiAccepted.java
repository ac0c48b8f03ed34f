/*
 * Holds a single public code string and has no behaviour of its own.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiAccepted {

    public String code;
}
