package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

/**
 * Data class for a single conversation in the typeahead results.
 */
public class DsApiTypeAheadConversation {
    /** The unique ID of the conversation to which the messages belong. */
    public String id;

    /**
     * The type of conversation being returned, as a ConversationTypeEnum name.
     */
    public String conversationType;

    /** Array of messages matching the search terms. */
    public ArrayList<DsApiTypeAheadMessage> messages;

    /** Array of DsApiConversationParticipant objects holding all participants in the conversation. */
    public ArrayList<DsApiConversationParticipant> participants;

    /**
     * Null if conversationType is null or names no ConversationTypeEnum constant, because the
     * exception from valueOf is ignored.
     */
    public DsApiEnums.ConversationTypeEnum getConversationType() {
        DsApiEnums.ConversationTypeEnum newValue = null;
        try {
            newValue = DsApiEnums.ConversationTypeEnum.valueOf(conversationType);
        } catch (Exception ignore) {
        }
        return newValue;
    }

    /**
     * Passing null throws NullPointerException from toString() and leaves the field unchanged.
     */
    public void setConversationType(DsApiEnums.ConversationTypeEnum value) {
        conversationType = value.toString();
    }
}
