/*
 * Public-field holder for a broadcast summary with the same fields as DsApiBroadcastDetails, minus
 * stats, recipients and divisions. The two classes share no supertype, so each keeps its own copy
 * of these fields.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DsApiBroadcastInfo {
    public long id;

    public Date sentDate;

    public Date readConfirmationDate;

    public String subject;

    public DsApiUserOverview senderInfo;

    public boolean readConfirmationRequested;

    /**
     * See "UserNotificationPriorityEnum" for valid values
     */
    public String priority;

    /**
     * Returns null rather than throwing when priority is null or matches no
     * UserNotificationPriorityEnum constant name.
     */
    public DsApiEnums.UserNotificationPriorityEnum getPriority() {
        DsApiEnums.UserNotificationPriorityEnum enumValue = null;
        try {
            enumValue = DsApiEnums.UserNotificationPriorityEnum.valueOf(priority);
        } catch (Exception e) { }
        return enumValue;
    }

    /**
     * Stores the constant's toString(); a null argument throws NullPointerException.
     */
    public void setPriority(DsApiEnums.UserNotificationPriorityEnum enumValue) {
        this.priority = enumValue.toString();
    }

    public String customMessage;

    public String headline;

    public Date currentTime;

    public HashMap<String, DsApiImageInfo> images;

    public ArrayList<DsApiDocumentInfo> documents;

    public ArrayList<DsApiPostOverview> posts;

    public ArrayList<Long> surveyIds;

    public ArrayList<String> newsletterIds;
}
