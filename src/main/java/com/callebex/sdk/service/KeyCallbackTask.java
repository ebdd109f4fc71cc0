/*
 * Ends a key in two phases: run finds the local key, stops this phone's emission of it, attaches
 * its unsynchronized vehicle syntheses to a payload and sends the end-key request with this object
 * as listener, which then gets onError or onSuccess. endingBooking is set in run and cleared on
 * either answer; success queues EndKeyRunnable on the database executor.
 */
package com.callebex.sdk.service;

import android.util.Log;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.core.convert.ApiMapper;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;

import java.util.List;

/**
 * API callback and background task for the end key operation
 */
public final class KeyCallbackTask implements ApiCallback<KeyAccess>, Runnable {
    public final CalleBexService2 service;
    public OtaKeyRequest request;
    public final EndKeyCallback callback;

    public KeyCallbackTask(CalleBexService2 pservice, OtaKeyRequest or, EndKeyCallback c) {
        service = pservice;
        request = or;
        callback = c;
    }

    @Override
    public void run() {
        // Lookup uses both the OTA id and the external id; if nothing matches, the caller gets
        // ERROR_SDK_OBJECT_NOT_FOUND with HTTP_OK, no request is sent and endingBooking stays
        // unchanged.
        Key key = KeyHelper.findKey(request.getOtaId(), request.getExtId());
        if (key == null) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "You are trying to end a key which is not anymore in the SDK");
            service.dispatchApiFailure(callback, HttpStatus.HTTP_OK, ApiCode.ERROR_SDK_OBJECT_NOT_FOUND);
            return;
        }
        // set while the end key request is in progress
        service.endingBooking=true;
        // Also checking that we do not mess if the key is being emitted from this phone.
        if (service.emitKey != null && service.emitKey.getOtaId().equals(request.getOtaId()))
            service.forceStopKeyEmit();
        OtaKeyPayload payload = new OtaKeyPayload(request);
        // attach the not yet synchronized vehicle syntheses of this key
        List<VehicleSynthesis> vehicleSyntheses;
        // A key without a vehicle still reaches the API, with null handed to the synthesis mapper.
        if (key.getVehicle() == null) {
            OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "Vehicle is null in Key object");
            vehicleSyntheses = null;
        } else {
            long keyId = key.getId().longValue();
            long vehicleId = key.getVehicle().getId().longValue();
            // Placeholders bind in order to vehicle id, SyncState.NEW and key id, so only this
            // key's syntheses still marked new for this vehicle are sent.
            vehicleSyntheses = new Select().from(VehicleSynthesis.class)
                    .where("Vehicle = ? AND SyncState = ? AND Key = ?", Long.valueOf(vehicleId),
                            SyncState.NEW, Long.valueOf(keyId))
                    .execute();
        }
        payload.setVehicleSynthesisList(
                ApiMapper.toApiSynthesisItems(vehicleSyntheses));
        service.mApi.endKey(payload, this);
    }

    @Override
    public void onError(HttpStatus status, ApiCode errorCode) {
        // Cleared before forwarding, so the flag is already false when the caller hears of the
        // failure.
        service.endingBooking=false;
        // forward error to callback
        service.dispatchApiFailure(callback, status, errorCode);
    }

    @Override
    public void onSuccess(KeyAccess response) {
        service.endingBooking=false;
        // The local update runs on the database executor and gets this task together with the
        // response.
        service.databaseExecutor.execute(new EndKeyRunnable(this, response));

    }
}
