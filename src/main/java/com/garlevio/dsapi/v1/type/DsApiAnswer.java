/*
 * A plain data holder for one answer option of a question, with its display order and free-form
 * flag.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiAnswer {
    public long questionId;
    public int displayOrder;
    public long optionId;
    public String text;
    public boolean isFreeForm;
}
