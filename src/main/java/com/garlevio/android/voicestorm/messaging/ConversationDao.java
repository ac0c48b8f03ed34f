/*
 * Holds conversations in memory, keyed by conversation id, and notifies registered observers
 * whenever one is stored. save goes through replace, and update goes straight to put. Both
 * therefore overwrite any entry with the same id and send a type 0 notification carrying the
 * entity and its id. findAll hands back a fresh list in the map's unordered iteration order.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.type.DsApiConversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

class ConversationDao implements ConversationRepository {

    ConcreteObservable observable;

    /**
     * Keyed by conversationId; a second entity with the same id replaces the first one.
     */
    Map<String, DsApiConversation> conversations;

    @Override
    public String save(DsApiConversation entity) {
        return replace(entity);
    }

    @Override
    public String update(DsApiConversation entity) {
        return put(entity);
    }

    protected ConversationDao() {
        conversations = new HashMap<>();
        observable = new ConcreteObservable();
    }

    @Override
    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        observable.deleteObserver(observer);
    }

    public String put(DsApiConversation entity) {
        conversations.put(entity.conversationId, entity);

        observable.notifyObservers(
                new ConcreteObservable.Data(0, entity, entity.conversationId));
        return entity.conversationId;
    }

    public String replace(DsApiConversation replacement) {

        put(replacement);

        return replacement.conversationId;
    }

    @Override
    public List<DsApiConversation> findAll() {
        // The values are copied into a new list, so callers can change the result without touching
        // the map.
        Iterator<DsApiConversation> iterator = conversations.values().iterator();

        List<DsApiConversation> results = new ArrayList<>();

        while(iterator.hasNext()) {
            results.add(iterator.next());
        }

        return results;
    }
}
