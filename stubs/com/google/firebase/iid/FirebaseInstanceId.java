// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, not served): with no
// messaging server, the push token is issued here, once per install, when Firebase starts with the
// app's main process (FirebaseInitProvider); as Firebase does, the app's service for
// com.google.firebase.INSTANCE_ID_EVENT is then told of it. The instance id is a random one made once
// per process.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {

    static final String TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    private static FirebaseInstanceId instance;
    private static SharedPreferences store;

    private final String id = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /** Firebase starts: the first time, a token is issued and the app's service told of it. */
    public static synchronized void start(Context context) {
        store = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        if (store.contains("token")) return;
        store.edit().putString("token", UUID.randomUUID().toString()).commit();
        context.startService(new Intent(TOKEN_REFRESH).setPackage(context.getPackageName()));
    }

    public String getId() {
        return id;
    }

    /** The token issued to this install; null until Firebase has started. */
    public String getToken() {
        return store == null ? null : store.getString("token", null);
    }
}
