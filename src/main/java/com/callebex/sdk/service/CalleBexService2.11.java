package com.callebex.sdk.service;
import android.app.Service;
import android.os.Bundle;
import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.ble.listener.CompletionListener;
import com.callebex.sdk.ble.listener.VehicleListener;
import com.callebex.sdk.core.convert.CsmConverter;
import com.callebex.sdk.core.convert.OtaDataConverter;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleErrorCallback;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Android Service that also receives Google API client, Bluetooth-off and NFC callbacks. The
 * public SDK calls here throw CoreException until the security manager reports an active session.
 */
public class CalleBexService2 extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BluetoothOffListener, NfcActionListener {

    // Counters updated along every path of the obfuscated control flow
    public static int opIndex;
    public static int sequenceIndex;

    public Float csmVersion;

    // --- Other attributes

    public Key mUsedKey;
    /**
     * A single thread runs database tasks one at a time, in submission order, off the caller's
     * thread.
     */
    public Executor databaseExecutor = Executors.newSingleThreadExecutor();

    // --- Overridden methods

    @Override
    public void onConnected(Bundle bundle) {
        int tmp1 = opIndex;
        // (x ^ 77) + ((x & 77) << 1) equals x + 77. With opIndex 60 this gives 137, so
        // sequenceIndex becomes 9.
        int tmp2 = (tmp1 ^ 77) + ((tmp1 & 77) << 1);
        sequenceIndex = tmp2 % 128;
        int tmp3 = tmp2 % 2;
    }

