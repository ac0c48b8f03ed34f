/*
 * Public-field holder for one affiliation question. questionType is kept as a raw string and read
 * or set as ProfileQuestionTypeEnum through the getter and setter pair.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiAffiliationQuestion {

    /**
     * User affiliation question description
     */
    public String description;

    public boolean isPubliclyVisible;

    /**
     * Affiliation question name
     */
    public String name;

    public long questionId;

    /**
     * Returns null when questionType is null or names no constant, because the exception from
     * valueOf is caught and dropped.
     */
    public DsApiEnums.ProfileQuestionTypeEnum getQuestionType() {
        DsApiEnums.ProfileQuestionTypeEnum enumValue = null;
        try {
            enumValue = DsApiEnums.ProfileQuestionTypeEnum.valueOf(questionType);
        } catch (Exception e) { }
        return enumValue;
    }

    /**
     * A null argument throws NullPointerException from toString().
     */
    public void setQuestionType(DsApiEnums.ProfileQuestionTypeEnum enumValue) {
        this.questionType = enumValue.toString();
    }

    public String questionType;

    /**
     * Is question required to be answered
     */
    public boolean required;

    public int scorePosition;
}
