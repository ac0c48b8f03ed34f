package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

/**
 * Data object for a single question in a survey.
 */
public class DsApiSurveyQuestion {
    /**
     * The unique ID for the question. This value is used for the questionId value
     * when answering the question.
     */
    public long surveyQuestionId;

    /**
     * The text of the question.
     */
    public String text;

    /**
     * The type of the question, as a SurveyQuestionTypeEnum name.
     */
    public String surveyQuestionType;

    /**
     * Flag indicating whether an answer is required for the question.
     */
    public boolean required;

    /**
     * Number indicating the order in which the question should be displayed.
     */
    public long displayOrder;

    /**
     * Collection of DsApiSurveyOption objects containing each of the options
     * available for selection by the user.
     */
    public ArrayList<DsApiSurveyOption> options;

    /**
     * Returns null for a null or unrecognised surveyQuestionType. valueOf's exception is caught
     * and dropped, so an unknown value does not fail.
     */
    public DsApiEnums.SurveyQuestionTypeEnum getSurveyQuestionType() {
        DsApiEnums.SurveyQuestionTypeEnum newValue = null;
        try {
            newValue = DsApiEnums.SurveyQuestionTypeEnum.valueOf(surveyQuestionType);
        } catch (Exception ignore) {
        }
        return newValue;
    }

    /**
     * value must be non-null. The getter reads the stored toString() back only if it equals the
     * name.
     */
    public void setSurveyQuestionType(DsApiEnums.SurveyQuestionTypeEnum value) {
        surveyQuestionType = value.toString();
    }
}
