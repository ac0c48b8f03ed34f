/*
 * Plain holder for an activity, with public fields that are set and read directly. The activity
 * type is kept as a raw string and exposed as an enum through a getter and setter pair.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DsApiActivity {
    public long activityId;

    /**
     * See "ActivityActionEnum" values for this field
     */
    public String activityType;

    /**
     * Parses activityType with valueOf. A null or unrecognized string throws inside the try, and
     * the exception is dropped, so the result is null.
     */
    public DsApiEnums.ActivityActionEnum getActivityType() {
        DsApiEnums.ActivityActionEnum enumValue = null;
        try {
            enumValue = DsApiEnums.ActivityActionEnum.valueOf(activityType);
        } catch (Exception e) { }
        return enumValue;
    }

    /**
     * Stores the constant's toString(), which the getter parses back by name. A null argument
     * throws NullPointerException.
     */
    public void setActivityType(DsApiEnums.ActivityActionEnum enumValue) {
        this.activityType = enumValue.toString();
    }

    public String articleId;

    public boolean completed;

    public Date createdDate;

    public String description;

    public Date endDate;

    /**
     * Mapped values
     */
    public HashMap<String, DsApiImageInfo> images;

    public ArrayList<String> keywords;

    public String pageTemplateName;

    public int points;

    public ArrayList<DsApiSurveyQuestion> questions;

    public Date startDate;

    public String title;
}
