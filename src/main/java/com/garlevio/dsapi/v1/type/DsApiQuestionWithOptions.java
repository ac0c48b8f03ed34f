/*
 * Has the same survey question fields as DsApiQuestion plus a list of DsApiOption answers. The two
 * classes are separate types and share no code.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiQuestionWithOptions {

    // --------------------
    // data


    public long id;
    public long displayOrder;
    public String text;
    public boolean isOptional;
    public String type;         // actually type DsApiEnums.SurveyQuestionTypeEnum
    /**
     * The answer options for this question, held in the order the list was filled.
     */
    public ArrayList<DsApiOption> options;


    // --------------------
    // properties


    public DsApiEnums.SurveyQuestionTypeEnum getType() {
        DsApiEnums.SurveyQuestionTypeEnum result = null;
        try {
            // A null or unrecognised type yields null instead of an exception. Check the result
            // before switching on it, since a switch on a null enum throws NullPointerException.
            result = DsApiEnums.SurveyQuestionTypeEnum.valueOf(this.type);
        } catch (Exception ignored) {}
        return result;
    }

    public void setType(final DsApiEnums.SurveyQuestionTypeEnum type) {
        this.type = type.toString();
    }
}
