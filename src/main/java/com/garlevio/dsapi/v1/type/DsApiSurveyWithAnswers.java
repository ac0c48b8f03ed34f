package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Data object for a survey together with the user's answers.
 */
public class DsApiSurveyWithAnswers {
    /** Unique identifier for the survey. */
    public long id;

    /** Title of the survey. */
    public String title;

    /** Description of the survey. */
    public String description;

    /** Type of the survey, as a SurveyType name. */
    public String type;

    /** Current status of the survey, as a SurveyStatusEnum name. */
    public String status;

    /** Current number of questions in the survey. */
    public int questionCount;

    /** User Survey start date. */
    public Date userStartDate;

    /** User Survey completion date. */
    public Date userCompleteDate;

    /** Collection of DsApiQuestionWithOptions objects holding all the questions in the survey. */
    public ArrayList<DsApiQuestionWithOptions> questions;

    /** Settings object. Contains extra settings for certain types of surveys. */
    public DsApiSurveySettings settings;

    /**
     * A collection of DsApiAnswer objects containing the answers the current
     * user has given in the survey.
     */
    public ArrayList<DsApiAnswer> answers;

    /** Collection of images containing files in all sizes for this survey */
    public HashMap<String, DsApiImageInfo> images;

    /**
     * Null when status is null or not a SurveyStatusEnum name. The exception from valueOf is
     * swallowed, so missing and unknown values look the same to callers.
     */
    public DsApiEnums.SurveyStatusEnum getStatus() {
        DsApiEnums.SurveyStatusEnum newValue = null;
        try {
            newValue = DsApiEnums.SurveyStatusEnum.valueOf(status);
        } catch (Exception ignore) {
        }
        return newValue;
    }

    /**
     * A null value throws NullPointerException before status changes. getStatus accepts the stored
     * string only while toString() returns the constant's name.
     */
    public void setStatus(DsApiEnums.SurveyStatusEnum value) {
        status = value.toString();
    }

    /**
     * Same rule as getStatus, for SurveyType. Any failure gives null.
     */
    public DsApiEnums.SurveyType getType() {
        DsApiEnums.SurveyType newValue = null;
        try {
            newValue = DsApiEnums.SurveyType.valueOf(type);
        } catch (Exception ignore) {
        }
        return newValue;
    }

    /**
     * Throws on null, as setStatus does.
     */
    public void setType(DsApiEnums.SurveyType value) {
        type = value.toString();
    }

}
