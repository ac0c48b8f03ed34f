/*
 * Lazily created singleton that hands out the conversation store and one message store per
 * conversation id. getInstance and getMessageDao both run under the same static lock, so two
 * threads asking at once get the same instances.
 */
package com.garlevio.android.voicestorm.messaging;

import java.util.HashMap;
import java.util.Map;

public class DaoManager {

    private static DaoManager instance;

    private static final Object LOCK = new Object();

    private ConversationSummaryRepository summaryDao;
    private Map<String, MessageRepository> messageDaos;
    private ConversationRepository conversationDao;

    public static DaoManager getInstance() {
        synchronized (LOCK) {
            if(instance == null) {
                instance = new DaoManager();
            }
            return instance;
        }
    }

    private DaoManager() {
        summaryDao = new ConversationSummaryDao();
        messageDaos = new HashMap<>();
        conversationDao = new ConversationDao();

    }

    public MessageRepository getMessageDao(String conversationId) {
        synchronized (LOCK) {
            // The first request for an id creates its store. Later requests, from the send and
            // load jobs or the detail screen, get that same store and its observers.
            if(!messageDaos.containsKey(conversationId)) {
                messageDaos.put(conversationId, new MessageStore());
            }
            return messageDaos.get(conversationId);
        }
    }

    public ConversationRepository getConversationDao() {
        return conversationDao;
    }
}
