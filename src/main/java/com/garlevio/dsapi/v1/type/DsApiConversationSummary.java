/*
 * Public-field holder summarizing a conversation: flags, counts, participants and a preview of the
 * last message. conversationType is parsed to ConversationTypeEnum on demand.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiConversationSummary {
    public String conversationId;

    /**
     * See "ConversationTypeEnum" for valid values
     */
    public String conversationType;

    /**
     * Returns null rather than throwing when the type string is missing or matches no constant.
     */
    public DsApiEnums.ConversationTypeEnum getConversationType() {
        DsApiEnums.ConversationTypeEnum enumValue = null;
        try {
            enumValue = DsApiEnums.ConversationTypeEnum.valueOf(conversationType);
        } catch (Exception e) { }
        return enumValue;
    }

    public void setConversationType(DsApiEnums.ConversationTypeEnum enumValue) {
        this.conversationType = enumValue.toString();
    }

    public boolean isReply;

    public boolean isNew;

    public int unreadMessageCount;

    public int messageCount;

    public ArrayList<DsApiConversationParticipant> participants;

    public DsApiConversationMessagePreview lastMessage;
}
