/*
 * Holds a single text value in one public field.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPing {
    public String text;
}
