package com.callebex.sdk.service;

import android.app.Service;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.api.KeyManager;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.push.callback.PushEventListener;
import java.util.HashMap;

/**
 * Service that runs the vehicle actions and keeps the BLE, NFC and push listeners registered by
 * integer id. It also receives Google API client connection callbacks, Bluetooth-off events and
 * NFC actions.
 */
public class CalleBexService2 extends Service implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BluetoothOffListener, NfcActionListener {

	// Counters driving the obfuscated control flow; some of their parities deliberately fault.
	public static int flowSeed;
	public static int flowCounter;
	// members
	public KeyManager mApi;
	public Key mUsedKey;
	/**
	 * Each id maps to at most one listener, so registering again under the same id replaces the
	 * earlier one. The unregister methods below remove entries by id.
	 */
	public HashMap<Integer,BleListener> mBleEventCallback = new HashMap<Integer,BleListener>();
	public HashMap<Integer,NfcEventCallback> mNfcEventCallback = new HashMap<Integer,NfcEventCallback>();
	public HashMap<Integer,PushEventListener> mPushEventCallback = new HashMap<Integer,PushEventListener>();

	public enum LogSource {
		CSM,
		EXTERNAL,
		INTERNAL
	}

	/**
	 * Requires getSecurityManager().isActive(); otherwise a CoreException is thrown before the
	 * callback is touched. A missing BLE manager and a missing virtual key are both reported as
	 * TOKENS_EMPTY through the callback rather than thrown. With a null callback, every outcome is
	 * silently dropped.
	 */
	public void unnamedActionSix(boolean ignoreTimestamp, final BleUnnamedActionSixCallback callback) {
		flowSeed = (flowCounter + 0x7b) % 128;
		boolean authenticated = getSecurityManager().isActive();
		if (flowSeed % 2 != 0) {
			int length = ((Object[]) null).length;
		}
		if (authenticated) {
			if (getBleManager() == null) {
				flowSeed = (flowCounter + 0x37) % 128;
				if (flowSeed % 2 != 0) {
					((CalleBexService2) null).super$hashCode();
				}
				if (callback != null) {
					callback.onBleError(BleError.TOKENS_EMPTY);
					flowCounter = (flowSeed + 0x31) % 128;
				}
				flowSeed = (flowCounter + 0x2d) % 128;
				return;
			}
			VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
			if (virtualKey == null) {
				flowCounter = (flowSeed + 0x51) % 128;
				if (callback != null) {
					flowCounter = (flowSeed + 0x4f) % 128;
					callback.onBleError(BleError.TOKENS_EMPTY);
					flowSeed = (flowCounter + 0xf) % 128;
				}
				flowCounter = (flowSeed + 0x11) % 128;
				return;
			}
			// The auto-renew flag is read once, when the action is started, not when the result
			// arrives.
			getBleManager().performVehicleAction(ignoreTimestamp,
					getSecurityManager().isAutoRenew(), VehicleAction.UNNAMED_ACTION_SIX, mUsedKey,
					virtualKey, new BleVehicleActionCallback() {

						@Override
						public void onBleError(BleError error) {
							if (callback != null) {
								callback.onBleError(error);
							}
						}

						@Override
						public void onVirtualKeySent(VirtualKey key, int operationsLeft) {
							if (callback != null) {
								// This reports the mUsedKey field as it is when the result
								// arrives, not the key passed in. If mUsedKey changes while the
								// action is in flight, the newer key is reported.
								callback.onOperationPerformed(mUsedKey, operationsLeft);
							}
						}
					});
			flowCounter = (flowSeed + 0x67) % 128;
		} else {
			throw new com.callebex.sdk.service.core.exception.CoreException("The SDK is not authenticated.");
		}
	}

