package com.callebex.sdk.service.core.callback;

import com.callebex.sdk.service.CalleBexService;

/**
 * Receives the bound service once it is ready.
 */
public interface ServiceStateCallback {
    void onServiceReady(CalleBexService service);
}
