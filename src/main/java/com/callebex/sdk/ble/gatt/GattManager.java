/*
 * Serializes Bluetooth GATT operations so that only one runs at a time across all devices. Callers
 * enqueue operations singly or as a bundle. drive() takes the next one, starts a 10-second
 * watchdog that clears everything if it expires, and then either executes the operation on a
 * cached GATT client or first connects and discovers services. Each completion callback clears
 * currentOperation and calls drive() again, and that is what moves the queue forward. After
 * discovery, a notification-setup operation is queued when nothing else is waiting, and its
 * descriptor write is reported to the single connection listener as services discovered.
 */
package com.callebex.sdk.ble.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callebex.sdk.ble.gatt.operation.CharacteristicReadOperation;
import com.callebex.sdk.ble.gatt.operation.CharacteristicWriteOperation;
import com.callebex.sdk.ble.gatt.operation.GattOperation;
import com.callebex.sdk.ble.gatt.operation.GattReadRssiOperation;
import com.callebex.sdk.ble.gatt.operation.GattSetNotificationOperation;
import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.core.convert.ByteUtils;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class GattManager extends GattUtils
{

    /**
     * Bound to the main looper; below Lollipop, connections are started on the main thread through
     * this handler.
     */
    public Handler handler;
    /**
     * Keyed by characteristic UUID, so a later listener for the same UUID replaces the earlier
     * one; notifications for UUIDs not in the map are only logged.
     */
    public HashMap<UUID, CharacteristicListener> characteristicListeners;
    public HashMap<Integer, ConnectionListener> connectionListeners;
    /**
     * One value shared by every device, compared with each new state to drop repeated callbacks
     * that report the same state.
     */
    public int connectionState;
    public Context context;
    /**
     * The operation in flight, or null when idle; drive() starts nothing while it is set, so at
     * most one operation runs at once.
     */
    public GattOperation currentOperation;
    /**
     * GATT clients keyed by device address; an entry whose services list is empty makes drive()
     * connect again.
     */
    public volatile ConcurrentHashMap<String, BluetoothGatt> gattMap;
    /**
     * Watchdog for the current operation, replaced each time drive() starts an operation.
     */
    public AsyncTask<Void, Void, Void> timeoutTask;
    public LinkedBlockingQueue<GattOperation> operationQueue;

    public GattManager(Context context) {
        handler = new Handler(Looper.getMainLooper());
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        this.context = context;
        operationQueue = new LinkedBlockingQueue<GattOperation>();
        gattMap = new ConcurrentHashMap<String, BluetoothGatt>();
        currentOperation = null;
        characteristicListeners = new HashMap<UUID, CharacteristicListener>();
        connectionListeners = new HashMap<Integer, ConnectionListener>();
    }

    // IMPORTANT: currentOperation can be null
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void drive() {
        // Returns at once while an operation is in flight; completion callbacks clear
        // currentOperation before calling here, so the next item starts only after the previous
        // one reports back.
        if (currentOperation != null) {
            OtaLogger.log(Log.WARN, "GattManager", "tried to drive, but currentOperation was not null, " + currentOperation);
            return;
        }
        if (operationQueue.size() == 0) {
            currentOperation = null;
            return;
        }
        // The operation is marked current before the watchdog starts, so the 10 s limit covers
        // connecting and discovery as well as execution.
        GattOperation gattOperation = operationQueue.poll();
        setCurrentOperation(gattOperation);
        // Cancelling with interruption wakes the previous task from wait(), after which
        // isCancelled() makes it return without clearing the queue.
        if (timeoutTask != null) {
            timeoutTask.cancel(true);
        }
        timeoutTask = new AsyncTask<Void, Void, Void>() {

            @Override
            public final synchronized Void doInBackground(Void ... params) {
                try {
                    // Blocks for up to 10 s; if the task was not cancelled by then, the whole
                    // queue and the current operation are dropped, though no GATT client is
                    // disconnected or closed.
                    wait(10000L);
                }
                catch (InterruptedException e) {}
                if (this.isCancelled()) {
                    return null;
                }
                OtaLogger.log(Log.WARN, "GattManager", "Timeout ran to completion, time to cancel the entire operation bundle. Abort, abort!");
                GattManager.this.cancelAll();
                return null;
            }

            @Override
            public final synchronized void onCancelled() {
                super.onCancelled();
                // Wakes a doInBackground still blocked in wait() on this task's monitor.
                this.notify();
            }
        };
        timeoutTask.execute(new Void[0]);
        
        final BluetoothDevice device = gattOperation.getDevice();
        final String deviceKey = device.getAddress();
        // A device counts as ready only if a client is cached and its services list is non-empty;
        // otherwise connect() runs and the operation is executed later from onServicesDiscovered.
        if (!gattMap.containsKey(deviceKey) || gattMap.get(deviceKey).getServices() == null || gattMap.get(deviceKey).getServices().isEmpty()) {
            final GattOperation operation = gattOperation;
            // Below Lollipop, connectGatt is posted to the main-thread handler; on newer releases
            // it runs on the calling thread.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                handler.post(new Runnable() {
                    public final void run() {
                        connect(deviceKey, device, operation);
                    }
                });
                return;
            }
            connect(deviceKey, device, gattOperation);
            return;
        }
        BluetoothGatt bluetoothGatt = gattMap.get(deviceKey);
        // The identity check skips execution if a timeout or cancelAll() has replaced the current
        // operation in the meantime.
        if (gattOperation == currentOperation) {
        	gattOperation.execute(bluetoothGatt);
        }
    }

    private void notifyConnectionState(BluetoothState state) {
        // CONNECTED is delivered through onServicesDiscovered, because it is sent only after the
        // notification descriptor write; any other state is logged and ignored.
        if (connectionListeners != null && connectionListeners.size() > 0) {
            Iterator<ConnectionListener> iterator = connectionListeners.values().iterator();
            while (iterator.hasNext()) {
                ConnectionListener connectionListener = iterator.next();
                switch (state) {
                case CONNECTED:
                    connectionListener.onServicesDiscovered();                    
                    continue;

                case DISCONNECTED:
                    connectionListener.onDisconnected();
                    continue;
                default:
                    OtaLogger.log(Log.ERROR, "GattManager", "notifyConnectionStateChanged WTF " + state);
                    continue;
                }
            }
        }
    }

    public final synchronized void setCurrentOperation(GattOperation operation) {
        currentOperation = operation;
    }


    
    public final void addConnectionListener(ConnectionListener listener) {
        // Every listener is stored under key 1, so each call replaces the previous one and at most
        // one listener is notified.
        connectionListeners.put(1, listener);
    }
    
    public final void addCharacteristicListener(UUID uuid, CharacteristicListener characteristicListener) {
        characteristicListeners.put(uuid, characteristicListener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final synchronized void disconnect(BluetoothDevice bluetoothDevice, boolean alreadyDisconnected) {
        // Does nothing for an unknown address. Otherwise it clears the queue, disconnects the
        // client unless alreadyDisconnected is true, and closes it. A failure while closing is
        // only logged, and the map entry is removed either way.
        if (gattMap.containsKey(bluetoothDevice.getAddress())) {
            cancelAll();
            BluetoothGatt gatt = gattMap.get(bluetoothDevice.getAddress());
            if (gatt != null) {
                try {
                    if (!alreadyDisconnected) {
                        gatt.disconnect();
                    }
                    gatt.close();
                }
                catch (Exception e) {
                    OtaLogger.log(Log.ERROR, "GattManager", "Issue occurred when trying to close Bluetooth Gatt");
                }
            }
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            gattMap.remove(bluetoothDevice.getAddress());
        }
    }

    /**
     * Closes every GATT client still held and forgets it.
     */
    public final synchronized void close() {
        for (BluetoothGatt gatt : gattMap.values()) {
            gatt.close();
        }
        gattMap.clear();
    }

    public final synchronized void cancelAll() {
        OtaLogger.log(Log.VERBOSE, "GattManager", "Cancelling all operations !");
        // Only clears state. An operation already handed to the GATT stack still completes, and
        // its callback then skips result handling because currentOperation is null, then calls
        // drive().
        operationQueue.clear();        
        setCurrentOperation(null);
    }

    public final synchronized void enqueue(GattOperation currentOperation) {
        // An operation without a device or address is logged and dropped, not queued. An accepted
        // operation starts immediately if nothing is in flight.
        if (currentOperation.getDevice() != null && currentOperation.getDevice().getAddress() != null) {
            operationQueue.add(currentOperation);
            OtaLogger.log(Log.VERBOSE, "GattManager", "Queueing Gatt operation, size will now become: " + operationQueue.size());
            drive();
            return;
        }
        OtaLogger.log(Log.ERROR, "GattManager", "Operation is not possible, Bluetooth device is null, abort!");
    }

    public final void enqueueBundle(OperationBundle operationBundle) {
        // Operations are enqueued in bundle order, and the first may start before the rest are
        // added.
        Iterator<GattOperation> iterator = operationBundle.operations.iterator();
        while (iterator.hasNext()) {
            enqueue(iterator.next());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void connect(final String deviceKey, final BluetoothDevice device, final GattOperation gattOperation) {
        // autoConnect is false, so this is a direct connection attempt. The callback captures
        // device and the operation that triggered the connection, which onServicesDiscovered later
        // executes.
        BluetoothGatt bluetoothGatt = device.connectGatt(context, false, new BluetoothGattCallback() {

            public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                OtaLogger.log(Log.INFO, "GattManager", "onCharacteristicChanged " + ByteUtils.toHex(characteristic.getValue()));
                // Listeners are looked up by UUID alone, so one listener serves every connected
                // device.
                if (characteristicListeners.containsKey(characteristic.getUuid())) {
                    CharacteristicListener listener = characteristicListeners.get(characteristic.getUuid());
                    device.getAddress();
                    listener.onCharacteristicChanged(characteristic);
                }
            }

            public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
                super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, status);
                OtaLogger.log(Log.INFO, "GattManager", "onCharacteristicRead");
                // A read result reaches the operation only if it is still current and of the
                // matching type; in every case the queue then advances, whatever the status.
                if (currentOperation != null && currentOperation instanceof CharacteristicReadOperation) {
                    ((CharacteristicReadOperation)currentOperation).onCharacteristicRead(bluetoothGattCharacteristic);
                }
                setCurrentOperation(null);
                drive();
            }

            public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
                super.onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic, status);
                OtaLogger.log(Log.INFO, "GattManager", "onCharacteristicWrite");
                // Completion is signalled with notifyComplete(), and the status argument is not
                // checked before the queue advances.
                if (currentOperation != null && currentOperation instanceof CharacteristicWriteOperation) {
                    ((CharacteristicWriteOperation)currentOperation).notifyComplete();
                }
                setCurrentOperation(null);
                drive();
            }

            public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState){
                super.onConnectionStateChange(gatt, status, newState);
                // Example: a second STATE_CONNECTED with GATT_SUCCESS, arriving after
                // connectionState already holds STATE_CONNECTED, is ignored, so services are not
                // discovered twice.
                if (newState == connectionState && status == BluetoothGatt.GATT_SUCCESS) {
                    OtaLogger.log(Log.ERROR, "GattManager", "Android issue notifying twice same connection status " + (newState == BluetoothProfile.STATE_DISCONNECTED ? "Disconnected" : "Connected"));
                    return;
                }
                connectionState = newState;
                // Status 133, which describeStatus labels GATT_ERROR, refreshes the cached
                // services through reflection, then disconnects and closes the client and reports
                // DISCONNECTED whatever newState is.
                if (status == 133) {
                    // closing the gatt on status 133
                    OtaLogger.log(Log.ERROR, "GattManager", "Got the status 133 bug, closing gatt");
                    // refreshing cache
                    GattUtils.refreshCache(gatt);
                    disconnect(device, false);
                    notifyConnectionState(BluetoothState.DISCONNECTED);
                } else {
                    // Once connected, the pending operation waits for service discovery. If
                    // discoverServices() returns false it is only logged, and the watchdog clears
                    // the queue after 10 s.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        OtaLogger.log(Log.INFO, "GattManager", "Gatt connected to device " + device.getAddress() + ", status: " + GattUtils.describeStatus(status));
                        if (!gatt.discoverServices()) {
                            OtaLogger.log(Log.ERROR, "GattManager", "Issue while discovering services on device " + device.getAddress() + ", status: " + GattUtils.describeStatus(status));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        OtaLogger.log(Log.ERROR, "GattManager", "Disconnected from gatt server " + device.getAddress() + ", status: " + GattUtils.describeStatus(status));
                        // alreadyDisconnected is true, so the client is only closed and removed,
                        // without another disconnect() call.
                        disconnect(device, true);
                        notifyConnectionState(BluetoothState.DISCONNECTED);
                    } else {
                        String newStateString;
                        if (newState == BluetoothProfile.STATE_CONNECTING) {
                            newStateString = "CONNECTING";
                        } else {
                            newStateString = "DISCONNECTING";
                        }
                        OtaLogger.log(Log.ERROR, "GattManager", "TRANSIENT STATE, status: " + GattUtils.describeStatus(status) + ", new state:" + newStateString);
                        // CONNECTING and DISCONNECTING are not handled: after logging, a
                        // RuntimeException is thrown from inside the callback.
                        throw new RuntimeException("TRANSIENT STATE, status: " + GattUtils.describeStatus(status) + ", new state:" + newState);
                    }
                }
            }

            public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
                super.onDescriptorWrite(bluetoothGatt, bluetoothGattDescriptor, status);
                OtaLogger.log(Log.INFO, "GattManager", "onDescriptorWrite: " + bluetoothGattDescriptor.getCharacteristic().getUuid().toString());                
                // The queue advances before the UUID check, so the next operation may already be
                // running when the listener hears CONNECTED.
                setCurrentOperation(null);
                drive();
             
                // CONNECTED is reported only when the written descriptor belongs to a
                // characteristic whose UUID equals serviceUuidC, the UUID also passed to the
                // notification operation queued after discovery.
                if ((bluetoothGattDescriptor.getCharacteristic().getUuid().toString()).equalsIgnoreCase(BleUuids.serviceUuidC.toString())) {
                    notifyConnectionState(BluetoothState.CONNECTED);
                }
            }

            public final void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status) {
                super.onReadRemoteRssi(bluetoothGatt, rssi, status);
                // The RSSI value reaches the operation only if it is still current and is a
                // GattReadRssiOperation.
                if (currentOperation != null && currentOperation instanceof GattReadRssiOperation) {
                    ((GattReadRssiOperation)currentOperation).onRssiRead(rssi);
                }
                setCurrentOperation(null);
                drive();
            }

            public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
                super.onServicesDiscovered(bluetoothGatt, status);
                // Status 129, which describeStatus labels GATT_INTERNAL_ERROR, restarts discovery
                // and returns without executing the pending operation, while the watchdog keeps
                // running.
                if (status == 129) {
                    OtaLogger.log(Log.ERROR, "GattManager", "Gatt internal error detected, looking for services again!");
                    bluetoothGatt.discoverServices();
                    return;
                } else {                
                    OtaLogger.log(Log.INFO, "GattManager", "onServicesDiscovered");
                	// Runs the operation that triggered connect(), but only if it is still the
                	// current one.
                	deliverGatt(bluetoothGatt, gattOperation);
                
                	// The notification setup is queued only when nothing else is waiting; if the
                	// delivered operation is still in flight, enqueue() leaves the setup queued
                	// until that operation's callback calls drive().
                	if (getPendingOperations().isEmpty()) {
                		GattSetNotificationOperation notificationOperation = new GattSetNotificationOperation(device, BleUuids.bleBaseUuid, BleUuids.serviceUuidC, BleUuids.serviceUuidI);
                		enqueue(notificationOperation);
                	}
                }
            }
        });


        // A null client means no connection was started: the queue is cleared and the listener
        // hears DISCONNECTED, so the triggering operation is dropped.
        if (bluetoothGatt == null) {
            cancelAll();
            notifyConnectionState(BluetoothState.DISCONNECTED);
            return;
        }

        // When an entry is replaced, the previous client for the same address is closed so that
        // two clients are not kept open for one device.
        BluetoothGatt previousGatt = gattMap.put(deviceKey, bluetoothGatt);
        if (previousGatt != null && previousGatt != bluetoothGatt) {
            previousGatt.close();
        }
    }

    private void deliverGatt(BluetoothGatt bluetoothGatt, GattOperation gattOperation) {
        // This is the same identity check as in drive(), so an operation cleared by the watchdog
        // or by cancelAll() is not executed.
        if (gattOperation == currentOperation) {
            gattOperation.execute(bluetoothGatt);
        }
    }

	LinkedBlockingQueue<GattOperation> getPendingOperations() {
		// Returns the live queue, not a copy.
		return operationQueue;
	}
}
