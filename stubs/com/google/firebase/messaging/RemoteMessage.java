// Stand-in for Firebase Cloud Messaging's RemoteMessage (the served versions are AndroidX-only):
// a received push message with its data map and sent time.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final long sentTime;

    public RemoteMessage(Map<String, String> data, long sentTime) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.sentTime = sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }
}
