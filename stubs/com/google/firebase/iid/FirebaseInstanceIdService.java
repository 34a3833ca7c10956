// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid, not served): a plain
// service that hands a token refresh (com.google.firebase.INSTANCE_ID_EVENT, sent by
// FirebaseInstanceId when it issues the token) to onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FirebaseInstanceId.TOKEN_REFRESH.equals(intent.getAction())) onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
