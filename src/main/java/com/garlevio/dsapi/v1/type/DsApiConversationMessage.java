/*
 * Public-field holder for one conversation message. It stores author details, text and timestamps,
 * and holds a linked post both as an object and as a postId string.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiConversationMessage {
    public String conversationId;

    public String userDisplayName;

    public String conversationMessageId;

    public String userProfilePictureSquare40Url;

    public long userId;

    public Date createdDate;

    public String messageText;

    public Date currentTime;

    public DsApiPost post;

    public String postId;
}
