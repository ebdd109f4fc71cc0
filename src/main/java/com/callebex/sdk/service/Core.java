package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.callback.UseKeyCallback;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.List;

/**
 * <p>The Core Package provides access to SDK general actions.</p>
 */
public interface Core {
    /**
     * Setup the app for production or development
     */
    void configureEnvironment(Url serverEnvironment);

    /**
     * Configure network timeouts
     * @param connectionTimeout in ms
     * @param socketTimeout in ms
     */
    boolean configureNetworkTimeouts(int connectionTimeout, int socketTimeout);

    /**
     * Enable or disable Gps position fetching (get current position from phone GPS or not)
     * @param isEnabled true => enable GPS fetch
     */
    void enablePhoneGpsPosition(boolean isEnabled);

    /**
     * Use the given OtaKey
     * <p>@param parameter key to use</p>
     * <p>@param callback Key response</p>
     */
    void useKey(OtaKey parameter, UseKeyCallback callback);

    /**
     * Move a key to used key.
     * <p>@param callback</p>
     */
    void switchToKey(OtaKey keyToSwitch, SwitchToKeyCallback callback);

    /**
     * get AppId
     * <p>@return the current app Id</p>
     */
    String getAppId();

    /**
     * Open Session on Ota Server
     * <p>@param request session infos</p>
     * <p>@param callback Session response</p>
     */
    void openSession(OtaSessionRequest request, AuthenticateCallback callback);

    /**
     * Closes away the current session.
     */
    void closeSession();

    /**
     * get OtaAccessDevice Token
     * <p>@return the current access device Token</p>
     */
    String getAccessDeviceToken();

    /**
     * get Access Device Token
     * <p>@param refreshNeeded if the token is updated.</p>
     * <p>@return the current access device Token</p>
     */
    String getAccessDeviceToken(boolean refreshNeeded);

    /**
     * Consult on-phone records of your access.
     * <p>@param targetKey to open back history from</p>
     */
    List<OtaVehicleData> getVehicleDataHistory(OtaKey targetKey) ;

    /**
     * Consult on-phone records of your access, in a loader asynchronous way.
     * <p>@param targetKey to open back history from</p>
     * <p>@param callback history response</p>
     */
    void getVehicleDataHistory(OtaKey targetKey, DataLoader<List<OtaVehicleData>> callback);

    /**
     * Consult on-phone last connection records of your access.
     * <p>@param targetKey to open back history from</p>
     */
    OtaLastVehicleData getLastVehicleData(OtaKey targetKey) ;

    /**
     * Sets the access device to use.
     * @param accessDeviceId ato_id
     * @param accessDeviceToken ato_token
     */
    void debugSetAccessDevice(String accessDeviceId, String accessDeviceToken);

    /**
     * Get the keys known by the Sdk
     * @param callback list of keys
     */
    void getLocalKeys(DataLoader<List<OtaKey>> callback);

    /**
     * Get the keys known by the Sdk
     * @return keys
     */
    List<OtaKey> getLocalKeys();

    /**
     * Return an OtaKey matching the keyId or the keyName
     * <p>@param keyId searched</p>
     * <p>@param keyName searched</p>
     * <p>@return the OtaKey found</p>
     */
    OtaKey getOtaKey(final Long keyId, final String keyName);

    /**
     * Get ato_is_active
     * <p>@return true if authenticated</p>
     */
    boolean isAuthenticated();

    /**
     * @return the last vehicle data status
     */
    OtaVehicleData getLastVehicleData();

    /**
     * @return The key used by the Sdk.
     */
    OtaKey getUsedKey();

    /**
     * Returns the remaining tokens of a key
     * @param targetKey key to count the tokens of
     * @return how many tokens are left
     */
    int getRemainingTokenAmount(OtaKey targetKey);

    /**
     * Deletes all the remaining tokens belonging to a key @param targetKey
     * @param targetKey remove tokens from targetKey
     */
    boolean cleanTokens(OtaKey targetKey);
}
