// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, not served): there is no
// messaging server, so no push token is ever issued; the instance id is a random one made once per
// process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getId() {
        return id;
    }

    /** Null: no token has been issued. */
    public String getToken() {
        return null;
    }
}
