package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * User activity.
 */
public class DsApiUserActivity {
    /** Activity identifier. */
    public long activityId;

    /** Activity type. */
    public String activityType;

    /**
     * Returns null when activityType is null or not an exact ActivityActionEnum constant name. The
     * raw string is kept unchanged.
     */
    public DsApiEnums.ActivityActionEnum getActivityType() {
        DsApiEnums.ActivityActionEnum aae = null;
        try {
            aae = DsApiEnums.ActivityActionEnum.valueOf(activityType);
        }
        catch (Exception e) {
            // Not defined.
        }
        return aae;
    }

    /**
     * A null argument throws NullPointerException. The getter reads the stored text back with
     * valueOf.
     */
    public void setActivityType(DsApiEnums.ActivityActionEnum aae) {
        this.activityType = aae.toString();
    }

    /** True if the activity is completed. */
    public boolean completed;

    /** Description. */
    public String description;

    /** Activity points. */
    public int points;

    /** Activity title */
    public String title;

    /** Article identifier associated with the activity. */
    public String articleId;

    /** Images associated with the activity. */
    public HashMap<String, DsApiImageInfo> images;

    /** Page template name associated with the activity. */
    public String pageTemplateName;

    /**
     * Activity state.
     */
    public String activityState;

    /**
     * Same rule for activityState: null when it is missing or not a defined ActivityStateEnum
     * name.
     */
    public DsApiEnums.ActivityStateEnum getActivityState() {
        DsApiEnums.ActivityStateEnum ase = null;
        try {
            ase = DsApiEnums.ActivityStateEnum.valueOf(activityState);
        }
        catch (Exception e) {
            // Not defined.
        }
        return ase;
    }

    /**
     * A null argument throws NullPointerException.
     */
    public void setActivityState(DsApiEnums.ActivityStateEnum ase) {
        this.activityState = ase.toString();
    }

    /** Questions associated with the activity. */
    public ArrayList<DsApiSurveyQuestion> questions;

    /** Start date of activity. */
    public Date startDate;

    /** End date of activity. */
    public Date endDate;

    /** Date created. */
    public Date createdDate;

    /** List of keywords associated with the activity. */
    public ArrayList<String> keywords;
}
