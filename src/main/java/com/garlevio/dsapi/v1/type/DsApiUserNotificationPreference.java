/*
 * One notification preference: id, category, display name, description and an enabled flag.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserNotificationPreference {
    public String id;
    public String category;
    public String displayName;
    public String description;
    public boolean enabled;
}
