/*
 * Stand-in for firebase-iid's FirebaseInstanceIdService (in firebase-iid up to 18, absent from every
 * served version): the service Firebase started when the instance id token was refreshed. Nothing
 * refreshes a token here; the subclass's onTokenRefresh runs when it is called.
 */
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
