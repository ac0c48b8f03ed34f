package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Data object for a GarleVio survey, including its questions.
 */
public class DsApiSurvey {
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

    /** Collection of images containing files in all sizes for this survey */
    public HashMap<String, DsApiImageInfo> images;

    /**
     * Null when status is null or not a SurveyStatusEnum name, since valueOf's exception is
     * swallowed. Callers cannot tell a missing value from an unknown one.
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
     * Throws NullPointerException on null. The stored text must equal the constant's name for
     * getStatus to read it back.
     */
    public void setStatus(DsApiEnums.SurveyStatusEnum value) {
        status = value.toString();
    }

    /**
     * Same null-on-failure rule as getStatus, for SurveyType.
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
     * A null value throws, as in setStatus.
     */
    public void setType(DsApiEnums.SurveyType value) {
        type = value.toString();
    }
}
