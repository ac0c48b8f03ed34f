/*
 * Holds one user notification: flags, grouped dates, ids, and one field per notification kind.
 * notificationType and priority are kept as strings and exposed as enums through getters and
 * setters.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;

public class DsApiUserNotification {
	public boolean isPinned;
	public boolean readConfirmationRequested;
	public Date groupedAcknowledgementDate;
	public Date readConfirmationDate;
	public Date groupedCreatedDate;
	public DsApiNotificationBroadcast broadcast;
	public Date groupedHiddenDate;
	public DsApiNotificationUserMentioned mention;
	public DsApiNotificationPostApproved postApproved;
	public ArrayList<Long> notificationIds;
	public Date groupedReadDate;
	public DsApiNotificationLikeOnComment likeOnComment;
	public String notificationType;
	public String priority;
	public DsApiNotificationReplyToComment replyToComment;
	public DsApiNotificationActivity activity;

	/**
	 * An unset or unrecognized type string yields null instead of an exception, because the catch
	 * covers both the null case and the unmatched-name case.
	 */
	public DsApiEnums.NotificationEventType getNotificationType() {
		try {
			return DsApiEnums.NotificationEventType.valueOf(notificationType);
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Stores the constant's toString result. A null argument throws rather than clearing the
	 * field.
	 */
	public void setNotificationType(DsApiEnums.NotificationEventType value) {
		this.notificationType = value.toString();
	}

	/**
	 * Uses the same conversion as the type: a missing or unknown priority yields null.
	 */
	public DsApiEnums.UserNotificationPriorityEnum getPriority() {
		try {
			return DsApiEnums.UserNotificationPriorityEnum.valueOf(priority);
		}
		catch (Exception ex) {
			return null;
		}
	}

	public void setPriority(DsApiEnums.UserNotificationPriorityEnum value) {
		this.priority = value.toString();
	}
}
