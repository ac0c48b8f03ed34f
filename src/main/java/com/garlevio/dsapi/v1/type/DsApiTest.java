/*
 * Data object carrying a single status string and nothing else.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiTest {
    public String status;
}
