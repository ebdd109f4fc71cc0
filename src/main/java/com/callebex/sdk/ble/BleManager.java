/*
 * Runs one Bluetooth LE link to a vehicle: it scans for a device that matches a filter, connects
 * by turning on notifications for the RTC and event characteristics, and then writes action
 * tokens, writes RTC commands and polls RSSI. Connect, disconnect-request, vehicle-action, key,
 * RTC and measure calls queue tasks on one single-thread executor, so those tasks run one at a
 * time in the order they were submitted. The GATT reads and writes themselves go through the
 * GattManager queue. The link state lives in an AtomicReference, and every change is posted to the
 * main-thread handler for the event listener. The actionInProgress flag admits one vehicle action
 * at a time: it is set when an action locks, and cleared when callbacks report no more events, on
 * disconnect and on loss of the link. When no listener is registered, the manager itself or a
 * freshly built default callback takes the event.
 */
package com.callebex.sdk.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.ble.gatt.CharacteristicListener;
import com.callebex.sdk.ble.gatt.ConnectionListener;
import com.callebex.sdk.ble.gatt.GattManager;
import com.callebex.sdk.ble.gatt.OperationBundle;
import com.callebex.sdk.ble.gatt.ConnectListener;
import com.callebex.sdk.ble.gatt.operation.CharacteristicWriteOperation;
import com.callebex.sdk.ble.gatt.operation.GattSetNotificationOperation;
import com.callebex.sdk.ble.listener.CompletionListener;
import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.ble.listener.ErrorListener;
import com.callebex.sdk.ble.listener.EventListener;
import com.callebex.sdk.ble.listener.MeasureListener;
import com.callebex.sdk.ble.listener.ResultListener;
import com.callebex.sdk.ble.listener.FinishListener;
import com.callebex.sdk.ble.listener.SimpleListener;
import com.callebex.sdk.ble.listener.RtcTimeListener;
import com.callebex.sdk.ble.listener.StatusListener;
import com.callebex.sdk.ble.listener.VehicleListener;
import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.core.convert.ByteUtils;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements the listener interfaces itself so that it can stand in whenever a caller registered
 * none. Its run method delivers the result of a successful connection.
 */
