/*
 * Told once vehicle data is synced; failures come through onApiError.
 */
package com.callebex.sdk.service.api.callback;

public interface SyncVehicleDataCallback extends ApiErrorCallback {
    void onVehicleDataSync();
}
