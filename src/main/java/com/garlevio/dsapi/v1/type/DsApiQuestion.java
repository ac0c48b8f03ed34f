/*
 * Holds one survey question: its id, display order, text, whether it is optional, and its type
 * stored as a string.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiQuestion {

    // --------------------
    // data


    public long id;
    public long displayOrder;
    public String text;
    public boolean isOptional;
    public String type;         // actually type DsApiEnums.SurveyQuestionTypeEnum


    // --------------------
    // properties


    public DsApiEnums.SurveyQuestionTypeEnum getType() {
        DsApiEnums.SurveyQuestionTypeEnum result = null;
        try {
            // Returns null when type is null or when no SurveyQuestionTypeEnum constant has that
            // name. setType stores toString and throws when passed null.
            result = DsApiEnums.SurveyQuestionTypeEnum.valueOf(this.type);
        } catch (Exception ignored) {}
        return result;
    }

    public void setType(final DsApiEnums.SurveyQuestionTypeEnum type) {
        this.type = type.toString();
    }
}
