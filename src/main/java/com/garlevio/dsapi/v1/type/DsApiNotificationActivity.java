/*
 * Holds an activity notice with its sender, text and id, keeping the activity type as a string
 * converted to and from ActivityActionEnum.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiNotificationActivity {
    public DsApiUserOverview senderInfo;
    public String description;
    public long activityId;
    public String title;
    //-- internals --------------------------------------------------------------
    public String activityType;

    public void setActivityType(DsApiEnums.ActivityActionEnum activityType) {
        this.activityType = activityType.toString();
    }

    public DsApiEnums.ActivityActionEnum getActivityType() {
        DsApiEnums.ActivityActionEnum activityTypeEnum = null;

        try {
            // Returns null when activityType is null or not one of the five ActivityActionEnum
            // names, because the exception from valueOf is caught.
            activityTypeEnum = DsApiEnums.ActivityActionEnum.valueOf(activityType);
        }
        catch (Exception e) {
        }

        return activityTypeEnum;
    }
}