	/**
	 * Same rules as unnamedActionSix: an authentication failure throws, while a missing BLE
	 * manager or virtual key yields TOKENS_EMPTY through a possibly null callback.
	 */
	public void unnamedActionThree(boolean ignoreTimestamp, final BleUnnamedActionThreeCallback callback) {
		flowSeed = (flowCounter + 61) % 128;
		if (getSecurityManager().isActive()) {
			if (getBleManager() == null) {
				flowSeed = (flowCounter + 0x63) % 128;
				if (flowSeed % 2 != 0) {
					int length = ((Object[]) null).length;
				}
				if (callback != null) {
					callback.onBleError(BleError.TOKENS_EMPTY);
					flowSeed = (flowCounter + 0x13) % 128;
				}
				flowSeed = (flowCounter + 0x4d) % 128;
				if (flowSeed % 2 != 0) {
					int length = ((Object[]) null).length;
				}
				return;
			}
			VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
			if (virtualKey != null) {
				getBleManager().performVehicleAction(ignoreTimestamp,
						getSecurityManager().isAutoRenew(), VehicleAction.UNNAMED_ACTION_THREE, mUsedKey,
						virtualKey, new BleVehicleActionCallback() {

							@Override
							public void onBleError(BleError error) {
								if (callback != null) {
									callback.onBleError(error);
								}
							}

							@Override
							public void onVirtualKeySent(VirtualKey key, int operationsLeft) {
								if (callback != null) {
									callback.onOperationPerformed(mUsedKey, operationsLeft);
								}
							}
						});
				flowCounter = (flowSeed + 0x33) % 128;
				return;
			}

			flowCounter = (flowSeed + 0x67) % 128;
			if (flowCounter % 2 == 0) {
				int length = ((Object[]) null).length;
			}
			if (callback != null) {
				callback.onBleError(BleError.TOKENS_EMPTY);
				flowCounter = (flowSeed + 0x17) % 128;
			}

			flowSeed = (flowCounter + 0x6b) % 128;
		} else {
			throw new com.callebex.sdk.service.core.exception.CoreException("The SDK is not authenticated.");
		}
	}

	/**
	 * Same rules as unnamedActionSix, for UNNAMED_ACTION_TWO.
	 */
	public void unnamedActionTwo(boolean ignoreTimestamp, final BleUnnamedActionTwoCallback callback) {
		flowSeed = (flowCounter + 0x53) % 128;
		boolean authenticated = getSecurityManager().isActive();
		if (flowSeed % 2 != 0) {
			int fault = 7 / 0;
		}
		if (authenticated) {
			if (getBleManager() == null) {
				flowSeed = (flowCounter + 0x2b) % 128;
				if (flowSeed % 2 != 0) {
					int length = ((Object[]) null).length;
				}
				if (callback != null) {
					callback.onBleError(BleError.TOKENS_EMPTY);
					flowCounter = (flowSeed + 0x13) % 128;
				}
				flowSeed = (flowCounter + 0xb) % 128;
				return;
			}
			VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
			if (virtualKey != null) {
				getBleManager().performVehicleAction(ignoreTimestamp,
						getSecurityManager().isAutoRenew(), VehicleAction.UNNAMED_ACTION_TWO, mUsedKey,
						virtualKey, new BleVehicleActionCallback() {

							@Override
							public void onBleError(BleError error) {
								if (callback != null) {
									callback.onBleError(error);
								}
							}

							@Override
							public void onVirtualKeySent(VirtualKey key, int operationsLeft) {
								if (callback != null) {
									callback.onOperationPerformed(mUsedKey, operationsLeft);
								}
							}
						});
				flowCounter = (flowSeed + 0xf) % 128;
				if (flowCounter % 2 == 0) {
					int fault = 46 / 0;
				}
				return;
			}
			flowSeed = (flowCounter + 0x65) % 128;
			if (flowSeed % 2 != 0) {
				((CalleBexService2) null).super$hashCode();
			}
			if (callback != null) {
				callback.onBleError(BleError.TOKENS_EMPTY);
				flowCounter = (flowSeed + 0x71) % 128;
			}
			flowSeed = (flowCounter + 0x2f) % 128;
			if (flowSeed % 2 != 0) {
				int length = ((Object[]) null).length;
			}
			return;
		}
		throw new com.callebex.sdk.service.core.exception.CoreException("The SDK is not authenticated.");
	}

	/**
	 * Returns false and logs an error-level message when the id has no listener. Returns true only
	 * when the entry was actually removed.
	 */
	public boolean unregisterBleEvent(int id) {
		flowSeed = (flowCounter + 0x39) % 128;
		BleListener listener = mBleEventCallback.get(id);
		if (flowSeed % 2 != 0) {
			int fault = 25 / 0;
		}
		if (listener == null) {
			flowSeed = (flowCounter + 25) % 128;
			OtaLogger.log(6, "CalleBexService", "no BLE listener registered with the id " + id);
			flowCounter = (flowSeed + 0x7d) % 128;
			if (flowCounter % 2 == 0) {
				((CalleBexService2) null).super$hashCode();
			}
			return false;
		}
		OtaLogger.log(3, "CalleBexService", "unregister BLE listener with id " + id);
		// The result of remove is checked again, so an entry that vanished after the get above
		// also gives false.
		if (mBleEventCallback.remove(id) == null) {
			flowSeed = (flowCounter + 0x33) % 128;
			if (flowSeed % 2 != 0) {
				((CalleBexService2) null).super$hashCode();
			}
			return false;
		}
		flowSeed = (flowCounter + 0xf) % 128;
		flowSeed = (flowCounter + 0x4f) % 128;
		return true;
	}

