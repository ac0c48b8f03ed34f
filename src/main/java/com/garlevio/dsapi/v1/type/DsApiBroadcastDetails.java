/*
 * Public-field holder for a detailed broadcast. It has every field of DsApiBroadcastInfo, with
 * stats, recipients and divisions added. priority is stored as a string and converted to
 * UserNotificationPriorityEnum on demand.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DsApiBroadcastDetails {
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
     * Gives null for a null or unknown priority string, because the exception from valueOf is
     * swallowed rather than passed to the caller.
     */
    public DsApiEnums.UserNotificationPriorityEnum getPriority() {
        DsApiEnums.UserNotificationPriorityEnum enumValue = null;
        try {
            enumValue = DsApiEnums.UserNotificationPriorityEnum.valueOf(priority);
        } catch (Exception e) { }
        return enumValue;
    }

    /**
     * Stores the constant's toString(). Passing null throws NullPointerException.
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

    public DsApiBroadcastStats stats;

    public DsApiBroadcastRecipients recipients;

    public ArrayList<DsApiDivision> divisions;
}
