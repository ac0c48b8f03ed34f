package com.garlevio.dsapi.v1.type;

import java.util.Date;
import java.util.HashMap;

public class DsApiNotificationSurvey {
    public String title;
    public String type;
    public Date userStartDate;
    public Date userCompleteDate;
    public String status;
    public HashMap<String,DsApiImageInfo> images;
    public int questionCount;
    public long surveyId;
    public DsApiSurveySettings settings;

    /**
     * @return The type of the survey, or null if it is not a known type.
     */
    public DsApiEnums.SurveyType getType() {
        DsApiEnums.SurveyType st  =null;
        // valueOf throws for a null or unrecognised type string; both are caught, so callers get
        // null instead of an exception.
        try { st=DsApiEnums.SurveyType.valueOf(type); } catch (Exception e) {}
        return st;
    }

    public void setType(DsApiEnums.SurveyType st) {
        // st must not be null; the field keeps the enum's toString() text.
        type=st.toString();
    }

    /**
     * @return The status of the survey
     */
    public DsApiEnums.SurveyStatusEnum getStatus() {
        DsApiEnums.SurveyStatusEnum ssen=null;
        // Same rule as getType: a null or unknown status gives null.
        try { ssen = DsApiEnums.SurveyStatusEnum.valueOf(status); } catch (Exception e) {}
        return ssen;
    }

    public void setStatus(DsApiEnums.SurveyStatusEnum ssen) {
        status=ssen.toString();
    }

}