	/**
	 * Returns false for an unknown id, and true only after the listener is removed.
	 */
	public boolean unregisterNfcEvent(int id) {
		flowSeed = (flowCounter + 0x41) % 128;
		NfcEventCallback listener = mNfcEventCallback.get(id);
		if (flowSeed % 2 != 0) {
			((CalleBexService2) null).super$hashCode();
		}
		if (listener == null) {
			OtaLogger.log(6, "CalleBexService", "No NFC listener registered with the id " + id);
			flowCounter = (flowSeed + 0x37) % 128;
			return false;
		}
		OtaLogger.log(3, "CalleBexService", "Unregister NFC listener with id " + id);
		if (mNfcEventCallback.remove(id) == null) {
			flowCounter = (flowSeed + 0xf) % 128;
			return false;
		}
		flowSeed = (flowCounter + 0x57) % 128;
		flowSeed = (flowCounter + 0x55) % 128;
		return true;
	}

	public boolean unregisterPushEvent(int id) {
		flowSeed = (flowCounter + 31) % 128;
		PushEventListener listener = mPushEventCallback.get(id);
		if (flowSeed % 2 != 0) {
			int length = ((Object[]) null).length;
		}
		if (listener == null) {
			flowCounter = (flowSeed + 0x25) % 128;
			if (flowCounter % 2 == 0) {
				OtaLogger.log(69, "CalleBexService", "No PUSH callback registered with the id " + id);
				return true;
			}
			OtaLogger.log(6, "CalleBexService", "No PUSH callback registered with the id " + id);
			return false;
		}
		OtaLogger.log(3, "CalleBexService", "Unregister PUSH callback with id " + id);
		if (mPushEventCallback.remove(id) != null) {
			flowSeed = (flowCounter + 0x37) % 128;
			flowCounter = (flowSeed + 0x11) % 128;
			return true;
		}
		flowCounter = (flowSeed + 5) % 128;
		if (flowCounter % 2 == 0) {
			int length = ((Object[]) null).length;
		}
		return false;
	}

	/**
	 * Authentication is checked first, so an unauthenticated call throws CoreException even when
	 * keyRequest is null. The callback must be non-null: unlike the BLE actions, it is called
	 * without a null check when the request completes.
	 */
	public void updateKey(OtaKeyRequest keyRequest, UpdateKeyCallback callback) {
		flowCounter = (flowSeed + 0x37) % 128;
		boolean authenticated = getSecurityManager().isActive();
		if (flowCounter % 2 == 0) {
			int fault = 19 / 0;
		}
		if (authenticated) {
			if (keyRequest != null) {
				flowSeed = (flowCounter + 77) % 128;
				boolean valid = keyRequest.isValid();
				if (flowSeed % 2 != 0) {
					((CalleBexService2) null).super$hashCode();
				}
				if (valid) {
					// The request is only sent once keyRequest is non-null and isValid() returns
					// true. The result is forwarded unchanged, including the raw error code.
					mApi.updateKey2(new OtaKeyPayload(keyRequest), new OtaKeyCallback() {

						@Override
						public void onRequestSucceeded(OtaKey key) {
							callback.onRequestSucceeded(key);
						}

						@Override
						public void onRequestError(int errorCode) {
							callback.onRequestError(errorCode);
						}
					});
					flowSeed = (flowCounter + 0x31) % 128;
					return;
				}
			}

			// The message tells a null request apart from one that failed isValid(). Both cases
			// throw IllegalArgumentException and nothing is sent.
			String message;
			if (keyRequest == null) {
				flowCounter = (flowSeed + 1) % 128;
				message = "OtaKeyRequest object cannot be null";
			} else {
				flowSeed = (flowCounter + 0x3f) % 128;
				message = "OtaKeyRequest has missing mandatory fields";
			}
			throw new IllegalArgumentException(message);
		}
		throw new com.callebex.sdk.service.core.exception.CoreException("The SDK is not authenticated.");
	}
}
