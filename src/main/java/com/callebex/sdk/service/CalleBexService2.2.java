package com.callebex.sdk.service;

import android.app.Service;
import android.content.Context;
import android.util.Log;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.KeyManager;
import com.callebex.sdk.api.request.OtaSessionBody;
import com.callebex.sdk.ble.BleManager;
import com.callebex.sdk.ble.listener.EventListener;
import com.callebex.sdk.core.convert.CsmConverter;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.keys.LogActionRepository;
import com.callebex.sdk.push.PushMessage;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaPushData;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.push.enumerator.OtaPushEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        BluetoothOffListener, NfcActionListener {

    // State advanced by the control-flow checks at the end of each method.
    public static int sequenceIndex;
    public static int opIndex;

    public KeyManager mApi;
    public BleManager mBleManager;
    public Key mUsedKey;
    /**
     * A single worker thread runs log inserts and resetLogState in the order they were submitted.
     * None of that work runs on the caller's thread.
     */
    public Executor databaseExecutor = Executors.newSingleThreadExecutor();
    public boolean isTimeSet = false;

    public enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    /**
     * Does nothing unless a key is in use. The keep-alive is stopped only when a Bluetooth manager
     * existed. The used key is cleared either way.
     */
    final void killBluetooth() {
        int base = opIndex;
        int next = (base & 0x26) + (base | 0x26) - 0 - 1;
        sequenceIndex = next % 128;
        int parity = next % 2;
        // kill
        if (mUsedKey != null) {
            int keyBase = sequenceIndex;
            int keySum = (keyBase & 0x12) + (keyBase | 0x12);
            int keyStep = (keySum & ~0) + (keySum | 0xffffffff);
            opIndex = keyStep % 128;
            int keyParity = keyStep % 2;
            if (mBleManager != null) {
                int bleBase = opIndex;
                int bleShifted = (bleBase ^ 0x69 | bleBase & 0x69) << 1;
                int bleNegated = -(~bleBase & 0x69 | bleBase & ~0x69);
                int bleNext = (bleShifted ^ bleNegated) + ((bleNegated & bleShifted) << 1);
                sequenceIndex = bleNext % 128;
                int bleParity = bleNext % 2;
                OtaLogger.log(Log.WARN, "CalleBexService", "killing bluetooth !");
                // The listener is detached before disconnect, so any event raised while
                // disconnecting no longer reaches this service's notify methods.
                mBleManager.setListener(null);
                mBleManager.disconnect();
                // Nulled so the next connection starts from a new manager. listenBleEvent
                // dereferences mBleManager without a check, so it must not run after this point.
                mBleManager = null;

                stopKeepServiceAlive();
                int stopBase = sequenceIndex;
                int stopMasked = stopBase & 0x13;
                int stopMerged = stopBase ^ 0x13 | stopMasked;
                int stopNext = (stopMasked ^ stopMerged) + ((stopMerged & stopMasked) << 1);
                opIndex = stopNext % 128;
                int stopParity = stopNext % 2;
            }
            // Runs even when mBleManager was already null, so a used key never outlives
            // killBluetooth.
            setUsedKey(null);
            int usedNext = opIndex + 28 - 1;
            sequenceIndex = usedNext % 128;
            int usedParity = usedNext % 2;
        }
        int last = opIndex + 107;
        sequenceIndex = last % 128;
        if (last % 2 != 0) {
            ((CalleBexService2) null).superHashCode();
        }
    }

    /**
     * Precondition: mBleManager is non-null. Calling setListener again replaces any listener set
     * earlier.
     */
    private void listenBleEvent() {
        mBleManager.setListener(new EventListener() {
            @Override
            public void onEvent(EventValue eventValue) {
                OtaOperation operation = CsmConverter.toOtaOperation(eventValue.getEventByte());
                OtaState state = CsmConverter.toOtaState(eventValue.getEventByte());

                OtaLogger.log(Log.DEBUG, "CalleBexService", "General action event [" + operation + ", " + state + "], registered callback: " + com.callebex.sdk.service.CalleBexService2.this.callbacks.size());

                // Engine start/stop and door lock/unlock go to notifyEvent with the raw event and
                // return early. They are neither logged nor passed to notifyActionPerformed. Every
                // other operation is logged and then reported.
                if (!Arrays.asList(
                        OtaOperation.ENGINE_START,
                        OtaOperation.ENGINE_STOP,
                        OtaOperation.LOCK_DOORS,
                        OtaOperation.UNLOCK_DOORS
                ).contains(operation)) {

                    log("listenBleEvent",
                            "Registered listeners:" + com.callebex.sdk.service.CalleBexService2.this.callbacks.size(),
                            LogSource.CSM,
                            "onActionPerformed",
                            "Op:" + operation + ",St:" + state,
                            true);
                } else {
                    notifyEvent(eventValue);
                    return;
                }

                notifyActionPerformed(operation, state);
            }

            @Override
            public void onBluetoothStateChanged(BluetoothState newBluetoothState, BluetoothState oldBluetoothState) {
                OtaLogger.log(Log.INFO, "CalleBexService", "General bluetooth state changed event, registered callback: " + com.callebex.sdk.service.CalleBexService2.this.callbacks.size());

                // new state sanity check
                if (newBluetoothState == BluetoothState.DISCONNECTED) {

                    // dismiss ongoing dialog
                    onDismissDialog();

                    // reset time session
                    isTimeSet = false;
                }

                // Only the transitions into CONNECTED from CONNECTING, and into DISCONNECTED from
                // CONNECTED or DISCONNECTING, are written to the log. Every transition, including
                // these, still reaches notifyBleEvent.
                if ((newBluetoothState == BluetoothState.CONNECTED && oldBluetoothState == BluetoothState.CONNECTING)
                        || (newBluetoothState == BluetoothState.DISCONNECTED && oldBluetoothState == BluetoothState.CONNECTED)
                        || (newBluetoothState == BluetoothState.DISCONNECTED && oldBluetoothState == BluetoothState.DISCONNECTING)) {
                    log(
                            "listenBleEvent",
                            null,
                            LogSource.CSM,
                            "onBluetoothStateChanged::" + newBluetoothState.toString(),
                            null,
                            true);
                }

                notifyBleEvent(newBluetoothState, oldBluetoothState);
            }
        });
        int state = opIndex;
        int masked = state & 0x37;
        int next = ((state | 0x37) & ~masked) - ~-(-(masked << 1)) - 1;
        sequenceIndex = next % 128;
        int parity = next % 2;
    }

    /**
     * Returns before anything is written; the insert and console line run later on
     * databaseExecutor. When notify is true, tag is ignored and "CalleBexService" is always used.
     */
    final synchronized void log(final String caller, final String tag, final LogSource logSource, final String in,
                                final String detail, final boolean notify) {
        databaseExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed insert is only reported to the console. The log line below
                            // is still printed.
                            getLogActionRepository().insertLog(logSource, in, detail);
                        } catch (Exception e) {
                            OtaLogger.log(Log.ERROR, "CalleBexService", "ERROR insertLog " + e.getLocalizedMessage());
                        }

                        // basic
                        if (!notify) {
                            if (tag != null) {
                                OtaLogger.log(Log.DEBUG, tag, caller + " Log >> [" + logSource + "." + in + "] - " + detail);
                            } else {
                                OtaLogger.log(Log.DEBUG, "CalleBexService", caller + " Log >> [" + logSource + "." + in + "] - " + detail);
                            }
                        } else { // enhanced
                            OtaLogger.log(Log.DEBUG, "CalleBexService", caller + " Log >> [" + logSource + "." + in + "] - " + detail);
                        }
                    }
                });
        int state = opIndex;
        int masked = state & 0x79;
        int next = masked + (state ^ 0x79 | masked);
        sequenceIndex = next % 128;
        int parity = next % 2;
    }

    private void onReceivePushEvent(String message) {
        // Gson returns null for a null or empty message, which is handled below. Malformed JSON
        // throws and is not caught here.
        PushMessage pushEvent = new Gson().fromJson(message, PushMessage.class);
        if (pushEvent == null) {
            int state = sequenceIndex;
            int masked = state & 0x5f;
            int next = masked - ~-(-(state ^ 0x5f | masked)) - 1;
            opIndex = next % 128;
            int parity = next % 2;
            return;
        }

        // keyId is a boxed Long and may be null. It is forwarded unchanged into the requests and
        // push data.
        final Long keyId = pushEvent.getKeyId();
        OtaPushEvent pushAction = pushEvent.getMessageAction();
        // Switching on a null action throws NullPointerException.
        switch (pushAction) {
            case CREATE_KEY: {
                // The result is delivered later through the callback. Success carries the fetched
                // key; failure carries only the event and key id.
                getKey(
                        new OtaKeyRequest.GetKeyBuilder().setOtaId(keyId).create(),
                        new GetKeyCallback() {
                            @Override
                            public void onGetKey(OtaKey otaKey) {
                                OtaPushData pushData = new OtaPushData();
                                pushData.setOtaPushEvent(OtaPushEvent.CREATE_KEY);
                                pushData.setKeyId(keyId);
                                pushData.setOtaKey(otaKey);

                                com.callebex.sdk.service.CalleBexService2.this.dispatchPushEventSuccess(pushData);
                            }

                            @Override
                            public void onApiError(HttpStatus status, ApiCode apiCode) {
                                OtaPushData pushData = new OtaPushData();
                                pushData.setOtaPushEvent(OtaPushEvent.CREATE_KEY);
                                pushData.setKeyId(keyId);

                                dispatchPushEventFailure(pushData, status, apiCode);
                            }
                        });
                int state = opIndex;
                int mixed = state ^ 0x6d;
                int carry = (state & 0x6d) << 1;
                int next = (mixed & carry) + (carry | mixed);
                sequenceIndex = next % 128;
                if (next % 2 != 0) {
                    int trap = 24;
                    int failure = trap / 0;
                }
                return;
            }
            // RESTITUTE_KEY and CANCEL_KEY share one path. Both are reported as RESTITUTE_KEY in
            // the push data.
            case RESTITUTE_KEY:
            case CANCEL_KEY:
                try {
                    endKey(
                            new OtaKeyRequest.EndKeyBuilder(keyId).create(),
                            new EndKeyCallback() {
                                @Override
                                public void onEndKey(OtaKey otaKey) {
                                    OtaPushData pushData = new OtaPushData();
                                    pushData.setOtaPushEvent(OtaPushEvent.RESTITUTE_KEY);
                                    pushData.setKeyId(keyId);
                                    pushData.setOtaKey(otaKey);

                                    com.callebex.sdk.service.CalleBexService2.this.dispatchPushEventSuccess(pushData);
                                }

                                @Override
                                public void onApiError(HttpStatus status, ApiCode apiCode) {
                                    OtaPushData pushData = new OtaPushData();
                                    pushData.setOtaPushEvent(OtaPushEvent.RESTITUTE_KEY);
                                    pushData.setKeyId(keyId);

                                    dispatchPushEventFailure(pushData, status, apiCode);
                                }
                            });
                } catch (Exception e) {
                    OtaLogger.log(Log.ERROR, "CalleBexService", "IllegalArgumentException: " + e.getLocalizedMessage());

                    OtaPushData pushData = new OtaPushData();
                    pushData.setOtaPushEvent(OtaPushEvent.RESTITUTE_KEY);
                    pushData.setKeyId(keyId);

                    dispatchPushEventFailure(pushData, HttpStatus.HTTP_UNDEFINED, ApiCode.ERROR_SDK_OBJECT_NOT_FOUND);
                    break;
                }
                {
                    int state = opIndex;
                    int low = state & 1;
                    int rest = (state | 1) & ~low;
                    int carry = -(-(low << 1));
                    int next = (rest ^ carry) + ((rest & carry) << 1);
                    sequenceIndex = next % 128;
                    if (next % 2 == 0) {
                        return;
                    }
                    int trap = 67;
                    int failure = trap / 0;
                    return;
                }
            // UPDATE_KEY issues no request and dispatches nothing.
            case UPDATE_KEY: {
                int state = sequenceIndex;
                int masked = state & 0xb;
                int combined = -(-(state ^ 0xb | masked));
                int next = (masked & combined) + (combined | masked);
                opIndex = next % 128;
                int parity = next % 2;
                return;
            }
            case GET_KEYS: {
                // GET_KEYS sets no key id in the push data, only the event and the key list.
                getKeys(new GetKeysCallback() {
                    @Override
                    public void onGetKeys(List<OtaKey> list) {
                        OtaPushData pushData = new OtaPushData();
                        pushData.setOtaPushEvent(OtaPushEvent.GET_KEYS);
                        pushData.setOtaKeyList(list);

                        com.callebex.sdk.service.CalleBexService2.this.dispatchPushEventSuccess(pushData);
                    }

                    @Override
                    public void onApiError(HttpStatus status, ApiCode apiCode) {
                        OtaPushData pushData = new OtaPushData();
                        pushData.setOtaPushEvent(OtaPushEvent.GET_KEYS);

                        dispatchPushEventFailure(pushData, status, apiCode);
                    }
                });
                int state = sequenceIndex;
                int masked = state & 5;
                int next = masked + (state ^ 5 | masked);
                opIndex = next % 128;
                if (next % 2 != 0) {
                    return;
                }
                int trap = 29;
                int failure = trap / 0;
                return;
            }
            // Any other action is ignored.
            default:
                break;
        }
        int state = opIndex;
        int masked = state & 0x35;
        int combined = -(-(state | 0x35));
        int next = (masked ^ combined) + ((combined & masked) << 1);
        sequenceIndex = next % 128;
        int parity = next % 2;
    }

    /**
     * The result reaches authenticateCallback asynchronously. The callback may be null; on success
     * a null callback is skipped.
     */
    private void openInternalSession(final OtaSessionRequest keyRequest, String deviceId, final AuthenticateCallback authenticateCallback) {
        OtaSessionBody body = new OtaSessionBody(keyRequest);

        // Only the language code is sent, for example "fr", without a country.
        String lang = Locale.getDefault().getLanguage();

        body.setLocale(lang);
        body.setPushDeviceId(deviceId);

        // update secret value
        getSecurityManager().setSecret(keyRequest.getDeviceToken());

        // ota manager call
        mApi.authenticate2(body, new ApiCallback() {
            @Override
            public void onSuccess(Object nothing) {
                if (authenticateCallback != null) {
                    authenticateCallback.onAuthenticated();
                }
            }

            @Override
            public void onError(HttpStatus status, ApiCode apiCode) {
                // Errors are passed to handleServiceApiError even when the callback is null.
                handleServiceApiError(authenticateCallback, status, apiCode);
            }
        });
        int state = sequenceIndex;
        int next = ((state | 0x5b) << 1) - (state ^ 0x5b);
        opIndex = next % 128;
        int parity = next % 2;
    }

    /**
     * Marks every stored log action as new again, on the database executor.
     */
    private void resetLogState() {
        databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getLogActionRepository();
                    List<LogAction> list = new Select().from(LogAction.class).execute();
                    // A null or empty table leaves nothing to update. Any exception in this task
                    // is swallowed, so callers get no signal of failure.
                    if (list != null && !list.isEmpty()) {
                        getLogActionRepository();
                        LogActionRepository.updateSyncState(list, SyncState.NEW);
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        });
        int state = sequenceIndex;
        int shifted = (state | 0x25) << 1;
        int negated = -(state ^ 0x25);
        int next = (shifted ^ negated) + ((negated & shifted) << 1);
        opIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        int trap = 3;
        int failure = trap / 0;
    }

    /**
     * Deletes the stored keys and vehicle data, resets the session flags,
     * stops Bluetooth, regenerates the credentials and reloads the API.
     */
    private void resetSdkValues() {
        OtaLogger.log(Log.WARN, "CalleBexService", "resetSdkValues() erase all data");
        try {
            // key manager
            new Delete().from(VehicleSynthesis.class).execute();
            new Delete().from(LastVehicleSynthesis.class).execute();
            new Delete().from(VirtualKey.class).execute();
            new Delete().from(Vehicle.class).execute();
            new Delete().from(Key.class).execute();

            int state = sequenceIndex;
            int masked = state & 0x7d;
            int combined = -(-(state | 0x7d));
            int next = (masked ^ combined) + ((combined & masked) << 1);
            opIndex = next % 128;
            int parity = next % 2;
        } catch (Exception e) {
            OtaLogger.log(Log.WARN, "CalleBexService", "resetSdkValues() Exception: " + e.getLocalizedMessage());
        }

        // reset internal variables
        getSecurityManager().setDefaultFlag(false);
        isTimeSet = false;

        // reset BLE service
        killBluetooth();

        // re-generate credentials
        String token = getSecurityManager().regenerateCredentials();
        OtaLogger.log(Log.DEBUG, "CalleBexService", "New AccessDeviceToken generated: " + token);

        // reload the API
        Url server = Url.valueOf(getSharedPreferences("CalleBexService", Context.MODE_PRIVATE).getString("PRODUCTION", Url.PRODUCTION.toString()));

        // Replaces the API client so later calls use the regenerated credentials and the selected
        // server.
        mApi = new KeyManager(this, server);
        int state = sequenceIndex;
        int next = (state & ~0x71 | ~state & 0x71) - ~-(-((state & 0x71) << 1)) - 1;
        opIndex = next % 128;
        int parity = next % 2;
    }
}
