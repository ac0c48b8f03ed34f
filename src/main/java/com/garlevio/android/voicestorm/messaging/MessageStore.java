/*
 * Keeps one conversation's messages in memory, keyed by message id, and notifies observers of
 * every change. save upserts: a known id is stored again with a type 6 notification, and a new one
 * with type 0. update always puts with type 0. replace moves a message from a temporary id to its
 * server id and reports the old id. Every write runs under the store's lock, and observers are
 * notified while it is held.
 */
package com.garlevio.android.voicestorm.messaging;

import android.util.Log;

import com.garlevio.dsapi.v1.type.DsApiConversationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

class MessageStore implements MessageRepository {

    private static final String LOG_TAG = MessageStore.class.getSimpleName();

    ConcreteObservable observable;

    Map<String, DsApiConversationMessage> messages;

    @Override
    public String save(DsApiConversationMessage entity) {
        // A message whose id is already stored notifies with type 6 instead of 0, so observers do
        // not add it a second time.
        return upsert(entity);
    }

    @Override
    public String update(DsApiConversationMessage entity) {
        return put(entity);
    }

    public MessageStore() {
        observable = new ConcreteObservable();
        messages = new HashMap<>();
    }

    public synchronized String put(DsApiConversationMessage newMessage) {

        messages.put(newMessage.conversationMessageId, newMessage);

        observable.notifyObservers(
                new ConcreteObservable.Data(0, newMessage, newMessage.conversationId));

        Log.d(LOG_TAG, "create " + newMessage.conversationMessageId);

        return newMessage.conversationMessageId;
    }

    @Override
    public synchronized List<DsApiConversationMessage> findAll() {

        Iterator<DsApiConversationMessage> iterator = messages.values().iterator();

        // Counted before the copy, only for the log line.
        int count = messages.values().size();

        List<DsApiConversationMessage> results = new ArrayList<>();

        while(iterator.hasNext()) {
            results.add(iterator.next());
        }

        // Newest messages first
        Collections.sort(results, new Comparator<DsApiConversationMessage>() {
            @Override
            public int compare(DsApiConversationMessage lhs, DsApiConversationMessage rhs) {
                return compareMessages(lhs, rhs);
            }

            public int compareMessages(DsApiConversationMessage original, DsApiConversationMessage replacement) {
                // The arguments are reversed to give descending order: a message created at 10:05
                // sorts before one created at 10:00. A null createdDate makes the sort throw.
                return replacement.createdDate.compareTo(original.createdDate);
            }
        });

        Log.d(LOG_TAG, "findAll" + count);

        return results;
    }

    public synchronized String updateExisting(DsApiConversationMessage replacement) {

        messages.put(replacement.conversationMessageId, replacement);

        observable.notifyObservers(
                new ConcreteObservable.Data(6, replacement, replacement.conversationId));

        Log.d(LOG_TAG, "update " + replacement.conversationMessageId);

        return replacement.conversationMessageId;
    }

    public String upsert(DsApiConversationMessage replacement) {

        // The check and the write share one lock hold, so no other write can slip between them;
        // updateExisting and put re-enter the same lock.
        synchronized (this) {
            if(messages.containsKey(replacement.conversationMessageId)) {
                updateExisting(replacement);
            } else {
                put(replacement);
            }
            return replacement.conversationMessageId;
        }
    }

    @Override
    public synchronized void replace(String replaceId, DsApiConversationMessage replacement) {

        // When the temporary id is present, the old key is dropped before the new one is added, so
        // the map never holds both. The notification carries replaceId so observers can find the
        // old row. Otherwise the message is simply stored as new.
        if(messages.containsKey(replaceId)) {

            messages.remove(replaceId);
            messages.put(replacement.conversationMessageId, replacement);

            observable.notifyObservers(
                    new ConcreteObservable.Data(6, replacement, replaceId));

            Log.d(LOG_TAG, "update " + replacement.conversationMessageId);
        } else {
            put(replacement);
        }
    }

    @Override
    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        observable.deleteObserver(observer);
    }


}
