/*
 * Reacts to a Firebase instance ID token refresh by reading the new token and passing it to
 * RegistrationIntentService as an Intent extra, so registration happens in that service.
 */
package com.callebex.sdk.push;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * IId push received service
 *
 * <p>Used internally by the CalleBex SDK</p>
 * @hide
 */
public class OtaInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = "OtaInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra(RegistrationIntentService.TOKEN, refreshedToken);
        // startService returns at once, so onTokenRefresh does not wait for registration to
        // finish.
        startService(intent);
    }
}
