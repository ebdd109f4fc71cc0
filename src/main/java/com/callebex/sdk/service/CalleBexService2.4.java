package com.callebex.sdk.service;
import android.app.Service;
import android.content.SharedPreferences;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.api.KeyManager;
import com.callebex.sdk.api.request.OtaKeyPayload;
import com.callebex.sdk.ble.listener.MeasureListener;
import com.callebex.sdk.ble.listener.SimpleListener;
import com.callebex.sdk.ble.listener.StatusListener;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.request.OtaKeyRequest;

/**
 * Android service behind the SDK's public calls. The BLE calls below first require an active
 * security manager, then report a missing BLE manager to the caller's callback instead of
 * throwing.
 */
public class CalleBexService2 extends Service implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    BluetoothOffListener,
    NfcActionListener {

  // Rolling counters stepped by every call; some parities lead to deliberate runtime failures.
  public static int sequenceIndex;
  public static int opIndex;
  public KeyManager mApi;
  public Key mUsedKey;
  public boolean isTimeSet = false;

  /**
   * Tags the origin of a log entry. The callbacks in this file log as EXTERNAL.
   */
  public enum LogSource {
    CSM,
    EXTERNAL,
    INTERNAL
  }

  public void closeSession() {
    sequenceIndex = (opIndex + 77) % 128;
    this.getAccessDeviceToken(true);
    int next = opIndex + 77;
    sequenceIndex = next % 128;
    if (next % 2 != 0) {
      int length = ((Object[]) null).length;
    }
  }

  public void configureEnvironment(final Url url) {
    int next = sequenceIndex + 97;
    opIndex = next % 128;
    if (next % 2 == 0) {
      int length = ((Object[]) null).length;
    }

    // A null url is logged and ignored, so the stored environment and the KeyManager stay as they
    // were.
    if (url == null) {
      OtaLogger.log(6, "CalleBexService", "configureEnvironment() field missing");
      next = opIndex + 81;
      sequenceIndex = next % 128;
      if (next % 2 != 0) {
        int failure = 11 / 0;
      }
      return;
    }

    next = opIndex + 35;
    sequenceIndex = next % 128;
    SharedPreferences preferences = this.getSharedPreferences("CalleBexService", next % 2 != 0 ? 1 : 0);
    // The chosen environment is stored under the key "PRODUCTION", and PRODUCTION applies when
    // nothing is stored. Url.valueOf throws if the stored text is not a Url constant name.
    if (Url.valueOf(preferences.getString("PRODUCTION", Url.PRODUCTION.toString())) == url) {
      OtaLogger.log(5, "CalleBexService", "configureEnvironment() Environment already configured with this value");
      opIndex = (sequenceIndex + 39) % 128;
      return;
    }

    // SDK values are reset before the new url is stored and the KeyManager is rebuilt for it.
    // Reconfiguring to the current url skips all of this.
    this.resetSdkValues();
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("PRODUCTION", url.toString());
    editor.apply();
    mApi = new KeyManager(this, url);
    next = sequenceIndex + 123;
    opIndex = next % 128;
    if (next % 2 == 0) {
      ((CalleBexService2) null).superHashCode();
    }
  }

  public boolean configureNetworkTimeouts(int connectTimeoutInSeconds, int readTimeoutInSeconds) {
    int next = opIndex + 49;
    sequenceIndex = next % 128;
    long readTimeout = readTimeoutInSeconds;
    // The values saved by setExpiresAt and setCounter further down are read back here. If both
    // timeouts equal them, nothing is stored again.
    if (getSecurityManager().getExpiresAt(20L) == readTimeout) {
      next = sequenceIndex + 87;
      opIndex = next % 128;
      long counter = getSecurityManager().getCounter(10L);
      if (next % 2 == 0) {
        int failure = 63 / 0;
      }
      if (counter == connectTimeoutInSeconds) {
        next = sequenceIndex + 5;
        opIndex = next % 128;
        OtaLogger.log(5, "CalleBexService", "Same value referenced for timeouts, no need to initialize again!");
        return next % 2 == 0;
      }
    }

    long connectTimeout = connectTimeoutInSeconds;
    // Both timeouts must lie in 8..60 seconds, bounds included. The connect timeout is checked
    // first, so if both are out of range only the connect message is logged.
    if (connectTimeout <= 60L) {
      next = opIndex + 31;
      sequenceIndex = next % 128;
      if (next % 2 != 0) {
        int failure = 20 / 0;
      }

      if (connectTimeout >= 8L) {
        if (readTimeout <= 60L) {
          sequenceIndex = (opIndex + 11) % 128;
          if (readTimeout >= 8L) {
            // The values are stored before the KeyManager is reconfigured. True is returned only
            // after both steps ran.
            getSecurityManager().setExpiresAt(readTimeout);
            getSecurityManager().setCounter(connectTimeout);
            mApi.reconfigure(connectTimeoutInSeconds, readTimeoutInSeconds);
            sequenceIndex = (opIndex + 1) % 128;
            return true;
          }
        }

        OtaLogger.log(5, "CalleBexService", "Read timeout not in min max value (8<<Value<<60");
        sequenceIndex = (opIndex + 103) % 128;
        return false;
      }
    }

    OtaLogger.log(5, "CalleBexService", "Connect timeout not in min max value (8<<Value<<60");
    next = opIndex + 91;
    sequenceIndex = next % 128;
    if (next % 2 != 0) {
      int length = ((Object[]) null).length;
    }
    return false;
  }

  public void connect(final boolean showNotification, final BleConnectionCallback callback) {
    int next;
    opIndex = (sequenceIndex + 23) % 128;

    // An unauthenticated SDK throws before the callback is checked, so a null callback does not
    // stop the exception.
    if (!this.getSecurityManager().isActive()) {
      throw new CoreException("The SDK is not authenticated.");
    }

    if (this.getBleManager() == null) {
      sequenceIndex = (opIndex + 95) % 128;
      // A missing BLE manager is reported as TOKENS_EMPTY. The method returns without throwing,
      // and with a null callback nothing is reported.
      if (callback != null) {
        sequenceIndex = (opIndex + 41) % 128;
        callback.onBleError(BleError.TOKENS_EMPTY);
        sequenceIndex = (opIndex + 65) % 128;
      }

      next = sequenceIndex + 23;
      opIndex = next % 128;
      if (next % 2 == 0) {
        ((CalleBexService2) null).superHashCode();
      }
      return;
    }

    // Bridges BLE status and measurement events to the caller's callback.
    final class ConnectionListener implements StatusListener, MeasureListener {
      public CalleBexService2 service;
      public boolean showNotification;
      public BleConnectionCallback callback;

      public ConnectionListener(CalleBexService2 service, boolean showNotification, BleConnectionCallback callback) {
        this.service = service;
        this.showNotification = showNotification;
        this.callback = callback;
      }

      @Override
      public final void onStateChanged(int rssi) {
        // Versions from an earlier connection are cleared here. They get new values only in
        // onMeasured.
        this.service.csmVersion = null;
        this.service.bleVersion = null;
        this.service.log("connect", "showNotification::" + this.showNotification, LogSource.EXTERNAL, "onConnected", "RSSI:" + rssi, true);
        if (this.showNotification) {
          this.service.updateNotification();
        }

        // Registers itself for further events so onMeasured receives the versions after the
        // connection.
        this.service.getBleManager().setEventListener(this);
      }

      @Override
      public final void onMeasured(Float csmVersion, Float bleVersion) {
        // The versions are stored before onConnected runs, so the callback can already read them.
        this.service.csmVersion = csmVersion;
        this.service.bleVersion = bleVersion;
        if (this.callback != null) {
          this.callback.onConnected();
        }
      }

      @Override
      public final void onError(int rssi, BleError error) {
        this.service.log("connect", "showNotification::" + this.showNotification, LogSource.EXTERNAL, "onConnectionError::" + error, "RSSI:" + rssi, false);
        if (this.callback != null) {
          this.callback.onBleError(error);
        }
      }

      @Override
      public final void onError(BleError error) {
        if (this.callback != null) {
          this.callback.onConnected();
        }
      }
    }

    this.getBleManager().connect(new ConnectionListener(this, showNotification, callback));
    next = sequenceIndex + 13;
    opIndex = next % 128;
    if (next % 2 == 0) {
      ((CalleBexService2) null).superHashCode();
    }
  }

  public void createKey(OtaKeyRequest keyRequest, CreateKeyCallback callback) {
    int next = sequenceIndex + 121;
    opIndex = next % 128;
    boolean active = this.getSecurityManager().isActive();
    if (next % 2 == 0) {
      int length = ((Object[]) null).length;
    }

    // Authentication is checked before the request, so an unauthenticated call throws
    // CoreException even when the request is null.
    if (!active) {
      throw new CoreException("The SDK is not authenticated.");
    }

    if (keyRequest != null) {
      sequenceIndex = (opIndex + 95) % 128;
      if (keyRequest.isValid()) {
        OtaKeyPayload payload = new OtaKeyPayload(keyRequest);
        this.mApi.createKey2(payload, new CreateKeyApiCallback(this, callback));
        sequenceIndex = (opIndex + 77) % 128;
        return;
      }
    }

    String message;
    // Both failures throw IllegalArgumentException. The message tells a null request apart from
    // one that fails isValid().
    if (keyRequest == null) {
      sequenceIndex = (opIndex + 105) % 128;
      message = "OtaKeyRequest object cannot be null";
    } else {
      opIndex = (sequenceIndex + 103) % 128;
      message = "OtaKeyRequest has missing mandatory fields";
    }

    throw new IllegalArgumentException(message);
  }

  public void debugSetAccessDevice(String accessDeviceId, String accessDeviceSecret) {
    opIndex = (sequenceIndex + 49) % 128;
    // Credentials are saved only in debug mode. In release builds the call only logs.
    if (OtaLogger.isInDebugMode()) {
      OtaLogger.log(5, "CalleBexService", "Only available for debugging purposes, do not forget to remove when releasing");
      this.getSecurityManager().saveCredentials(accessDeviceId, accessDeviceSecret);
      opIndex = (sequenceIndex + 15) % 128;
      return;
    }

    int next = opIndex + 61;
    sequenceIndex = next % 128;
    OtaLogger.log(next % 2 != 0 ? 71 : 6, "CalleBexService", "Not available in release mode, use CalleBexApplication#setDebugMode(boolean) to change this for debugging purposes");
  }

  public void disableEngine(final boolean blockGsm, final BleDisableEngineCallback callback) {
    int next = sequenceIndex + 111;
    opIndex = next % 128;
    boolean active = this.getSecurityManager().isActive();
    if (next % 2 == 0) {
      ((CalleBexService2) null).superHashCode();
    }

    if (!active) {
      throw new CoreException("The SDK is not authenticated.");
    }

    if (this.getBleManager() == null) {
      next = opIndex + 83;
      sequenceIndex = next % 128;
      if (next % 2 != 0) {
        ((CalleBexService2) null).superHashCode();
      }

      if (callback != null) {
        sequenceIndex = (opIndex + 15) % 128;
        callback.onBleError(BleError.TOKENS_EMPTY);
        opIndex = (sequenceIndex + 13) % 128;
      }

      next = opIndex + 61;
      sequenceIndex = next % 128;
      if (next % 2 != 0) {
        int failure = 74 / 0;
      }
      return;
    }

    // The action needs a virtual key for the key in use. Without one the callback gets
    // TOKENS_EMPTY, the same error as a missing BLE manager.
    VirtualKey virtualKey = KeyHelper.findVirtualKey(mUsedKey, true);
    if (virtualKey != null) {
      // The auto-renew setting is read at call time and passed along with the action.
      this.getBleManager().performVehicleAction(blockGsm, this.getSecurityManager().isAutoRenew(), VehicleAction.DISABLE_ENGINE, mUsedKey, virtualKey, new DisableEngineListener(this, callback, blockGsm));
      opIndex = (sequenceIndex + 123) % 128;
      return;
    }

    next = opIndex + 35;
    sequenceIndex = next % 128;
    if (next % 2 != 0) {
      int failure = 4 / 0;
    }

    if (callback != null) {
      opIndex = (sequenceIndex + 43) % 128;
      callback.onBleError(BleError.TOKENS_EMPTY);
      opIndex = (sequenceIndex + 115) % 128;
    }

    next = opIndex + 19;
    sequenceIndex = next % 128;
    if (next % 2 != 0) {
      int failure = 63 / 0;
    }
  }

  public void disconnect(final BleDisconnectionCallback callback) {
    int next;
    opIndex = (sequenceIndex + 119) % 128;
    if (!this.getSecurityManager().isActive()) {
      throw new CoreException("The SDK is not authenticated.");
    }

    if (this.getBleManager() != null) {
      // Cleared before the listener is registered, so the flag is already false while the
      // disconnection is in progress.
      this.isTimeSet = false;
      this.getBleManager().setDeviceListener(new SimpleListener() {

        @Override
        public final void onDone() {
          CalleBexService2.this.log("disconnect", null, LogSource.EXTERNAL, "onDisconnected", null, true);
          // The session is reset before the caller is notified, so onDisconnected already sees the
          // reset state.
          CalleBexService2.this.resetSession();
          if (callback != null) {
            callback.onDisconnected();
          }
        }

        @Override
        public final void onError(BleError error) {
          CalleBexService2.this.log("disconnect", null, LogSource.EXTERNAL, "onSdkBleError::" + error, null, false);
          if (callback != null) {
            callback.onBleError(error);
          }
        }
      });
      opIndex = (sequenceIndex + 101) % 128;
      return;
    }

    opIndex = (sequenceIndex + 49) % 128;
    // Without a BLE manager the caller only gets TOKENS_EMPTY. No listener is registered and the
    // session is not reset.
    if (callback != null) {
      next = opIndex + 13;
      sequenceIndex = next % 128;
      callback.onBleError(BleError.TOKENS_EMPTY);
      if (next % 2 != 0) {
        int failure = 6 / 0;
      }
    }

    next = opIndex + 3;
    sequenceIndex = next % 128;
    if (next % 2 != 0) {
      int length = ((Object[]) null).length;
    }
  }
}