    @Override
    public void onConnectionSuspended(int i) {
        int tmp1 = sequenceIndex;
        // (x & 27) + (x | 27) also equals x + 27. For example, 10 gives 37.
        int tmp2 = (tmp1 & 27) + (tmp1 | 27);
        opIndex = tmp2 % 128;
        if (tmp2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        int tmp1 = sequenceIndex;
        int tmp2 = tmp1 & 19;
        int tmp3 = ((tmp1 ^ 19 | tmp2) << 1) - ~-((tmp1 | 19) & ~tmp2) - 1;
        opIndex = tmp3 % 128;
        int tmp4 = tmp3 % 2;
    }

    public abstract static class ServiceTask {
        public abstract void execute();
    }

	/**
	 * Returns the stored credentials. A sync call first resets the SDK values, so it reads them
	 * after that reset.
	 */
	public String getAccessDeviceToken(boolean isFromSync){

		int tmp1 = opIndex + 10;
		// (t & ~0) + (t | -1) is t - 1, so the total step is opIndex + 9.
		int tmp2 = (tmp1 & ~0) + (tmp1 | -1);
		sequenceIndex = tmp2 % 128;
		int tmp3 = tmp2 % 2;

		// The 54/13 choice is true exactly when isFromSync is true.
		if ((isFromSync ? 54 : 13) == 54) {
			int tmp4 = sequenceIndex;
			int tmp5 = (tmp4 | 117) << 1;
			int tmp6 = -(~tmp4 & 117 | tmp4 & ~117);
			int tmp7 = ((tmp5 | tmp6) << 1) - (tmp6 ^ tmp5);
			opIndex = tmp7 % 128;
			int tmp8 = tmp7 % 2;
			resetSdkValues();
			int tmp9 = sequenceIndex;
			int tmp10 = tmp9 & 79;
			int tmp11 = tmp9 | 79;
			int tmp12 = (tmp10 ^ tmp11) + ((tmp11 & tmp10) << 1);
			opIndex = tmp12 % 128;
			int tmp13 = tmp12 % 2;
		}

		String token = getSecurityManager().getCredentials();

		int tmp14 = opIndex;
		int tmp15 = tmp14 & ~47 | ~tmp14 & 47;
		int tmp16 = -(-((tmp14 & 47) << 1));
		int tmp17 = ((tmp15 | tmp16) << 1) - (tmp16 ^ tmp15);
		sequenceIndex = tmp17 % 128;
		if (tmp17 % 2 != 0) {
			return token;
		}
		int tmp18 = 51 / 0;
		return token;
	}



	/**
	 * Requires an active session. Without a BLE manager, the callback gets TOKENS_EMPTY and no
	 * scan starts.
	 */
	public void scan(final int userKeyId, final BleScanCallback scanCallback) {

		int tmp1 = sequenceIndex;
		int tmp2 = (tmp1 ^ 89) + ((tmp1 & 89) << 1);
		opIndex = tmp2 % 128;
		int tmp3 = tmp2 % 2;
		if (!getSecurityManager().isActive()) {
			throw new CoreException("The SDK is not authenticated.");
		}
		if (getBleManager() != null) {

			// The scan's completion is reported to the caller as onDeviceFound, and errors are
			// forwarded unchanged. A null callback drops both.
			getBleManager().startScanning(new CompletionListener() {
				@Override
				public final void onError(BleError error) {
					BleErrorCallback errorCallback = scanCallback;
					if (errorCallback != null) {
						errorCallback.onBleError(error);
					}
				}

				@Override
				public final void onCompleted() {
					BleScanCallback callback = scanCallback;
					if (callback != null) {
						callback.onDeviceFound();
					}
				}
			});
			int tmp4 = opIndex;
			int tmp5 = tmp4 & 65;
			int tmp6 = tmp4 | 65;
			int tmp7 = ((tmp5 | tmp6) << 1) - (tmp6 ^ tmp5);
			sequenceIndex = tmp7 % 128;
			int tmp8 = tmp7 % 2;
			return;
		}

		int tmp4 = opIndex;
		int tmp5 = (tmp4 & 103) + (tmp4 | 103);
		sequenceIndex = tmp5 % 128;
		int tmp6 = tmp5 % 2;
		if (scanCallback != null) {
			int tmp7 = sequenceIndex;
			int tmp8 = tmp7 & 31;
			int tmp9 = -(-(tmp7 ^ 31 | tmp8));
			int tmp10 = ((tmp8 | tmp9) << 1) - (tmp9 ^ tmp8);
			opIndex = tmp10 % 128;
			int tmp11 = tmp10 % 2;
			scanCallback.onBleError(BleError.TOKENS_EMPTY);
			int tmp12 = sequenceIndex;
			int tmp13 = (tmp12 ^ 92) + ((tmp12 & 92) << 1);
			int tmp14 = ~tmp13 + ((tmp13 & ~0) << 1);
			opIndex = tmp14 % 128;
			int tmp15 = tmp14 % 2;
		}
		int tmp7 = opIndex;
		int tmp8 = tmp7 & 73;
		int tmp9 = tmp8 + (tmp7 ^ 73 | tmp8);
		sequenceIndex = tmp9 % 128;
		if (tmp9 % 2 == 0) {
			int tmp10 = 24 / 0;
		}
	}

	/**
	 * Reads every stored Key row on the calling thread and converts the whole list.
	 */
	public List<OtaKey> getLocalKeys() {
		int tmp1 = opIndex;
		int tmp2 = (tmp1 & 126) + (tmp1 | 126);
		int tmp3 = ((tmp2 | -1) << 1) - ~tmp2;
		sequenceIndex = tmp3 % 128;
		int tmp4 = tmp3 % 2;
		if (!getSecurityManager().isActive()) {
			throw new CoreException("The SDK is not authenticated.");
		}
		List<OtaKey> keyList = OtaDataConverter.toOtaKeyList(new Select().from(Key.class).execute());
		int tmp5 = opIndex;
		int tmp6 = (tmp5 ^ 28) + ((tmp5 & 28) << 1);
		int tmp7 = ((tmp6 | -1) << 1) - ~tmp6;
		sequenceIndex = tmp7 % 128;
		int tmp8 = tmp7 % 2;
		return keyList;
	}

	public void connect(BleConnectionCallback connectionCallback) {

		int tmp1 = opIndex;
		int tmp2 = (tmp1 ^ 117) + ((tmp1 & 117) << 1);
		sequenceIndex = tmp2 % 128;
		int tmp3 = tmp2 % 2;
		// Delegates with true as the first argument.
		connect(true, connectionCallback);
		int tmp4 = sequenceIndex;
		int tmp5 = tmp4 | 3;
		int tmp6 = tmp5 << 1;
		int tmp7 = -(~(tmp4 & 3) & tmp5);
		int tmp8 = (tmp6 ^ tmp7) + ((tmp7 & tmp6) << 1);
		opIndex = tmp8 % 128;
		if (tmp8 % 2 != 0) {
			int tmp9 = 70 / 0;
		}
	}

	/**
	 * Every failure after the authentication check goes to the callback as TOKENS_EMPTY, never as
	 * an exception. That covers both a missing BLE manager and a missing virtual key. A null
	 * callback turns these failures into a silent return.
	 */
	public void unlockDoors(boolean forceActionThroughFullBluetooth, boolean firstFastUnlockToken, final BleUnlockDoorsCallback unlockDoorsCallback) {

		int tmp1 = opIndex;
		int tmp2 = tmp1 & 109;
		int tmp3 = tmp2 + (tmp1 ^ 109 | tmp2);
		sequenceIndex = tmp3 % 128;
		int tmp4 = tmp3 % 2;
		if (!getSecurityManager().isActive()) {
			throw new CoreException("The SDK is not authenticated.");
		}
		if (getBleManager() == null) {
			int tmp5 = opIndex;
			int tmp6 = (tmp5 & 31) - ~(tmp5 | 31) - 1;
			sequenceIndex = tmp6 % 128;
			if (tmp6 % 2 == 0) {
				int tmp7 = 18 / 0;
			}
			if (unlockDoorsCallback != null) {
				unlockDoorsCallback.onBleError(BleError.TOKENS_EMPTY);
				int tmp7 = sequenceIndex;
				int tmp8 = ((tmp7 | 74) << 1) - (tmp7 ^ 74) - 1;
				opIndex = tmp8 % 128;
				int tmp9 = tmp8 % 2;
			}
			int tmp7 = opIndex;
			int tmp8 = (tmp7 ^ 31) + ((tmp7 & 31) << 1);
			sequenceIndex = tmp8 % 128;
			int tmp9 = tmp8 % 2;
			return;
		}

		// The no-auth start unlock needs a CSM version of at least 12
		boolean noAuthStartSupported = false;
		// With no known CSM version, the no-auth start action is never chosen.
		if (csmVersion != null) {
			int tmp5 = opIndex;
			int tmp6 = tmp5 & 125;
			int tmp7 = (tmp5 | 125) & ~tmp6;
			int tmp8 = -(-(tmp6 << 1));
			int tmp9 = ((tmp7 | tmp8) << 1) - (tmp7 ^ tmp8);
			sequenceIndex = tmp9 % 128;
			float version = csmVersion.floatValue();
			if (tmp9 % 2 == 0) {
				((CalleBexService2) null).superHashCode();
			}
			// For example, version 11.5 keeps UNLOCK_DOORS and version 12.0 allows the no-auth
			// start action.
			noAuthStartSupported = version >= 12.0F;
		}

		VehicleAction vehicleAction;
		// The first fast-unlock token always uses plain UNLOCK_DOORS, even when the CSM supports
		// the no-auth start variant.
		if (noAuthStartSupported && !firstFastUnlockToken) {
			int tmp5 = opIndex;
			int tmp6 = (tmp5 & 21) + (tmp5 | 21);
			sequenceIndex = tmp6 % 128;
			int tmp7 = tmp6 % 2;
			vehicleAction = VehicleAction.UNLOCK_DOORS_NO_AUTH_START;
			int tmp8 = sequenceIndex;
			int tmp9 = (tmp8 & 34) + (tmp8 | 34) - 0 - 1;
			opIndex = tmp9 % 128;
			int tmp10 = tmp9 % 2;
		} else {
			vehicleAction = VehicleAction.UNLOCK_DOORS;
			int tmp5 = opIndex;
			int tmp6 = tmp5 & 121;
			int tmp7 = -(-(tmp5 ^ 121 | tmp6));
			int tmp8 = ((tmp6 | tmp7) << 1) - (tmp7 ^ tmp6);
			sequenceIndex = tmp8 % 128;
			int tmp9 = tmp8 % 2;
		}
		// With no matching virtual key, there is nothing to send to the vehicle, so the request
		// ends here.
		VirtualKey vKey = KeyHelper.findVirtualKey(mUsedKey, true);

		if (vKey == null) {
			int tmp5 = sequenceIndex;
			int tmp6 = (tmp5 & 123) + (tmp5 | 123);
			opIndex = tmp6 % 128;
			int tmp7 = tmp6 % 2;
			if (unlockDoorsCallback != null) {
				int tmp8 = sequenceIndex;
				int tmp9 = (tmp8 ^ 93) + ((tmp8 & 93) << 1);
				opIndex = tmp9 % 128;
				int tmp10 = tmp9 % 2;
				unlockDoorsCallback.onBleError(BleError.TOKENS_EMPTY);
				int tmp11 = sequenceIndex;
				int tmp12 = ((tmp11 | 101) << 1) - (tmp11 ^ 101);
				opIndex = tmp12 % 128;
				int tmp13 = tmp12 % 2;
			}
			int tmp8 = sequenceIndex;
			int tmp9 = tmp8 & 99;
			int tmp10 = (tmp8 ^ 99 | tmp9) << 1;
			int tmp11 = -((tmp8 | 99) & ~tmp9);
			int tmp12 = ((tmp10 | tmp11) << 1) - (tmp11 ^ tmp10);
			opIndex = tmp12 % 128;
			if (tmp12 % 2 != 0) {
				int length = ((Object[]) null).length;
			}
			return;
		}

		// The outcome arrives through UnlockDoorsCallback, which also receives the fast-token and
		// full-Bluetooth flags. This method returns before the vehicle answers.
		getBleManager().performVehicleAction(forceActionThroughFullBluetooth, getSecurityManager().isAutoRenew(), vehicleAction, mUsedKey, vKey, new UnlockDoorsCallback(this, unlockDoorsCallback, firstFastUnlockToken, forceActionThroughFullBluetooth));

		int tmp5 = sequenceIndex;
		int tmp6 = (tmp5 ^ 63) + ((tmp5 & 63) << 1);
		opIndex = tmp6 % 128;
		if (tmp6 % 2 != 0) {
			int tmp7 = 25 / 0;
		}
	}

	/**
	 * Returns null when no key is in use. If the used key has no vehicle, the converter receives a
	 * null synthesis.
	 */
	public OtaVehicleData getLastVehicleData() {

		int tmp1 = sequenceIndex;
		int tmp2 = (tmp1 ^ 37 | tmp1 & 37) << 1;
		int tmp3 = -(~tmp1 & 37 | tmp1 & ~37);
		int tmp4 = (tmp2 ^ tmp3) + ((tmp3 & tmp2) << 1);
		opIndex = tmp4 % 128;

		if (tmp4 % 2 != 0) {
			boolean active = getSecurityManager().isActive();
			int tmp5 = 41 / 0;
			if (!active) {
				throw new CoreException("The SDK is not authenticated.");
			}
		} else if (!getSecurityManager().isActive()) {
			throw new CoreException("The SDK is not authenticated.");
		}

		if (mUsedKey != null) {
			Key key = mUsedKey;
			VehicleSynthesis vehicleSynthesis = null;
			if (key.getVehicle() == null) {
				int tmp5 = sequenceIndex;
				int tmp6 = ((tmp5 | 21) << 1) - (tmp5 ^ 21);
				opIndex = tmp6 % 128;
				if (tmp6 % 2 != 0) {
					OtaLogger.log(118, "VehicleSynthesisService", "Vehicle is null in Key object");
				} else {
					OtaLogger.log(6, "VehicleSynthesisService", "Vehicle is null in Key object");
				}
			} else {
				long vid = key.getVehicle().getId().longValue();
				// Picks the newest row for this vehicle by descending _id. executeSingle yields
				// null when the vehicle has no rows.
				vehicleSynthesis = (VehicleSynthesis) new Select().from(VehicleSynthesis.class)
						.where("Vehicle = ?", Long.valueOf(vid))
						.orderBy("_id DESC").executeSingle();
				int tmp5 = opIndex + 92 - 1;
				sequenceIndex = tmp5 % 128;
				int tmp6 = tmp5 % 2;
			}

			OtaVehicleData otaVehicleData = OtaDataConverter.toOtaVehicleData(vehicleSynthesis);
			int tmp7 = opIndex;
			int tmp8 = tmp7 & 47;
			int tmp9 = (tmp7 ^ 47 | tmp8) << 1;
			int tmp10 = -((tmp7 | 47) & ~tmp8);
			int tmp11 = ((tmp9 | tmp10) << 1) - (tmp10 ^ tmp9);
			sequenceIndex = tmp11 % 128;
			int tmp12 = tmp11 % 2;
			return otaVehicleData;
		}

		int tmp5 = sequenceIndex;
		int tmp6 = tmp5 & 99;
		int tmp7 = ((tmp5 ^ 99 | tmp6) << 1) - ~-((tmp5 | 99) & ~tmp6) - 1;
		opIndex = tmp7 % 128;
		int tmp8 = tmp7 % 2;

		OtaLogger.log(6, "CalleBexService", "No used key for now...");
		int tmp9 = opIndex;
		int tmp10 = tmp9 & 63;
		int tmp11 = tmp10 - ~-(-(tmp9 ^ 63 | tmp10)) - 1;
		sequenceIndex = tmp11 % 128;
		int tmp12 = tmp11 % 2;

		return null;
	}

    public void getVehicleDataHistory(OtaKey otaKey, DataLoader<List<OtaVehicleData>> listener) {
        // Public method to get vehicle data history, loaded on the database executor.

        int tmp1 = opIndex;
        int tmp2 = ((tmp1 | 39) << 1) - (~tmp1 & 39 | tmp1 & ~39);
        sequenceIndex = tmp2 % 128;

        if (tmp2 % 2 == 0) {
            boolean active = getSecurityManager().isActive();
            int tmp3 = 90 / 0;
            if (!active) {
                throw new CoreException("The SDK is not authenticated.");
            }
        } else if (!getSecurityManager().isActive()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        // Returns at once, and the listener is invoked later from the database thread.
        databaseExecutor.execute(new DataHistoryTask(this, otaKey, listener));

        int tmp3 = sequenceIndex;
        int tmp4 = tmp3 & 71;
        int tmp5 = tmp3 ^ 71 | tmp4;
        int tmp6 = (tmp4 & tmp5) + (tmp5 | tmp4);
        opIndex = tmp6 % 128;
        int tmp7 = tmp6 % 2;
    }

    /**
     * Reads the vehicle synthesis for one CSM event and then dispatches the event's operation and
     * state to the registered listeners. Dispatch happens on both success and failure.
     */
    public final class EventSynthesisListener implements VehicleListener, Runnable {
        public final EventValue eventValue;

        @Override
        public final void run() {
            // Wait until the BLE manager is free, then hand this event to the handler
            while (CalleBexService2.accessBleManager(CalleBexService2.this).isBusy()) {
                try {
                    // Polls every 200 ms. An interrupt does not end the loop, so the thread keeps
                    // waiting while the manager stays busy.
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    // keep waiting
                }
            }
            CalleBexService2.accessHandler(CalleBexService2.this).post(new PendingEventRunnable(this));
        }

        @Override
        public final void onError(BleError e) {
            if (e == BleError.OPERATION_IN_PROGRESS) {
                // While another BLE operation is running, the event is retried on a new thread
                // instead of being reported. That thread waits in run() until the manager is free.
                new Thread(this).start();
                return;
            }
            // Any other error still dispatches the operation and state decoded from the event
            // byte, so listeners learn the action result without a synthesis.
            OtaLogger.log(3, "CalleBexService", "Cannot read synthesis because: " + e.toString());
            OtaOperation operation = CsmConverter.toOperation(eventValue.getEventByte());
            OtaState state = CsmConverter.toState(eventValue.getEventByte());
            CalleBexService2.accessLog(CalleBexService2.this, "listenBleEvent",
                    "Registered listeners:" + CalleBexService2.accessListeners(CalleBexService2.this).size(),
                    LogSource.CSM, "onActionPerformed",
                    "Op:" + operation + ",St:" + state + ",Error:" + e, false);
            CalleBexService2.accessDispatchAction(CalleBexService2.this, operation, state);
        }

        public EventSynthesisListener(EventValue value) {
            eventValue = value;
        }

        @Override
        public final void onVehicleSynthesis(VehicleSynthesis synthesis) {
            OtaLogger.log(3, "CalleBexService", "Vehicle synthesis read, saving...");
            OtaOperation operation = CsmConverter.toOperation(eventValue.getEventByte());
            OtaState state = CsmConverter.toState(eventValue.getEventByte());
            // A synthesis is saved only if it and its raw data are non-null. Otherwise nothing is
            // stored and the log shows "Error", but dispatch still happens.
            if (synthesis != null && synthesis.getRawSynthesis() != null) {
                DoorsState doorsState = CsmConverter.toDoorsState(synthesis.getVehicleState(), eventValue.getEventByte());
                synthesis.setOperation(operation);
                synthesis.setState(state);
                synthesis.setDoorsState(doorsState);
                synthesis.setActionId(eventValue.getActionId().intValue());
                // The engine counts as running only after an ENGINE_START with state OK. Any other
                // event stored here clears the flag.
                synthesis.getVehicleState().setEngineRunning(operation == OtaOperation.ENGINE_START && state == OtaState.OK);
                CalleBexService2.accessSaveSynthesis(CalleBexService2.this, synthesis);
            }
            String rawSynthesis = synthesis != null && synthesis.getRawSynthesis() != null ? synthesis.getRawSynthesis() : "Error";
            CalleBexService2.accessLog(CalleBexService2.this, "listenBleEvent",
                    "Registered listeners:" + CalleBexService2.accessListeners(CalleBexService2.this).size(),
                    LogSource.CSM, "onActionPerformed",
                    "Op:" + operation + ",St:" + state + ",Synth:" + rawSynthesis, false);
            CalleBexService2.accessDispatchAction(CalleBexService2.this, operation, state);
        }
    }

    /**
     * Origin tag attached to log entries. Events read from the vehicle use CSM.
     */
    public enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    /**
     * Calls the inherited hashCode, bypassing any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }

}
