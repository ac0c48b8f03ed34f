/*
 * Lets screens register and unregister for change notifications from a store.
 */
package com.garlevio.android.voicestorm.messaging;

import java.util.Observer;

interface ObservableSource {

    public void addObserver(Observer observer);

    public void removeObserver(Observer observer);
}
