/*
 * Pairs a priority string with a list of ids. getPriority returns null when the string is missing
 * or matches no constant, and setPriority needs a non-null value.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserNotificationsPrioritySummary {
	public String priority;
	public ArrayList<Long> ids;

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
