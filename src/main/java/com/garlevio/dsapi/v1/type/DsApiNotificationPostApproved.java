/*
 * Holds a post id and a title as strings.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiNotificationPostApproved {
    public String postId;
    public String title;
}
