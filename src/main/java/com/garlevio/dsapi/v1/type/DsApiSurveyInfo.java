package com.garlevio.dsapi.v1.type;

import java.util.Date;
import java.util.HashMap;

/**
 * Data object for information about a GarleVio survey. This object does
 * NOT contain the questions - instead, it just contains information on
 * whether the survey has been started or completed by the user.
 */
public class DsApiSurveyInfo {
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

    /** Settings object. Contains extra settings for certain types of surveys. */
    public DsApiSurveySettings settings;

    /** Collection of images containing files in all sizes for this survey */
    public HashMap<String, DsApiImageInfo> images;

    /**
     * Returns null for a null or unrecognised status instead of throwing. The raw string stays in
     * status for callers that need it.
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
     * value must be non-null. getStatus reads the stored toString() back only when it matches the
     * constant's name.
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
     * Throws on null, so type cannot be cleared here.
     */
    public void setType(DsApiEnums.SurveyType value) {
        type = value.toString();
    }

}
