/*
 * Pairs a post overview with a discussion comment.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiNotificationUserMentioned {
    public DsApiPostOverview post;
    public DsApiDiscussionComment originalComment;
}
