// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid, not served): a plain
// service; with no messaging server no token refresh ever arrives.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
