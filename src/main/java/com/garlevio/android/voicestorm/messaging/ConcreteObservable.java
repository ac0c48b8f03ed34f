package com.garlevio.android.voicestorm.messaging;

import java.util.Observable;

/**
 * Observable that the stores own and notify directly. Every notification reaches the observers:
 * the changed flag is set before each one, since it is protected in Observable.
 */
class ConcreteObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    /**
     * One change of a store: the change type (0 put, 3 removed, 6 replaced), the entity and the id
     * it concerns (for a replace, the old id).
     */
    static class Data {
        final int type;
        final Object entity;
        final String id;

        Data(int type, Object entity, String id) {
            this.type = type;
            this.entity = entity;
            this.id = id;
        }
    }
}