@TargetApi(18)
public final class BleManager implements StatusListener, RtcTimeListener, EventListener, CharacteristicListener,
        ConnectionListener, Scanner.ScanCallback, Runnable {
    /**
     * Created in the constructor. This manager registers on it for event and RTC notifications and
     * for connection events, so those callbacks arrive here.
     */
    GattManager gattManager;
    GoogleApiClient apiClient;
    /**
     * Bound to the main looper, so every listener callback posted through it runs on the main
     * thread.
     */
    Handler handler;
    /**
     * Starts as DISCONNECTED. getStateReference hands the reference out, so code other than
     * setState can change it without the main-thread notification.
     */
    AtomicReference<BluetoothState> bluetoothState;
    /**
     * A null value means events go to this manager's logging fallback instead.
     */
    volatile EventListener listener;
    volatile BleActionCallback actionCallback;
    volatile SynthesisCollector synthesisCollector;
    private volatile CompletionListener scanListener;
    volatile StatusListener statusListener;
    volatile SimpleListener disconnectListener;
    volatile RtcTimeListener rtcTimeListener;
    private String scanFilter;
    /**
     * Set only by onDeviceFound while a scan listener exists. Cleared by disconnect and
     * onDisconnected, so connectDevice and the writes need a fresh scan after every disconnect.
     */
    BluetoothDevice device;
    /**
     * True from a successful lockActions until setWaitingForEvents(false), disconnect or
     * onDisconnected. While it is true, further vehicle actions fail with OPERATION_IN_PROGRESS.
     */
    volatile AtomicBoolean actionInProgress;
    boolean randomRequested;
    /**
     * Shut down by stopRssiPolling and onDisconnected. startRssiPolling replaces it with a new
     * executor because a shut-down executor rejects new tasks.
     */
    ScheduledExecutorService rssiExecutor;
    /**
     * A single worker thread, so queued tasks never overlap and always run in submission order.
     */
    private Executor executor;
    /**
     * A non-null value marks RSSI polling as active, and startRssiPolling then refuses a second
     * listener.
     */
    ResultListener rssiListener;
    int txPower;
    /**
     * Copied from the last onDeviceFound and 0.0 until then, so RSSI polling stays unavailable
     * until a device has been found.
     */
    private float firmwareVersion;
    volatile boolean rssiIdle;
    private Scanner scanner;
    /**
     * Stays -1 until a device is found. The status listener receives it on connect success and on
     * connect failure.
     */
    int rssi;
    /**
     * The key of the latest vehicle action. Used to build a default VehicleDataCallback when no
     * synthesis collector is set.
     */
    Key currentKey;

    /**
     * Pairs a characteristic's UUID with the value read at the moment of notification, so
     * CharacteristicReadTask can process it on another thread.
     */
    final class CharacteristicData {
        private byte[] value;
        private UUID uuid;

        CharacteristicData(UUID uuid, byte[] value) {
            this.value = value;
            this.uuid = uuid;
        }

        public final byte[] getValue() {
            return this.value;
        }

        public final UUID getUuid() {
            return this.uuid;
        }
    }

    /**
     * Starts disconnected, unlocked and with rssi -1. It registers for event and RTC notifications
     * and for connection events before any connection exists, so notifications that follow a
     * connect reach onCharacteristicChanged.
     */
    public BleManager(Context context, String scanFilter, GoogleApiClient apiClient) {
        this.handler = new Handler(Looper.getMainLooper());
        this.bluetoothState = new AtomicReference<>();
        this.actionInProgress = new AtomicBoolean();
        this.randomRequested = false;
        this.executor = Executors.newSingleThreadExecutor();
        this.txPower = 0;
        this.firmwareVersion = 0.0F;
        this.rssiIdle = true;
        this.rssi = -1;
        this.bluetoothState.set(BluetoothState.DISCONNECTED);
        this.actionInProgress.set(false);
        this.apiClient = apiClient;
        this.gattManager = new GattManager(context);
        this.scanFilter = scanFilter;
        this.gattManager.addCharacteristicListener(BleUuids.eventCharacteristicUuid, this);
        this.gattManager.addCharacteristicListener(BleUuids.rtcCharacteristicUuid, this);
        this.gattManager.addConnectionListener(this);
        this.rssiExecutor = Executors.newSingleThreadScheduledExecutor();
        // The scanner reports back through the ScanCallback methods of this manager:
        // onDeviceFound, onDeviceNotFound, onScanStopped and onScanFailed.
        this.scanner = new BleScanner(this);
    }

    /**
     * Never reports to a caller; every failure is only logged. When stopScan returns false, the
     * thrown OPERATION_IN_PROGRESS is caught and logged right here.
     */
    public final void stopScanning() {
        try {
            ensureBluetoothEnabled();
            if (!this.scanner.stopScan()) {
                throw new BleException(BleError.OPERATION_IN_PROGRESS, "Scanning is already stopped");
            }
        } catch (BleException e) {
            // With Bluetooth off, ensureBluetoothEnabled threw before stopScan ran, so the scan is
            // stopped here all the same.
            if (e.getError() == BleError.BLUETOOTH_OFF) {
                this.scanner.stopScan();
            }
            OtaLogger.log(Log.ERROR, "BleManager", "stopScanning : " + e.getError() + ", with message: " + e.getMessage());
        }
    }

    /**
     * Synchronized with performVehicleAction and lockActions. The action flag is cleared first, so
     * an action blocked by a dead link can start again. The state becomes DISCONNECTED at once,
     * without waiting for onDisconnected.
     */
    public final synchronized void disconnect() {
        this.actionInProgress.set(false);
        this.scanner.stopScan();
        // Read before any change. The second argument to gattManager.disconnect is true only when
        // the state was neither CONNECTED nor CONNECTING.
        boolean connected = this.bluetoothState.get() == BluetoothState.CONNECTED
                || this.bluetoothState.get() == BluetoothState.CONNECTING;
        if (this.device != null) {
            this.gattManager.disconnect(this.device, !connected);
            this.device = null;
        }
        setState(BluetoothState.DISCONNECTED);
    }

    public final void startScanning(CompletionListener completionListener) {
        startScanInternal(false, completionListener);
    }

    /**
     * The Bluetooth check comes first, so with Bluetooth off the previous scan listener stays in
     * place. After that the new listener replaces the old one, even when a state check then
     * rejects the scan. Errors are posted to completionListener on the main thread. retry is true
     * only when restartScanning calls this method.
     */
    final void startScanInternal(boolean retry, CompletionListener completionListener) {
        boolean started;
        try {
            ensureBluetoothEnabled();
            this.scanListener = completionListener;
            // A scan is refused while connected, connecting, scanning or disconnecting. Each case
            // has its own error, so callers can tell "already connected" from "busy".
            ensureStateNot(BluetoothState.CONNECTED, BleError.ALREADY_CONNECTED);
            ensureStateNot(BluetoothState.CONNECTING, BleError.OPERATION_IN_PROGRESS);
            ensureStateNot(BluetoothState.SCANNING, BleError.OPERATION_IN_PROGRESS);
            ensureStateNot(BluetoothState.DISCONNECTING, BleError.OPERATION_IN_PROGRESS);
            started = this.scanner.startScan(this.scanFilter, retry);
        } catch (BleException e) {
            raiseError("scan", completionListener, e);
            return;
        }
        // The state becomes SCANNING only when the scanner reports a start. Otherwise the state is
        // left as it was.
        if (started) {
            setState(BluetoothState.SCANNING);
        }
    }

    /**
     * Queued on the single-thread executor, so it runs after any earlier task, such as a queued
     * disconnect.
     */
    public final void connect(StatusListener statusListener) {
        this.executor.execute(new ConnectTask(this, statusListener));
    }

    public final void setListener(EventListener eventListener) {
        this.listener = eventListener;
    }

    public final void requestDisconnect(SimpleListener disconnectListener) {
        this.executor.execute(new DisconnectTask(this, disconnectListener));
    }

    /**
     * Rejects a null key or null virtual key with IllegalStateException on the caller's thread,
     * before anything is queued. The Bluetooth check and the action lock happen later, on the
     * executor thread, and their failures reach actionListener.
     */
    public final synchronized void performVehicleAction(boolean readVehicleData, boolean force, VehicleAction vehicleAction,
            Key key, VirtualKey virtualKey, @NonNull DefaultVehicleListener actionListener) {
        if (virtualKey == null) {
            throw new IllegalStateException("No enabled key found");
        } else if (key != null) {
            // Builds both token parts, takes the action lock, installs ActionEventCallback and
            // enqueues the two token writes as one bundle. With readVehicleData it also queues a
            // key send. As VehicleListener it receives the vehicle data from that send, and as
            // ConnectListener it hears that the token part 1 write completed.
            final class VehicleActionRunnable implements VehicleListener, ConnectListener, Runnable {
                private Key key;
                private VirtualKey virtualKey;
                private boolean force;

                VehicleActionRunnable(Key key, VirtualKey virtualKey, boolean force) {
                    this.key = key;
                    this.virtualKey = virtualKey;
                    this.force = force;
                }

                @Override
                public final void run() {
                    // Each token part: action byte, 16 bytes of the virtual key, 2 bytes of the key id
                    byte[] tokenPart1 = new byte[19];
                    byte[] tokenPart2 = new byte[19];
                    // The key id is encoded as 8 big-endian bytes. Part 1 takes bytes 4 and 5,
                    // part 2 takes bytes 6 and 7. For id 0x12345678, keyId is 00 00 00 00 12 34 56
                    // 78, so part 1 ends with 12 34 and part 2 ends with 56 78. The id must be
                    // non-null.
                    byte[] keyId = ByteBuffer.allocate(8).putLong(this.key.getId().longValue()).array();
                    System.arraycopy(new byte[]{(byte) vehicleAction.getValue()}, 0, tokenPart1, 0, 1);
                    // Each hex token part must decode to at least 16 bytes. A shorter array makes
                    // arraycopy throw, and the BleException catch below does not handle that
                    // exception.
                    System.arraycopy(ByteUtils.fromHexString(this.virtualKey.getTokenPart1()), 0, tokenPart1, 1, 16);
                    System.arraycopy(keyId, 4, tokenPart1, 17, 2);
                    System.arraycopy(new byte[]{(byte) vehicleAction.getValue()}, 0, tokenPart2, 0, 1);
                    System.arraycopy(ByteUtils.fromHexString(this.virtualKey.getTokenPart2()), 0, tokenPart2, 1, 16);
                    System.arraycopy(keyId, 6, tokenPart2, 17, 2);
                    // The order matters. A Bluetooth-off failure leaves the lock untouched, and a
                    // failed lockActions (busy or not connected) never sets it, so only a
                    // successful lock needs releasing through the callbacks.
                    try {
                        checkBluetooth(BleManager.this);
                        blockActions(BleManager.this);
                        setCurrentKey(BleManager.this, this.key);
                        // Every callback except onEventReceived passes hasOtherEvents to
                        // setWaitingForEvents. A final report releases the lock and drops this
                        // callback, and a report that expects more events keeps both. All results
                        // are posted to the main thread.
                        final class ActionEventCallback extends BleActionCallback implements Runnable {
                            ActionEventCallback(boolean readVehicleData, VehicleAction vehicleAction) {
                                super(readVehicleData, vehicleAction);
                            }

                            @Override
                            public final void onAcknowledged(boolean hasOtherEvents) {
                                OtaLogger.log(Log.DEBUG, "BleManager", "onActionReceived::has other events? " + hasOtherEvents);
                                setWaitingForEvents(BleManager.this, hasOtherEvents);
                                getHandler(BleManager.this).post(this);
                            }

                            @Override
                            public final void onSynthesisReady(final VehicleSynthesis vehicleSynthesis,
                                    boolean hasOtherEvents) {
                                OtaLogger.log(Log.DEBUG, "BleManager",
                                        "onVehicleCsmDataReceived::has other events? " + hasOtherEvents);
                                setWaitingForEvents(BleManager.this, hasOtherEvents);
                                getHandler(BleManager.this).post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        actionListener.onVehicleSynthesis(vehicleSynthesis);
                                    }
                                });
                            }

                            @Override
                            public final void onCompletionState(final boolean success, boolean hasOtherEvents) {
                                OtaLogger.log(Log.DEBUG, "BleManager", "onActionPerformed::has other events? " + hasOtherEvents);
                                setWaitingForEvents(BleManager.this, hasOtherEvents);
                                getHandler(BleManager.this).post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        actionListener.onSettled(success);
                                    }
                                });
                            }

                            @Override
                            public final void onEventReceived(final EventValue eventValue) {
                                OtaLogger.log(Log.DEBUG, "BleManager", "onOtherOperation: " + eventValue.toString());
                                getHandler(BleManager.this).post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        getListenerOrDefault(BleManager.this).onEvent(eventValue);
                                    }
                                });
                            }

                            @Override
                            public final void onActionFailed(BleError bleError, boolean hasOtherEvents) {
                                setWaitingForEvents(BleManager.this, hasOtherEvents);
                                reportError(BleManager.this, "doVehicleAction", actionListener,
                                        new BleException(bleError,
                                        "An error occurred when trying to perform the operation " + vehicleAction + ", "
                                        + (hasOtherEvents ? "Other events are expected" : "No more events are expected")));
                            }

                            @Override
                            public final void run() {
                                actionListener.onReset();
                            }
                        }
                        // Installed before the writes are enqueued, so notifications that answer
                        // the tokens find this callback and not a throwaway default.
                        setActionCallback(BleManager.this, new ActionEventCallback(readVehicleData, vehicleAction));
                        OperationBundle bundle = new OperationBundle();
                        // Token part 1 reports to this runnable, whose onConnected only logs.
                        // Token part 2 has its own listener, which can start data reading.
                        bundle.add(new CharacteristicWriteOperation(getDevice(BleManager.this),
                                BleUuids.serviceUuid, BleUuids.tokenPart1Uuid, tokenPart1, this));
                        bundle.add(new CharacteristicWriteOperation(getDevice(BleManager.this),
                                BleUuids.serviceUuid, BleUuids.tokenPart2Uuid, tokenPart2,
                                new ConnectListener() {
                            @Override
                            public final void onConnected() {
                                OtaLogger.log(Log.DEBUG, "BleManager", "token part 2 written !");
                                // Reading starts only after part 2 is written. Without a stored
                                // collector, a new VehicleDataCallback is built for currentKey.
                                if (readVehicleData) {
                                    getSynthesisCollectorOrDefault(BleManager.this).startReading();
                                }
                            }
                        }));
                        getGattManager(BleManager.this).enqueueBundle(bundle);
                        // sendKey queues a VehicleDataTask on the same single-thread executor, so
                        // it runs after this runnable returns. Its results come back to
                        // onVehicleSynthesis or onError below, with refresh false.
                        if (readVehicleData) {
                            BleManager.this.sendKey(this.key, false, this.force, this);
                        }
                    } catch (BleException e) {
                        reportError(BleManager.this, "doVehicleAction", actionListener, e);
                    }
                }

                @Override
                public final void onConnected() {
                    OtaLogger.log(Log.DEBUG, "BleManager", "token part 1 written !");
                }

                @Override
                public final void onVehicleSynthesis(VehicleSynthesis vehicleSynthesis) {
                    getActionCallbackOrDefault(BleManager.this).setSynthesis(vehicleSynthesis);
                }

                @Override
                public final void onError(BleError bleError) {
                    setWaitingForEvents(BleManager.this, false);
                    reportError(BleManager.this, "doVehicleAction::getVehicleData", actionListener,
                            new BleException(bleError, "Error during reading vehicle data after action " + vehicleAction));
                }
            }
            this.executor.execute(new VehicleActionRunnable(key, virtualKey, force));
        } else {
            throw new IllegalStateException("No enabled key found");
        }
    }

    public final void sendKey(@NonNull Key key, boolean refresh, boolean force, @NonNull VehicleListener vehicleListener) {
        this.executor.execute(new VehicleDataTask(this, key, force, vehicleListener, refresh));
    }

    /**
     * The CONNECTED check runs on the executor thread when the task runs, not when this method is
     * called, so a queued disconnect ahead of it makes it fail. The action lock is not taken.
     * onFinished fires once the write to the RTC characteristic has completed.
     */
    public final void setSecuredRtcTime(String secureTime, FinishListener rtcTimeSetListener) {
        final class SecureTimeRunnable implements ConnectListener, Runnable {
            private String secureTime;
            private FinishListener rtcTimeSetListener;
            private BleManager bleManager;

            SecureTimeRunnable(BleManager bleManager, String secureTime, FinishListener rtcTimeSetListener) {
                this.bleManager = bleManager;
                this.secureTime = secureTime;
                this.rtcTimeSetListener = rtcTimeSetListener;
            }

            @Override
            public final void run() {
                try {
                    checkState(this.bleManager, BluetoothState.CONNECTED, BleError.NOT_CONNECTED);
                    RtcTime rtcTime = new RtcTime();
                    // The bytes written are those of getSecureTimeResponse for a SET_CHALLENGE
                    // built around the given secure time string.
                    rtcTime.setAction(RtcTime.Action.SET_CHALLENGE);
                    rtcTime.setSecureTime(this.secureTime);
                    getGattManager(this.bleManager)
                            .enqueue(new CharacteristicWriteOperation(getDevice(this.bleManager),
                            BleUuids.serviceUuid, BleUuids.rtcCharacteristicUuid, rtcTime.getSecureTimeResponse(), this));
                } catch (BleException e) {
                    reportError(this.bleManager, "setSecuredRtcTime", this.rtcTimeSetListener, e);
                }
            }

            @Override
            public final void onConnected() {
                this.rtcTimeSetListener.onFinished();
            }
        }
        this.executor.execute(new SecureTimeRunnable(this, secureTime, rtcTimeSetListener));
    }

    /**
     * Stores the random-request flag and the listener before a one-byte ASK_CHALLENGE write to the
     * RTC characteristic. onConnected only logs; the stored values are read back through
     * isRandomRequested and getRtcTimeListenerOrDefault.
     */
    public final void askRandomRtcTime(RtcTimeListener rtcTimeListener) {
        final class RandomTimeRunnable implements ConnectListener, Runnable {
            private boolean askRandom;
            private RtcTimeListener rtcTimeListener;
            private BleManager bleManager;

            RandomTimeRunnable(BleManager bleManager, RtcTimeListener rtcTimeListener) {
                this.bleManager = bleManager;
                // Always true, so every request marks a random time as requested.
                this.askRandom = true;
                this.rtcTimeListener = rtcTimeListener;
            }

            @Override
            public final void run() {
                try {
                    checkState(this.bleManager, BluetoothState.CONNECTED, BleError.NOT_CONNECTED);
                    setRandomRequested(this.bleManager, this.askRandom);
                    setRtcTimeListener(this.bleManager, this.rtcTimeListener);
                    getGattManager(this.bleManager)
                            .enqueue(new CharacteristicWriteOperation(getDevice(this.bleManager),
                            BleUuids.serviceUuid, BleUuids.rtcCharacteristicUuid,
                            new byte[]{(byte) RtcTime.Action.ASK_CHALLENGE.getValue()}, this));
                } catch (BleException e) {
                    reportError(this.bleManager, "askRandomRtcTime", this.rtcTimeListener, e);
                }
            }

            @Override
            public final void onConnected() {
                OtaLogger.log(Log.INFO, "BleManager", "ask random for time set done!");
            }
        }
        this.executor.execute(new RandomTimeRunnable(this, rtcTimeListener));
    }

    public final void startMeasure(MeasureListener measureListener) {
        // Queued on the single-thread executor like the other device commands.
        this.executor.execute(new SoftwareVersionTask(this, measureListener));
    }

    /**
     * Checked in order: not connected, then firmware below 8.2, then an active listener. A
     * firmware of 8.1 gets UNAVAILABLE_FEATURE and 8.2 passes. The listener is called directly on
     * the caller's thread, not posted, and the not-connected case also shuts the polling executor
     * down.
     */
    public final void startRssiPolling(ResultListener resultListener) {
        if (this.bluetoothState.get() != BluetoothState.CONNECTED) {
            this.rssiExecutor.shutdownNow();
            resultListener.onError(BleError.NOT_CONNECTED);
        } else if (this.firmwareVersion < 8.2F) {
            resultListener.onError(BleError.UNAVAILABLE_FEATURE);
        } else if (this.rssiListener != null) {
            resultListener.onError(BleError.OPERATION_IN_PROGRESS);
        } else {
            this.rssiListener = resultListener;
            // A shut-down executor cannot take new tasks, so a fresh one replaces it after a stop
            // or a disconnect.
            if (this.rssiExecutor.isShutdown()) {
                this.rssiExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            // Starts at once and repeats every 500 ms. At a fixed rate a slow run delays the next
            // one, and runs never overlap on this single-thread executor.
            this.rssiExecutor.scheduleAtFixedRate(new RssiPollTask(this), 0L, 500L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * shutdown lets a running poll finish but schedules no more. Clearing the listener lets the
     * next startRssiPolling pass its in-progress check.
     */
    public final void stopRssiPolling() {
        this.rssiExecutor.shutdown();
        this.rssiIdle = true;
        this.rssiListener = null;
    }

    public final BluetoothState getState() {
        return this.bluetoothState.get();
    }

    /**
     * An unchanged state produces no listener call. Otherwise the old value is captured before the
     * update, so the main-thread listener receives both new and previous states.
     */
    private void setState(final BluetoothState newState) {
        if (this.bluetoothState.get() == newState) {
            OtaLogger.log(Log.DEBUG, "BleManager", "setBluetoothState remains unchanged to " + this.bluetoothState.get().name());
            return;
        }
        OtaLogger.log(Log.VERBOSE, "BleManager", "setBluetoothState " + this.bluetoothState.get().name() + " ⇢ " + newState);
        // valueOf(name()) yields the same enum constant as the current value, taken before it is
        // replaced.
        final BluetoothState previousState = BluetoothState.valueOf(this.bluetoothState.get().name());
        this.bluetoothState.set(newState);
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                getListenerOrDefault(BleManager.this).onBluetoothStateChanged(newState, previousState);
            }
        });
    }

    /**
     * Synchronized, so the check and the set of the flag cannot interleave with disconnect or
     * performVehicleAction. A busy lock is reported as OPERATION_IN_PROGRESS before the connection
     * state is checked.
     */
    private synchronized void lockActions() throws BleException {
        if (this.actionInProgress.get()) {
            throw new BleException(BleError.OPERATION_IN_PROGRESS, "An operation is in progress");
        }
        ensureState(BluetoothState.CONNECTED, BleError.NOT_CONNECTED);
        this.actionInProgress.set(true);
        OtaLogger.log(Log.DEBUG, "BleManager", "Blocking next action until current is over!");
    }

    public final boolean isActionBlocked() {
        return this.actionInProgress.get();
    }

    /**
     * A missing adapter gives BLE_NOT_AVAILABLE. A disabled adapter first forces the state to
     * DISCONNECTED, which notifies the listener, and then throws BLUETOOTH_OFF.
     */
    final void ensureBluetoothEnabled() throws BleException {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            throw new BleException(BleError.BLE_NOT_AVAILABLE, "Bluetooth adapter is null or not available");
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            setState(BluetoothState.DISCONNECTED);
            throw new BleException(BleError.BLUETOOTH_OFF, "Bluetooth is switched off");
        }
    }

    /**
     * The message goes only to the log. The listener receives just the BleError, posted to the
     * main thread.
     */
    final void raiseError(String operation, @NonNull final ErrorListener errorListener, final BleException bleException) {
        OtaLogger.log(Log.DEBUG, "BleManager", operation + " :: Raise error to lower level " + bleException.getError()
                + ", with message: " + bleException.getMessage());
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                errorListener.onError(bleException.getError());
            }
        });
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        new CharacteristicReadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new CharacteristicData[]{new CharacteristicData(bluetoothGattCharacteristic.getUuid(),
                bluetoothGattCharacteristic.getValue())});
    }

    @Override
    public final void onServicesDiscovered() {
        if (this.bluetoothState.get() == BluetoothState.DISCONNECTING) {
            setState(BluetoothState.CONNECTED);
            this.executor.execute(new DisconnectTask(this, null));
            return;
        }
        setState(BluetoothState.CONNECTED);
        this.handler.post(this);
    }

    @Override
    public final void onDisconnected() {
        this.rssiExecutor.shutdown();
        this.rssiIdle = true;
        this.rssiListener = null;
        this.gattManager.close();
        OtaLogger.log(Log.DEBUG, "BleManager", "setBluetoothDevice: null");
        this.device = null;
        // Must be checked before the state is set to DISCONNECTED below. A drop while CONNECTING
        // is a failed connect, so the status listener gets CONNECTION_ERROR with the last scan
        // RSSI and is then cleared.
        if (this.bluetoothState.get() == BluetoothState.CONNECTING) {
            setState(BluetoothState.DISCONNECTED);
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    getStatusListenerOrDefault(BleManager.this)
                            .onError(getRssi(BleManager.this), BleError.CONNECTION_ERROR);
                    clearStatusListener(BleManager.this);
                }
            });
        }
        // Posted on every disconnect. If no listener was set, a new DisconnectionCallback is used,
        // and the stored listener is cleared afterwards so it fires only once.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                getDisconnectListenerOrDefault(BleManager.this).onDone();
                setDisconnectListener(BleManager.this, null);
            }
        });
        setState(BluetoothState.DISCONNECTED);
        // A locked action is released and its callback, or a new ActionCallback if none is
        // installed, receives OPERATION_ABORTED.
        if (this.actionInProgress.get()) {
            this.actionInProgress.set(false);
            BleActionCallback vehicleActionCallback = this.actionCallback;
            if (this.actionCallback == null) {
                vehicleActionCallback = new ActionCallback(this);
            }
            vehicleActionCallback.handleError(BleError.OPERATION_ABORTED);
        }
        // A pending vehicle-data reader also receives OPERATION_ABORTED.
        if (this.synthesisCollector != null) {
            SynthesisCollector collector = this.synthesisCollector;
            if (this.synthesisCollector == null) {
                collector = new VehicleDataCallback(this, this.currentKey);
            }
            collector.onError(BleError.OPERATION_ABORTED);
        }
    }

    private void ensureStateNot(BluetoothState state, BleError bleError) throws BleException {
        if (this.bluetoothState.get() == state) {
            // The message shows the current state, because AtomicReference.toString prints the
            // value it holds.
            throw new BleException(bleError, "Bluetooth state was expected not to be " + this.bluetoothState);
        }
    }

    final void ensureState(BluetoothState state, BleError bleError) throws BleException {
        if (this.bluetoothState.get() != state) {
            throw new BleException(bleError,
                    "Bluetooth state was expected " + state + " but was " + this.bluetoothState);
        }
    }

    @Override
    public final void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi, int txPower, float firmwareVersion) {
        setState(BluetoothState.DISCONNECTED);
        this.firmwareVersion = firmwareVersion;
        this.txPower = txPower;
        this.rssi = rssi;
        OtaLogger.log(Log.INFO, "BleManager",
                "onDeviceFound: " + (this.scanListener == null ? "No scan listener" : "Scan listener ok"));
        if (this.scanListener != null) {
            this.device = bluetoothDevice;
            this.scanListener.onCompleted();
        }
    }

    @Override
    public final void onDeviceNotFound() {
        OtaLogger.log(Log.INFO, "BleManager",
                "onDeviceNotFound: " + (this.scanListener == null ? "No scan listener" : "Scan listener ok"));
        setState(BluetoothState.DISCONNECTED);
        if (this.scanListener != null) {
            this.scanListener.onError(BleError.DEVICE_NOT_FOUND);
        }
    }

    @Override
    public final void onScanStopped() {
        OtaLogger.log(Log.DEBUG, "BleManager", "onScanStopped");
        if (this.bluetoothState.get() == BluetoothState.SCANNING) {
            setState(BluetoothState.DISCONNECTED);
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        OtaLogger.log(Log.ERROR, "BleManager", "onScanFailed: " + errorCode);
        setState(BluetoothState.DISCONNECTED);
        if (this.scanListener != null) {
            switch (errorCode) {
                case android.bluetooth.le.ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                    this.scanListener.onError(BleError.SCAN_FAILED_ALREADY_STARTED);
                    return;
                case android.bluetooth.le.ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    this.scanListener.onError(BleError.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED);
                    return;
                case android.bluetooth.le.ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                    this.scanListener.onError(BleError.SCAN_FAILED_INTERNAL_ERROR);
                    return;
                case android.bluetooth.le.ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    this.scanListener.onError(BleError.SCAN_FAILED_FEATURE_UNSUPPORTED);
                    return;
                case android.bluetooth.le.ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                    this.scanListener.onError(BleError.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES);
                    return;
                default:
                    return;
            }
        }
    }

    // Helpers through which the connection, scan, polling and action tasks reach this manager's state.

    static BleActionCallback getActionCallback(BleManager bleManager) {
        return bleManager.actionCallback;
    }

    static BleActionCallback getActionCallbackOrDefault(BleManager bleManager) {
        // The ActionCallback built here is not stored, so each call without an installed callback
        // gets a new one.
        if (bleManager.actionCallback == null) {
            return new ActionCallback(bleManager);
        }
        return bleManager.actionCallback;
    }

    static EventListener getListenerOrDefault(BleManager bleManager) {
        if (bleManager.listener != null) {
            return bleManager.listener;
        }
        // The manager itself is the fallback, and it logs and drops the event.
        return bleManager;
    }

    static boolean isRandomRequested(BleManager bleManager) {
        return bleManager.randomRequested;
    }

    static RtcTimeListener getRtcTimeListenerOrDefault(BleManager bleManager) {
        if (bleManager.rtcTimeListener != null) {
            return bleManager.rtcTimeListener;
        }
        return bleManager;
    }

    static void checkBluetooth(BleManager bleManager) throws BleException {
        bleManager.ensureBluetoothEnabled();
    }

    static void checkStateNot(BleManager bleManager, BluetoothState state, BleError bleError) throws BleException {
        bleManager.ensureStateNot(state, bleError);
    }

    static BluetoothDevice getDevice(BleManager bleManager) {
        return bleManager.device;
    }

    static void connectDevice(BleManager bleManager, StatusListener statusListener) {
        // Requires device to be set by a prior onDeviceFound. RTC and event notifications are
        // enabled together as one bundle, and onServicesDiscovered or onDisconnected later decides
        // between success and failure.
        bleManager.setState(BluetoothState.CONNECTING);
        bleManager.statusListener = statusListener;
        OperationBundle bundle = new OperationBundle();
        bundle.add(new GattSetNotificationOperation(bleManager.device, BleUuids.serviceUuid,
                BleUuids.rtcCharacteristicUuid, BleUuids.clientConfigUuid));
        bundle.add(new GattSetNotificationOperation(bleManager.device, BleUuids.serviceUuid,
                BleUuids.eventCharacteristicUuid, BleUuids.clientConfigUuid));
        bleManager.gattManager.enqueueBundle(bundle);
    }

    static void updateState(BleManager bleManager, BluetoothState state) {
        bleManager.setState(state);
    }

    static Handler getHandler(BleManager bleManager) {
        return bleManager.handler;
    }

    static void restartScanning(BleManager bleManager, CompletionListener completionListener) {
        bleManager.startScanInternal(true, completionListener);
    }

    static AtomicReference<BluetoothState> getStateReference(BleManager bleManager) {
        return bleManager.bluetoothState;
    }

    static int getRssi(BleManager bleManager) {
        return bleManager.rssi;
    }

    static StatusListener getStatusListenerOrDefault(BleManager bleManager) {
        if (bleManager.statusListener == null) {
            return bleManager;
        }
        return bleManager.statusListener;
    }

    static StatusListener clearStatusListener(BleManager bleManager) {
        bleManager.statusListener = null;
        // Always returns null.
        return null;
    }

    static AtomicBoolean getActionInProgress(BleManager bleManager) {
        return bleManager.actionInProgress;
    }

    static GattManager getGattManager(BleManager bleManager) {
        return bleManager.gattManager;
    }

    static BleActionCallback setActionCallback(BleManager bleManager, BleActionCallback vehicleActionCallback) {
        bleManager.actionCallback = vehicleActionCallback;
        return vehicleActionCallback;
    }

    static SimpleListener setDisconnectListener(BleManager bleManager, SimpleListener disconnectListener) {
        bleManager.disconnectListener = disconnectListener;
        return disconnectListener;
    }

    static void blockActions(BleManager bleManager) throws BleException {
        bleManager.lockActions();
    }

    static Key setCurrentKey(BleManager bleManager, Key key) {
        bleManager.currentKey = key;
        return key;
    }

    static void setWaitingForEvents(BleManager bleManager, boolean waiting) {
        // true keeps the lock and the action callback for the events still to come. false releases
        // the lock and drops the callback, so the next action installs a fresh one.
        OtaLogger.log(Log.DEBUG, "BleManager",
                waiting ? "Current operation is waiting for other events" : "No event are waiting anymore, end of op.");
        bleManager.actionInProgress.set(waiting);
        if (!bleManager.actionInProgress.get()) {
            bleManager.actionCallback = null;
        }
    }

    static void reportError(BleManager bleManager, String operation, ErrorListener errorListener, BleException bleException) {
        bleManager.raiseError(operation, errorListener, bleException);
    }

    static SynthesisCollector getSynthesisCollectorOrDefault(BleManager bleManager) {
        if (bleManager.synthesisCollector != null) {
            return bleManager.synthesisCollector;
        }
        // The VehicleDataCallback built here for currentKey is not stored in synthesisCollector.
        return new VehicleDataCallback(bleManager, bleManager.currentKey);
    }

    static void checkState(BleManager bleManager, BluetoothState state, BleError bleError) throws BleException {
        bleManager.ensureState(state, bleError);
    }

    static SynthesisCollector getSynthesisCollector(BleManager bleManager) {
        return bleManager.synthesisCollector;
    }

    static SynthesisCollector setSynthesisCollector(BleManager bleManager, SynthesisCollector collector) {
        bleManager.synthesisCollector = collector;
        return collector;
    }

    static GoogleApiClient getApiClient(BleManager bleManager) {
        return bleManager.apiClient;
    }

    static boolean setRandomRequested(BleManager bleManager, boolean requested) {
        bleManager.randomRequested = requested;
        return requested;
    }

    static RtcTimeListener setRtcTimeListener(BleManager bleManager, RtcTimeListener rtcTimeListener) {
        bleManager.rtcTimeListener = rtcTimeListener;
        return rtcTimeListener;
    }

    static ScheduledExecutorService getRssiExecutor(BleManager bleManager) {
        return bleManager.rssiExecutor;
    }

    static ResultListener getRssiListenerOrDefault(BleManager bleManager) {
        if (bleManager.rssiListener != null) {
            return bleManager.rssiListener;
        }
        // The RssiCallback built here is not stored.
        return new RssiCallback(bleManager);
    }

    static boolean isRssiIdle(BleManager bleManager) {
        return bleManager.rssiIdle;
    }

    static boolean setRssiIdle(BleManager bleManager, boolean idle) {
        bleManager.rssiIdle = idle;
        return idle;
    }

    static int getTxPower(BleManager bleManager) {
        return bleManager.txPower;
    }

    static SimpleListener getDisconnectListenerOrDefault(BleManager bleManager) {
        if (bleManager.disconnectListener != null) {
            return bleManager.disconnectListener;
        }
        // The DisconnectionCallback built here is not stored.
        return new DisconnectionCallback(bleManager);
    }

    /**
     * Posted by onServicesDiscovered. It gives the stored status listener, or the logging
     * fallback, the RSSI from the last scan, then clears the listener so the result is delivered
     * once.
     */
    @Override
    public final void run() {
        (this.statusListener != null ? this.statusListener : this).onStateChanged(this.rssi);
        this.statusListener = null;
    }

    // Fallback listener methods: events without a registered listener are logged and dropped.

    @Override
    public final void onStateChanged(int rssi) {
        OtaLogger.log(Log.DEBUG, "BleManager", "ConnectionCallback::onConnected dropped event");
    }

    @Override
    public final void onError(int rssi, BleError bleError) {
        OtaLogger.log(Log.ERROR, "BleManager",
                "ConnectionCallback::onConnectionError dropped event: " + bleError + ", rssi:" + rssi);
    }

    @Override
    public final void onEvent(EventValue eventValue) {
        // A null event is dropped without a log line.
        if (eventValue != null) {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "Listener::onActionPerformed dropped event [" + eventValue.toString() + "]");
        }
    }

    @Override
    public final void onBluetoothStateChanged(BluetoothState state, BluetoothState previousState) {
        OtaLogger.log(Log.DEBUG, "BleManager",
                "Listener::onBluetoothStateChanged dropped event Now: " + state + ", previous: " + previousState);
    }

    @Override
    public final void onRtcTimeReceived(RtcTime rtcTime) {
        OtaLogger.log(Log.DEBUG, "BleManager", "RtcTime::onRtcTimeRevoked dropped event");
    }

    @Override
    public final void onRtcFailed() {
        OtaLogger.log(Log.DEBUG, "BleManager", "RtcTime::onRtcConfigured dropped event");
    }

    @Override
    public final void onError(BleError bleError) {
        // This one-argument onError is what ErrorListener calls reach whenever the manager itself
        // is the fallback listener.
        OtaLogger.log(Log.DEBUG, "BleManager", "RtcTime::onSdkBleError " + bleError + " dropped event");
    }

    /**
     * Leaves every field at its default: no handler, executors, state reference, scanner or GATT
     * manager are created. Only an instance from the three-argument constructor can scan or
     * connect.
     */
    public BleManager() {
    }
}
