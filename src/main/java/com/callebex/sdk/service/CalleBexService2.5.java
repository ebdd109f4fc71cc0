package com.callebex.sdk.service;

import android.app.Service;
import android.util.Log;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.callebex.sdk.api.KeyManager;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.ble.BleManager;
import com.callebex.sdk.core.convert.CsmConverter;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.nfc.exception.NfcException;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.nfc.callback.LastNfcDataCallback;
import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Entry service of the SDK. Public calls check authentication, validate requests, forward them to
 * the key API or the BLE manager, and report back through optional callbacks that may be null.
 */
public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        BluetoothOffListener, NfcActionListener {

    // Rolling counters updated on every call of the service's methods
    public static int opIndex;
    public static int sequenceIndex;
    public KeyManager mApi;
    /**
     * Key used for engine commands. It is set only when getKey succeeds and is read by
     * enableEngine. Writes happen under locker.
     */
    public Key mUsedKey;
    /**
     * Guards key parsing and local inserts done from API response callbacks, and the assignment of
     * mUsedKey.
     */
    public final Object locker = new Object();
    /**
     * One worker thread, so queued end-key requests never run concurrently.
     */
    public Executor databaseExecutor = Executors.newSingleThreadExecutor();

    /**
     * Permit to follow SDK flow by logging different calls
     */
    public enum LogSource {
        CSM, EXTERNAL, INTERNAL
    }

    /**
     * Permit to ask engine starting or closing
     *
     * @param enable   requested engine state
     * @param callback object listening for starting or closing engine response
     */
    public void enableEngine(final boolean enable, final BleEnableEngineCallback callback) {
        // The counters are updated before the authentication check, so they advance even when the
        // call throws.
        int i = opIndex;
        int i1 = i & 0x2b;
        int i2 = -(-(i ^ 0x2b | i1));
        int i3 = (i1 & i2) + (i2 | i1);
        sequenceIndex = i3 % 128;
        int i4 = i3 % 2;
        // Every call that talks to the vehicle or the server first requires an active
        // authenticated session. Otherwise it throws CoreException rather than using the callback.
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        BleManager bleManager = getBleManager();
        if (bleManager != null) {
            // Engine commands need a virtual key derived from the key last fetched by getKey. If
            // there is none, the callback gets TOKENS_EMPTY and no BLE request is sent.
            final VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
            if (virtualKey == null) {
                int i6 = sequenceIndex;
                int i7 = i6 & 0x5b;
                int i8 = i6 ^ 0x5b | i7;
                int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
                opIndex = i9 % 128;
                if (i9 % 2 != 0) {
                    int i10 = 98 / 0;
                }
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                    int i10 = sequenceIndex;
                    int i11 = (i10 ^ 0x49 | i10 & 0x49) << 1;
                    int i12 = -(~i10 & 0x49 | i10 & ~0x49);
                    int i13 = (i11 & i12) + (i12 | i11);
                    opIndex = i13 % 128;
                }
                int i14 = sequenceIndex;
                int i15 = i14 | 0x1f;
                int i16 = (i15 << 1) - (~(i14 & 0x1f) & i15);
                opIndex = i16 % 128;
                if (i16 % 2 != 0) {
                    ((CalleBexService2) null).superHashCode();
                }
                return;
            }
            // The auto-renew flag passed here is the same flag that enablePhoneGpsPosition sets.
            getBleManager().performVehicleAction(enable, getSecurityManager().isAutoRenew(), VehicleAction.ENABLE_ENGINE, mUsedKey, virtualKey, new BleManager.Callback() {
                @Override
                public void onResult(List<BleManager.Result> results) {
                    // callback can be null
                    if (callback == null || results == null || results.isEmpty()) {
                        return;
                    }
                    BleManager.Result result = results.get(0);
                    // Only the first result is read. If it is null or belongs to another vehicle
                    // action, nothing is reported.
                    if (result != null && result.getVehicleAction() == VehicleAction.ENABLE_ENGINE) {
                        // The engine state comes from the requested direction combined with
                        // whether the vehicle answered action code 1. The last NFC vehicle data is
                        // attached to every response.
                        callback.onEngineResponse(OtaDataConverter.toEngineState(enable, result.getAction() == 1), getLastNfcVehicleData());
                    }
                }

                @Override
                public void onBleError(BleError error) {
                    // callback can be null
                    if (callback != null) {
                        callback.onBleError(error);
                    }
                }
            });
            int i6 = sequenceIndex;
            int i7 = i6 & 0x15;
            int i8 = -(-(i6 | 0x15));
            int i9 = (i7 & i8) + (i8 | i7);
            opIndex = i9 % 128;
            if (i9 % 2 != 0) {
                ((CalleBexService2) null).superHashCode();
            }
            return;
        }
        int i6 = opIndex;
        int i7 = i6 & 0x6d;
        int i8 = (i6 | 0x6d) & ~i7;
        int i9 = i7 << 1;
        int i10 = (i8 & i9) + (i8 | i9);
        sequenceIndex = i10 % 128;
        if (i10 % 2 == 0) {
            ((CalleBexService2) null).superHashCode();
        }
        // A missing BLE manager is also reported as TOKENS_EMPTY, so the caller cannot tell it
        // apart from a missing virtual key.
        if (callback != null) {
            int i11 = sequenceIndex;
            int i12 = i11 & 0x35;
            int i13 = ((i11 | 0x35) & ~i12) + (i12 << 1);
            opIndex = i13 % 128;
            callback.onBleError(BleError.TOKENS_EMPTY);
            if (i13 % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }
        int i14 = opIndex;
        int i15 = ((i14 ^ 0x5d | i14 & 0x5d) << 1) - ~-(~i14 & 0x5d | i14 & ~0x5d) - 1;
        sequenceIndex = i15 % 128;
        int i16 = i15 % 2;
    }

    /**
     * Permit to enable a key
     *
     * @param request  containing key id to enable
     * @param callback object listening for enabling key response
     */
    public void enableKey(OtaKeyRequest request, final EnableKeyCallback callback) {
        int i = sequenceIndex + 99 - 1;
        int i1 = ~i + ((i & ~0) << 1);
        opIndex = i1 % 128;
        boolean active = getSecurityManager().isActive();
        if (i1 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        if (!active) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // A null request and a request failing isValid are both rejected synchronously with
        // IllegalArgumentException, each with its own message, before any network call.
        if (request != null) {
            int i2 = sequenceIndex;
            int i3 = (i2 ^ 0x12) + ((i2 & 0x12) << 1);
            int i4 = ((i3 | 0xffffffff) << 1) - ~i3;
            opIndex = i4 % 128;
            boolean valid = request.isValid();
            if (i4 % 2 != 0) {
                int i5 = 52 / 0;
            }
            if (valid) {
                mApi.enableKey2(new OtaKeyPayload(request), new KeyManager.Callback() {
                    @Override
                    public void onResult(String data) {
                        // callback can be null
                        if (callback != null) {
                            // Parsing and storing happen only when a callback is present. With a
                            // null callback the enabled key is not stored locally.
                            Key key;
                            // The lock serialises key inserts with those done by getKey and
                            // generateVirtualKeys, which run on the response threads.
                            synchronized (locker) {
                                key = new Gson().fromJson(data, Key.class);
                                key.insert(true);
                            }
                            callback.onEnableKeyResponse(OtaDataConverter.toEnableKey(key));
                        }
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        // callback can be null
                        if (callback != null) {
                            callback.onEnableKeyError(code, errorMessage);
                        }
                    }
                });
                int i5 = opIndex + 29;
                // Counter update after the request has been handed to the API. The response
                // arrives later through the callback.
                sequenceIndex = i5 % 128;
                int i6 = i5 % 2;
                return;
            }
        }
        String s;
        if (request == null) {
            int i2 = opIndex + 122 - 1;
            sequenceIndex = i2 % 128;
            s = "OtaKeyRequest object cannot be null";
        } else {
            int i2 = opIndex;
            int i3 = i2 & 0x4f;
            int i4 = ((i2 | 0x4f) & ~i3) + (i3 << 1);
            sequenceIndex = i4 % 128;
            s = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(s);
    }

    /**
     * Sets whether the phone GPS position may be used.
     *
     * @param enable yes, the phone GPS position can be used
     */
    public void enablePhoneGpsPosition(boolean enable) {
        int i = opIndex;
        int i1 = i & 0x1f;
        int i2 = -(-(i ^ 0x1f | i1));
        int i3 = (i1 & i2) + (i2 | i1);
        sequenceIndex = i3 % 128;
        int i4 = i3 % 2;
        // This only toggles the security manager's auto-renew flag. enableEngine reads that flag
        // on each call.
        getSecurityManager().setAutoRenew(enable);
        int i5 = opIndex;
        int i6 = ((i5 | 0x2d) << 1) - (i5 ^ 0x2d);
        sequenceIndex = i6 % 128;
        int i7 = i6 % 2;
    }

    /**
     * Permit to end a key
     *
     * @param request  containing key id to end
     * @param callback object listening for given key ending response
     */
    public void endKey(final OtaKeyRequest request, final EndKeyCallback callback) {
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Validation runs synchronously on the calling thread and throws before anything is
        // queued. Only the network call is deferred to the executor.
        synchronized (locker) {
            if (request == null || !request.isValid()) {
                throw new IllegalArgumentException(request == null ? "OtaKeyRequest object cannot be null"
                        : "OtaKeyRequest has missing mandatory fields");
            }
            // The single-thread executor starts end-key requests one at a time, in the order they
            // were submitted.
            databaseExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mApi.endKey(new OtaKeyPayload(request), new KeyManager.Callback() {
                        @Override
                        public void onResult(String data) {
                            // callback can be null
                            if (callback != null) {
                                // The ended key is converted for the callback but, unlike the
                                // other key responses, it is not inserted locally.
                                Key key = new Gson().fromJson(data, Key.class);
                                callback.onEndKeyResponse(OtaDataConverter.convertKey(key));
                            }
                        }

                        @Override
                        public void onError(int code, String errorMessage) {
                            // callback can be null
                            if (callback != null) {
                                callback.onEndKeyError(code, errorMessage);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * @param request  containing mandatory parameters for token creation
     * @param callback object containing response method
     */
    public void generateVirtualKeys(OtaKeyRequest request, final GenerateTokensCallback callback) {
        int i = sequenceIndex;
        int i1 = ((i | 0x31) << 1) - (i ^ 0x31);
        opIndex = i1 % 128;
        int i2 = i1 % 2;
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (request != null) {
            int i3 = sequenceIndex;
            int i4 = ((i3 ^ 0x3b | i3 & 0x3b) << 1) - (~i3 & 0x3b | i3 & ~0x3b);
            opIndex = i4 % 128;
            int i5 = i4 % 2;
            if (request.isValid()) {
                mApi.generateToken2(new OtaKeyPayload(request), new KeyManager.Callback() {
                    @Override
                    public void onResult(String data) {
                        if (callback != null) {
                            Key key;
                            // Like enableKey, the generated key is stored only when a callback is
                            // present.
                            synchronized (locker) {
                                key = new Gson().fromJson(data, Key.class);
                                key.insert(true);
                            }
                            callback.onGenerateTokensResponse(OtaDataConverter.convertKey(key));
                        }
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        if (callback != null) {
                            callback.onGenerateTokensError(code, errorMessage);
                        }
                    }
                });
                int i6 = opIndex;
                int i7 = ((i6 | 9) << 1) - ~-(~i6 & 9 | i6 & ~9) - 1;
                sequenceIndex = i7 % 128;
                if (i7 % 2 == 0) {
                    int i8 = 93 / 0;
                }
                return;
            }
        }
        String s;
        if (request == null) {
            int i3 = opIndex;
            int i4 = i3 & 0x6b;
            int i5 = ((i3 | 0x6b) & ~i4) + (i4 << 1);
            sequenceIndex = i5 % 128;
            s = "OtaKeyRequest object cannot be null";
        } else {
            int i3 = sequenceIndex;
            int i4 = (i3 ^ 0x51) + ((i3 & 0x51) << 1);
            opIndex = i4 % 128;
            s = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(s);
    }

    /**
     * Returns the current access device token.
     */
    public String getAccessDeviceToken() {
        int i = sequenceIndex;
        int i1 = i | 0x75;
        int i2 = i1 << 1;
        int i3 = -(~(i & 0x75) & i1);
        int i4 = (i2 & i3) + (i3 | i2);
        opIndex = i4 % 128;
        int i5 = i4 % 2;
        // Delegates to the overload with false. The no-argument form always passes false.
        String accessDeviceToken = getAccessDeviceToken(false);
        int i6 = sequenceIndex + 10 - 1;
        opIndex = i6 % 128;
        int i7 = i6 % 2;
        return accessDeviceToken;
    }

    /**
     * Method for getting current appId
     */
    public String getAppId() {
        int i = sequenceIndex;
        int i1 = i & 3;
        int i2 = (i | 3) & ~i1;
        int i3 = i1 << 1;
        int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
        opIndex = i4 % 128;
        // The app id is the security manager's token. Unlike the other calls, there is no
        // authentication check here.
        String appId = getSecurityManager().getToken();
        if (i4 % 2 != 0) {
            int i5 = 16 / 0;
        }
        return appId;
    }

    /**
     * Permit to retrieve current bluetooth adapter state
     */
    public BluetoothState getBluetoothState() {
        int i = sequenceIndex + 116 - 1;
        opIndex = i % 128;
        boolean active = getSecurityManager().isActive();
        if (i % 2 != 0) {
            ((CalleBexService2) null).superHashCode();
        }
        if (!active) {
            throw new CoreException("The SDK is not authenticated.");
        }
        BluetoothState bluetoothState;
        // Any failure while reading the adapter state, including a missing BLE manager, is logged
        // and reported as DISCONNECTED instead of thrown.
        try {
            bluetoothState = getBleManager().getState();
        } catch (Exception e) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "getBluetoothState::Error::" + e.getMessage());
            return BluetoothState.DISCONNECTED;
        }
        int i1 = sequenceIndex;
        int i2 = i1 & 0x3b;
        int i3 = ((i1 ^ 0x3b | i2) << 1) - ~-((i1 | 0x3b) & ~i2) - 1;
        opIndex = i3 % 128;
        int i4 = i3 % 2;
        return bluetoothState;
    }

    /**
     * Permit to get a key.
     *
     * @param request  containing keyId
     * @param callback object containing key response and error methods
     */
    public void getKey(OtaKeyRequest request, final GetKeyCallback callback) {
        int i = opIndex;
        int i1 = i & 0x69;
        int i3 = (i ^ 0x69 | i1) << 1;
        int i4 = -((i | 0x69) & ~i1);
        int i5 = (i3 ^ i4) + ((i4 & i3) << 1);
        sequenceIndex = i5 % 128;
        int i6 = i5 % 2;
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (request != null) {
            int i7 = sequenceIndex;
            int i8 = (i7 ^ 0x56) + ((i7 & 0x56) << 1);
            int i9 = (i8 & ~0) + (i8 | 0xffffffff);
            opIndex = i9 % 128;
            int i10 = i9 % 2;
            if (request.isValid()) {
                // Fetching a key also selects it for later engine commands.
                mApi.fetchKey(new OtaKeyPayload(request), new KeyManager.Callback() {
                    @Override
                    public void onResult(String data) {
                        // The key is parsed, stored and made the used key before the callback
                        // check, so a successful fetch replaces mUsedKey even when no callback is
                        // given. enableEngine later depends on this key.
                        Key key = new Gson().fromJson(data, Key.class);
                        synchronized (locker) {
                            key.insert(true);
                            mUsedKey = key;
                        }
                        if (callback != null) {
                            callback.onGetKeyResponse(OtaDataConverter.convertKey(key));
                        }
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        if (callback != null) {
                            callback.onGetKeyError(code, errorMessage);
                        }
                    }
                });
                int i11 = sequenceIndex;
                int i12 = ((i11 | 0x7c) << 1) - (i11 ^ 0x7c) - 0 - 1;
                opIndex = i12 % 128;
                if (i12 % 2 != 0) {
                    int i13 = 23 / 0;
                }
                return;
            }
        }
        String s;
        if (request == null) {
            int i7 = sequenceIndex;
            int i8 = (i7 ^ 0x71) + ((i7 & 0x71) << 1);
            opIndex = i8 % 128;
            int i9 = i8 % 2;
            s = "OtaKeyRequest object cannot be null";
        } else {
            int i7 = opIndex;
            int i8 = (i7 | 0x5d) << 1;
            int i9 = -(i7 ^ 0x5d);
            int i10 = (i8 ^ i9) + ((i9 & i8) << 1);
            sequenceIndex = i10 % 128;
            s = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(s);
    }

    /**
     * Permit to retrieve all keys.
     * Callback will be sent with all keys as callback parameter
     *
     * @param callback object containing response method
     */
    public void getKeys(final GetKeysCallback callback) {
        int i = sequenceIndex;
        int i1 = (i & 0x1b) + (i | 0x1b);
        opIndex = i1 % 128;
        int i2 = i1 % 2;
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        mApi.getKeys2(new KeyManager.Callback() {
            @Override
            public void onResult(String data) {
                if (callback != null) {
                    // Arrays.asList gives a fixed-size list backed by the parsed array. Keys
                    // returned here are not stored locally.
                    List<Key> keys = Arrays.asList(new Gson().fromJson(data, Key[].class));
                    callback.onGetKeysResponse(OtaDataConverter.convertKeys(keys));
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (callback != null) {
                    callback.onGetKeysError(code, errorMessage);
                }
            }
        });
        int i3 = sequenceIndex;
        int i4 = i3 ^ 0x57;
        int i5 = (i3 & 0x57) << 1;
        int i6 = ((i4 | i5) << 1) - (i5 ^ i4);
        opIndex = i6 % 128;
        int i7 = i6 % 2;
    }

    /**
     * Permit to get last NFC data
     *
     * @param callback Allow to get part of NFC data
     */
    public void getLastNfcData(LastNfcDataCallback callback) {
        int i = sequenceIndex;
        int i1 = ((i | 0x7e) << 1) - (i ^ 0x7e);
        int i2 = ~i1 + ((i1 & ~0) << 1);
        opIndex = i2 % 128;
        int i3 = i2 % 2;
        if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        try {
            // Missing NFC support is reported through onNfcError with FEATURE_NOT_AVAILABLE, not
            // thrown to the caller.
            if (!isDeviceSupportNfc()) {
                throw new NfcException("Device does not support NFC", NfcError.FEATURE_NOT_AVAILABLE);
            }
            Synthesis lastNfcVehicleData = getLastNfcVehicleData();
            VehicleSynthesis vehicleSynthesis = new VehicleSynthesis();
            // Only the raw synthesis is copied into a fresh VehicleSynthesis. With no stored data,
            // vehicleSynthesis becomes null and the call ends with NO_OPERATION.
            if (lastNfcVehicleData != null) {
                vehicleSynthesis.setRawSynthesis(lastNfcVehicleData.getRawSynthesis());
                int i4 = opIndex;
                int i5 = i4 & 0x1f;
                int i6 = (i4 ^ 0x1f | i5) << 1;
                int i7 = -((i4 | 0x1f) & ~i5);
                int i8 = (i6 ^ i7) + ((i7 & i6) << 1);
                sequenceIndex = i8 % 128;
            } else {
                int i4 = sequenceIndex;
                int i5 = i4 & 0x1f;
                int i6 = -(-(i4 ^ 0x1f | i5));
                int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
                opIndex = i7 % 128;
                int i8 = i7 % 2;
                int i9 = sequenceIndex + 66;
                int i10 = ((i9 | 0xffffffff) << 1) - ~i9;
                opIndex = i10 % 128;
                int i11 = i10 % 2;
                vehicleSynthesis = null;
            }
            List<EventValue> lastNfcEvents = getLastNfcEvents();
            if (vehicleSynthesis != null) {
                int i4 = sequenceIndex + 10 - 1;
                opIndex = i4 % 128;
                int i5 = i4 % 2;
                if (lastNfcEvents != null) {
                    int i6 = sequenceIndex;
                    int i7 = i6 & 0x69;
                    int i8 = ((i6 ^ 0x69 | i7) << 1) - ((i6 | 0x69) & ~i7);
                    opIndex = i8 % 128;
                    int i9 = i8 % 2;
                    // A response needs both vehicle data and at least one event. The state is
                    // taken from the first event's byte only.
                    if (!lastNfcEvents.isEmpty()) {
                        // With a null callback and valid data, the method returns without
                        // reporting anything.
                        if (callback != null) {
                            int i10 = opIndex + 95 - 1 - 1;
                            sequenceIndex = i10 % 128;
                            int i11 = i10 % 2;
                            callback.onNfcLastData(CsmConverter.toOtaState(lastNfcEvents.get(0).getEventByte()),
                                    OtaDataConverter.toOtaVehicleData(vehicleSynthesis));
                            int i12 = sequenceIndex + 127 - 1 - 1;
                            opIndex = i12 % 128;
                            int i13 = i12 % 2;
                        }
                        int i10 = opIndex + 91 - 1;
                        int i11 = ((i10 | 0xffffffff) << 1) - ~i10;
                        sequenceIndex = i11 % 128;
                        int i12 = i11 % 2;
                        return;
                    }
                }
            }
            // No vehicle data or no event recorded from the last NFC exchange
            throw new NfcException("No NFC operation occurred", NfcError.NO_OPERATION);
        } catch (NfcException e) {
            if (callback != null) {
                callback.onNfcError(e.getError());
                int i4 = sequenceIndex;
                int i5 = i4 & 0x45;
                int i6 = i4 ^ 0x45 | i5;
                int i7 = (i5 ^ i6) + ((i6 & i5) << 1);
                opIndex = i7 % 128;
            }
            int i4 = opIndex;
            int i5 = i4 & ~0xf | ~i4 & 0xf;
            int i6 = -(-((i4 & 0xf) << 1));
            int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
            sequenceIndex = i7 % 128;
            if (i7 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }
    }

}
