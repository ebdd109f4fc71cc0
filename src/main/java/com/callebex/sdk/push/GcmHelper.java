/*
 * Obtains a Firebase messaging token for the device and hands it to a GcmRegistrationListener. The
 * constructor registers mRegistrationBroadcastReceiver with the local broadcast manager for
 * REGISTRATION_COMPLETE, checks Google Play Services, and then starts RegistrationIntentService
 * with the sender id. That service broadcasts the token back under REGISTRATION_ID_KEY, and the
 * receiver passes any non-empty value to the listener. The receiver is registered before the
 * service starts so the reply broadcast is not missed, and stop unregisters it.
 */
package com.callebex.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class GcmHelper {

    /**
     * Action shared with RegistrationIntentService: the broadcast it sends and the IntentFilter
     * built in the constructor must use the same string.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String TAG = "GcmHelper"; //$NON-NLS-1$
    public static final String SENDER_ID_KEY = "senderId"; //$NON-NLS-1$
    public static final String REGISTRATION_ID_KEY = "registrationId"; //$NON-NLS-1$
    /**
     * Created as a field initialiser, so it already exists when the constructor body registers it.
     */
    public BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Null intents and intents without the token extra are dropped;
            // RegistrationIntentService can send a null token when Firebase has none yet.
            if (intent == null || intent.getStringExtra(REGISTRATION_ID_KEY) == null) {
                new StringBuilder("Receive intent from GCM with empty intent ? ").append(intent == null).toString();
                return;
            }
            String fcmId = intent.getStringExtra(REGISTRATION_ID_KEY);
            // An empty string is also dropped, so the listener only receives tokens with at least
            // one character.
            if (!TextUtils.isEmpty(fcmId)) {
                gcmRegistrationListener.onGcmId(fcmId);
            }
        }
    };
    public GcmRegistrationListener gcmRegistrationListener;

    public GcmHelper(final Context context, final String senderId, final GcmRegistrationListener gcmRegistrationListener) {
        // With either argument null, nothing is registered, no service is started, and
        // gcmRegistrationListener stays null.
        if (context == null || gcmRegistrationListener == null) {
            return;
        }
        this.gcmRegistrationListener = gcmRegistrationListener;
        LocalBroadcastManager.getInstance(context).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(REGISTRATION_COMPLETE));
        // When Play Services is unavailable, the listener hears onGcmNotSupported instead of a
        // token, and the receiver stays registered until stop is called.
        if (!checkPlayServices(context)) {
            this.gcmRegistrationListener.onGcmNotSupported();
            return;
        }
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra(SENDER_ID_KEY, senderId);
        context.startService(intent);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices(final Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        // Any result other than ConnectionResult.SUCCESS, such as missing or outdated Play
        // Services, counts as unsupported; no resolution dialog is offered.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Counterpart to the registration in the constructor. LocalBroadcastManager keeps one instance
     * per application, so any context of the app reaches the same registration.
     */
    public void stop(final Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * Listener to notify when user has registered correctly and a GCM id is available
     */
    public interface GcmRegistrationListener {

        /**
         * Triggered when the registration was well done
         *
         * @param gcmId id for this device
         */
        void onGcmId(String gcmId);

        /**
         * Triggered when the device doesn't support Google Service Play (necessary for GCM)
         */
        void onGcmNotSupported();
    }

}
