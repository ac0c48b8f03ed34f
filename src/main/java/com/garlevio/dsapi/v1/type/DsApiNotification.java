/*
 * Carries one user notification with its sender, content, dates, related activity and post. The
 * event type is held as a raw string, set from and read back as NotificationEventType through the
 * two accessors.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;
import java.util.HashMap;

public class DsApiNotification {
    public long notificationId;
    public String title;
    public long senderUserId;
    public String senderName;
    public HashMap<String, DsApiImageInfo> senderProfilePictureImages;
    public String content;
    public String creatorComments;
    public long userId;
    public Date createdDate;
    public long originationId;
    public long activityId;
    public Date acknowledgementDate;
    public DsApiActivity activity;
    public String postId;
    public String imageUrl;
    // -- internally used -------------------------------------------------------
    public String notificationEventType;
    // -- accessors -------------------------------------------------------------

    public void setNotificationEventType(DsApiEnums.NotificationEventType notificationEventType) {
        // Requires a non-null argument and stores its constant name, for example MessageAlert.
        this.notificationEventType = notificationEventType.toString();
    }

    public DsApiEnums.NotificationEventType getNotificationEventType() {
        DsApiEnums.NotificationEventType typeEnum = null;
        try {
            // A null or unrecognized string is caught and reported as null, not as
            // NotificationEventType.Unknown, so callers must handle null.
            typeEnum = DsApiEnums.NotificationEventType.valueOf(this.notificationEventType);
        } catch (Exception e) {

        }
        return typeEnum;
    }

}
