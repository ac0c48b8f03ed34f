/*
 * Keeps conversation summaries in memory, keyed by conversation id, and notifies observers after
 * each one is stored. getInstance returns the one instance built when the class loads; the load
 * job writes to it and the list fragment reads from it. save and update both end in put, which
 * overwrites any summary with the same id and sends a type 0 notification.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.type.DsApiConversationSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

public class ConversationSummaryDao implements ConversationSummaryRepository {

    private static final ConversationSummaryDao INSTANCE = new ConversationSummaryDao();

    ConcreteObservable observable;

    Map<String, DsApiConversationSummary> conversationSummaries;

    public ConversationSummaryDao() {
        observable = new ConcreteObservable();

        conversationSummaries = new HashMap<>();
    }

    @Override
    public String save(DsApiConversationSummary entity) {
        return replace(entity);
    }

    @Override
    public String update(DsApiConversationSummary entity) {
        return put(entity);
    }

    @Override
    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        observable.deleteObserver(observer);
    }

    public static ConversationSummaryDao getInstance() {
        return INSTANCE;
    }

    public String put(DsApiConversationSummary entity) {
        // Only the map write is locked; notifying happens after the lock is released, so observers
        // never run while it is held.
        synchronized (this) {
            conversationSummaries.put(entity.conversationId, entity);
        }

        observable.notifyObservers(
                new ConcreteObservable.Data(0, entity, entity.conversationId));

        return entity.conversationId;
    }

    @Override
    public synchronized List<DsApiConversationSummary> findAll() {

        Iterator<DsApiConversationSummary> iterator = conversationSummaries.values().iterator();

        List<DsApiConversationSummary> results = new ArrayList<>();

        while (iterator.hasNext()) {
            results.add(iterator.next());
        }

        return results;
    }

    public String replace(DsApiConversationSummary entity) {

        put(entity);
        return entity.conversationId;
    }
}
