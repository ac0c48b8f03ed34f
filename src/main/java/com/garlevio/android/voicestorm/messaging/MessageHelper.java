/*
 * Builds a local message from the current user, stamped with the current time. It has no message
 * id, so callers such as SendReplyJob must set one before storing it.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;

import java.util.Date;

public class MessageHelper {

    public static DsApiConversationMessage createMessage(String message, String conversationId) {

        DsApiConversationMessage newMessage = new DsApiConversationMessage();
        newMessage.messageText = message;
        newMessage.conversationId = conversationId;
        newMessage.createdDate = new Date(System.currentTimeMillis());
        newMessage.userId = DsApiCurrentUser.getInstance().getUserId();

        return newMessage;
    }
}
