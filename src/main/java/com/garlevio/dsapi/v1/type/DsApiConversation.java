/*
 * Public-field holder for one conversation with its participants and messages. conversationType is
 * a string that is read back as ConversationTypeEnum on demand.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;

public class DsApiConversation {
    public String conversationId;

    /**
     * See "ConversationTypeEnum" for valid values
     */
    public String conversationType;

    /**
     * Gives null for a null or unknown type string, because the exception from valueOf is caught
     * and dropped.
     */
    public DsApiEnums.ConversationTypeEnum getConversationType() {
        DsApiEnums.ConversationTypeEnum enumValue = null;
        try {
            enumValue = DsApiEnums.ConversationTypeEnum.valueOf(conversationType);
        } catch (Exception e) { }
        return enumValue;
    }

    /**
     * A null argument throws NullPointerException from toString().
     */
    public void setConversationType(DsApiEnums.ConversationTypeEnum enumValue) {
        this.conversationType = enumValue.toString();
    }

    public int unreadMessageCount;

    public Date currentTime;

    public Date lastMessageDate;

    public long lastPostingUserId;

    public int total;

    public int next;

    public ArrayList<DsApiConversationParticipant> participants;

    public ArrayList<DsApiConversationMessage> messages;
}
