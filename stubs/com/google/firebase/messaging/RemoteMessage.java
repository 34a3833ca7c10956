// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, not served): a data
// message made from the extras of the Intent that delivered it. It carries data only, never a
// notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras == null) return;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null: this message has no notification part. */
    public Notification getNotification() {
        return null;
    }

    public static final class Notification {
        private Notification() {
        }
    }
}
