/*
 * An option id and a free-form text string.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiSubmittedAnswer {
    public long optionId;
    public String freeFormText;
}
