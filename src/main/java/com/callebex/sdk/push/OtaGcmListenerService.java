/*
 * Receives Firebase data messages and forwards server payloads to CalleBexService.
 * onMessageReceived needs both the message and messageAction keys and accepts only messages whose
 * identifier equals NOTIFICATION_ID, ignoring case. It then cleans the message text and starts
 * CalleBexService with it in the com.callebex.sdk.SERVER_DATA extra.
 */
package com.callebex.sdk.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callebex.sdk.service.CalleBexService;

import java.util.Map;

public class OtaGcmListenerService extends FirebaseMessagingService {

    public static final String TAG = "OtaGcmListenerService";

    public static final String KEY_MESSAGE = "message";

    public static final String KEY_ACTION = "messageAction";

    public static final String KEY_ENCRYPTED = "isEncrypted";

    public static final String KEY_ID = "messageIdentifier";

    public static final String KEY_SIGNATURE = "auth-signature";

    public static final String KEY_COUNTER = "auth-counter";

    public static final String NOTIFICATION_ID = "CALLEBEX_KEYRAMISU";

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        // Messages lacking either key are ignored, including messages whose data map is empty.
        if (data.containsKey(KEY_ACTION) && data.containsKey(KEY_MESSAGE)) {
            data.get(KEY_ACTION);
            String message = data.get(KEY_MESSAGE);
            data.get(KEY_ENCRYPTED);
            String messageIdentifier = data.get(KEY_ID);

            // Only payloads whose identifier matches NOTIFICATION_ID, ignoring case, are forwarded
            // to CalleBexService.
            if (messageIdentifier != null
                    && messageIdentifier.equalsIgnoreCase(NOTIFICATION_ID)
                    && message != null) {
                // Strip escape characters and the surrounding quotes
                message = message.replace("\\", "");
                // Example: a message arriving as "{\"k\":1}", quotes included, first loses its
                // backslashes to become "{"k":1}", then loses its first and last characters,
                // leaving {"k":1}.
                message = message.substring(1, message.length() - 1);
                Intent nfcIntentService = new Intent(this, CalleBexService.class);
                // The cleaned text is the only data the intent carries; the receiving side reads
                // it under this extra name.
                nfcIntentService.putExtra("com.callebex.sdk.SERVER_DATA", message);
                startService(nfcIntentService);
            }

        }

    }
}
