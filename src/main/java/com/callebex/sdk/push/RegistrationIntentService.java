/*
 * Runs on the IntentService worker thread to get a Firebase token, then broadcasts it locally as
 * GcmHelper.REGISTRATION_COMPLETE with the token under GcmHelper.REGISTRATION_ID_KEY, where
 * GcmHelper's receiver picks it up.
 */
package com.callebex.sdk.push;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RegistrationIntentService extends IntentService {

    public static final String TAG = "RegIntentService"; //$NON-NLS-1$

    public static final String TOKEN = "com.callebex.sdk.push.FCM_TOKEN";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        // A caller may supply the token directly in the TOKEN extra, which skips the Firebase
        // lookup.
        String token = intent.getStringExtra(TOKEN);
        // GcmHelper starts this service with only the sender id: the token is fetched here.
        if (token == null) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        Intent registrationComplete = new Intent(GcmHelper.REGISTRATION_COMPLETE);
        // The token may be null if Firebase has none yet; the broadcast is still sent, and
        // GcmHelper's receiver drops it.
        registrationComplete.putExtra(GcmHelper.REGISTRATION_ID_KEY, token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

}
