/*
 * Handles a server-time response. On success it stores the server clock minus the local clock in
 * AbstractApi.timeOffset and reports true. On error it reports false with the status and code,
 * leaving the offset unchanged.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.callback.LongCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.Calendar;

final class KeyManager$2 extends LongCallback {

    @Override
    public final void onLong(Long l) {
        // Example: a server time of 1,000,500 ms and a local time of 1,000,000 ms give an offset
        // of 500; a server clock behind the local one gives a negative offset.
        long now = Calendar.getInstance().getTimeInMillis();
        // offset between the server clock and the local clock
        AbstractApi.timeOffset = l.longValue() - now;
        callback.onResult(true, null, null);
    }

    @Override
    public final void onError(HttpStatus status, ApiCode code)  {
        callback.onResult(false, status, code);
    }

    KeyManager$2(KeyManager keymanager, KeyManager.SyncCallback listener) {
        super();
        outer = keymanager;
        callback = listener;
    }

    private KeyManager outer;
    private KeyManager.SyncCallback callback;
}
