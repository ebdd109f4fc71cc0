package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaVehicleRequest;

/**
 * <p>The Api Package gives access to REST Api, related to users actions on his vehicles / keys. For
 * most actions, the SDK require active Internet connection, check it with Android SDK.</p>
 * <p><i>ie: {@link android.net.ConnectivityManager#getActiveNetworkInfo()}</i></p>
 *
 */
public interface Api {
    /**
     * Creates key on OtaServer,
     * <p>@param otaKey Use OtaKeyRequest.Builder to init the request</p>.
     * <p>@param callback Server response</p>.
     */
    void createKey(OtaKeyRequest otaKey, CreateKeyCallback callback);

    /**
     * Make a request to enable key on OtaServer,
     * <p>@param otaKey Use OtaKeyRequest.Builder to init the request</p>.
     * <p>@param callback Server response</p>.
     */
    void enableKey(OtaKeyRequest otaKey, EnableKeyCallback callback);

    /**
     * Updates key on OtaServer,
     * <p>@param otaKey Use OtaKeyRequest.Builder to init the request</p>.
     * <p>@param callback Server response</p>.
     */
    void updateKey(OtaKeyRequest otaKey, UpdateKeyCallback callback);

    /**
     * Generates a new virtual key amount
     * <p>@param otaKey Use OtaKeyRequest.Builder to init the request</p>.
     * <p>@param callback Server response</p>.
     */
    void generateVirtualKeys(OtaKeyRequest otaKey, GenerateTokensCallback callback);

    /**
     * Ends a key,
     * <p>@param otaKey Use OtaKeyRequest.Builder to init the request</p>.
     * <p>@param callback Server response</p>.
     */
    void endKey(OtaKeyRequest otaKey, EndKeyCallback callback);

    /**
     * Calls the Api to receive an OtaKey from OtaServer
     * <p>@param request Use OtaKeyRequest.Builder to init the request</p>.
     * <p>@param callback Server response</p>.
     */
    void getKey(OtaKeyRequest request, GetKeyCallback callback);

    /**
     * Calls the Api to receive all of the CalleBex from OtaServer
     * <p>@param callback Server response</p>.
     */
    void getKeys(GetKeysCallback callback);

    /**
     * Calls the Api to receive all of the OtaVehicles from OtaServer
     * <p>@param callback Server response</p>.
     */
    void syncVehicleData(SyncVehicleDataCallback callback);

    /**
     * Fetch vehicles (filtered if request fields are filled, none if not).
     * <p>@param request you can filter vehicles by using OtaVehicleRequest.Builder</p>.
     * <p>@param callback Server response</p>.
     */
    void getVehicles(OtaVehicleRequest request, GetVehiclesCallback callback);
}
