/*
 * Wraps one CalleBexService instance behind app-level calls for Bluetooth vehicle access: opening
 * an authenticated session, scanning and connecting with a timeout, lock, unlock and engine
 * commands, and the lifecycle of per-vehicle keys. setRepository and startOtaKeyService must run
 * first, because onServiceReady reads the user repository and later calls use context. Once the
 * service arrives, a stored token opens a session, and the session then registers a Bluetooth
 * state listener. Key flows fetch or create a QiOTAKey through the local repository, then either
 * switch to a key the service already holds or enable it remotely, ending the key on failure.
 * Results return through callbacks, while the scan and connection flags are shared mutable state.
 */
package sg.melsalia.sdk.connection

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.CountDownTimer
import androidx.annotation.Keep
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.AddTrace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.callebex.sdk.service.CalleBexService
import com.callebex.sdk.service.api.callback.AuthenticateCallback
import com.callebex.sdk.service.api.callback.EnableKeyCallback
import com.callebex.sdk.service.api.callback.EndKeyCallback
import com.callebex.sdk.service.api.enumerator.ApiCode
import com.callebex.sdk.service.api.enumerator.HttpStatus
import com.callebex.sdk.service.ble.callback.BleConnectionCallback
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback
import com.callebex.sdk.service.ble.callback.BleListener
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback
import com.callebex.sdk.service.ble.callback.BleScanCallback
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback
import com.callebex.sdk.service.ble.enumerator.BleError
import com.callebex.sdk.service.ble.enumerator.BluetoothState
import com.callebex.sdk.service.core.callback.ServiceStateCallback
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback
import com.callebex.sdk.service.`object`.request.OtaKeyRequest
import com.callebex.sdk.service.`object`.request.OtaSessionRequest
import com.callebex.sdk.service.`object`.response.OtaKey
import com.callebex.sdk.service.`object`.response.OtaOperation
import com.callebex.sdk.service.`object`.response.OtaState
import com.callebex.sdk.service.`object`.response.OtaVehicleData
import sg.melsalia.sdk.base.SlickApplication
import sg.melsalia.sdk.model.QiOTAKey
import sg.melsalia.sdk.repository.OTATokenRepository
import sg.melsalia.sdk.repository.UserRepository
import unnamed.BleUtils
import unnamed.OtaDeviceInfo
import unnamed.ApiResult
import unnamed.SessionStateListener
import unnamed.SlickVehicle
import unnamed.Utils

@Keep
@SuppressLint("StaticFieldLeak")
@Suppress("unused")

object OTAServiceManager : ServiceStateCallback {
  /**
   * Listener id used both when registering Bluetooth events after a session opens and when
   * unregistering them in closeSession, so both calls must use this same value.
   */
  private const val BLUETOOTH_STATE_ID = 1212

  /**
   * Set in startOtaKeyService; any vibration that runs before then reads an uninitialized lateinit
   * property and throws UninitializedPropertyAccessException.
   */
  private lateinit var context: Context
  /**
   * Set by setRepository; onServiceReady reads it, so setRepository must be called before the
   * service becomes ready.
   */
  private lateinit var userRepository: UserRepository
  private lateinit var otaKeyRepository: OTATokenRepository
  private lateinit var sharedPreferences: SharedPreferences

  /**
   * True only with an authenticated session and at least one key held locally by the service; a
   * null service or null key list counts as zero keys. lock, unlock, stopBleScanning and
   * disconnect are gated on it.
   */
  private fun isKeyFound(): Boolean {
    return if (isAuthenticated()) {
      (calleBexService?.localKeys?.size ?: 0) > 0
    } else false
  }

  /**
   * Falls back to DISCONNECTED when unauthenticated or when the service or its state is null; the
   * reconnect check in registerBleEvents compares against this value.
   */
  internal fun bluetoothState() : BluetoothState {
    return if(isAuthenticated()) {
      calleBexService?.bluetoothState ?: BluetoothState.DISCONNECTED
    } else BluetoothState.DISCONNECTED
  }

  /**
   * Reset by connect before each scan and set by the scan and connect callbacks.
   */
  private var deviceFound = false
  private var bleScanError = false
  /**
   * Set when a connection succeeds and cleared only by a successful disconnect; while it is true,
   * a Bluetooth state change to DISCONNECTED starts an automatic reconnect.
   */
  private var vehicleConnected = false
  /**
   * Null until onServiceReady; every service call goes through a safe call, so before then those
   * calls do nothing and their callbacks never fire.
   */
  private var calleBexService: CalleBexService? = null

  private var sessionStateCallback: SessionStateListener? = null
  /**
   * Holds the running scan timeout so the next connect can cancel it.
   */
  private var bleScanTimer: CountDownTimer? = null

  @SuppressLint("CheckResult")
  private fun setBleScanTimeOut(failure: (BleError) -> Unit) {
    // Fires once after 10 s; the 1 s ticks do nothing. A new call cancels the previous timer, and
    // the deviceFound and bleScanError flags stop it from reporting DEVICE_NOT_FOUND after a
    // scan has already found the device or failed.
    bleScanTimer?.cancel()
    bleScanTimer = object : CountDownTimer(10000, 1000) {
      override fun onTick(millisUntilFinished: Long) {}
      override fun onFinish() {
        if (!deviceFound && !bleScanError) {
          failure(BleError.DEVICE_NOT_FOUND)
          // stopBleScanning only acts when a local key exists, so without one the scan is left to
          // the service.
          stopBleScanning()
          "connect::scan::onBleError: ${BleError.DEVICE_NOT_FOUND}".d
        }
      }
    }.start()
  }

  fun setSessionStateCallback(callback: SessionStateListener) {
    sessionStateCallback = callback
  }

  fun setRepository(
    userRepository: UserRepository,
    otaKeyRepository: OTATokenRepository,
    sharedPreferences: SharedPreferences
  ) {
    this.userRepository = userRepository
    this.otaKeyRepository = otaKeyRepository
    this.sharedPreferences = sharedPreferences
  }

  /**
   * Keeps the application context rather than an activity, and hands this object to the
   * application as the ServiceStateCallback that later receives onServiceReady.
   */
  fun startOtaKeyService(app: SlickApplication) {
    context = app.applicationContext
    app.setOnListenService(this)
  }

  /**
   * Keeps the service, turns NFC on, and opens a session straight away if the stored user has a
   * non-empty OTA token; with an empty token no session opens until openSession is called
   * directly.
   */
  override fun onServiceReady(calleBexService: CalleBexService) {
    "onServiceReady::$calleBexService".d
    this.calleBexService = calleBexService
    this.calleBexService?.setNfcEnabled(true)
    userRepository.user.apply {
      if (this.otaToken.isNotEmpty()) openSession(this.otaToken)
    }
  }

  fun isAuthenticated(): Boolean {
    "isAuthenticate=${calleBexService?.isAuthenticated}".d
    return calleBexService?.isAuthenticated ?: false
  }

  /**
   * Builds the session request from the token on an IO coroutine. On authentication it notifies
   * the session listener, registers the Bluetooth listener, then runs onOpened, in that order; an
   * API error only reports onSessionFailed, and onOpened is not called.
   */
  @SuppressLint("CheckResult")
  @AddTrace(name = "onOtaOpenSessionTrace")
  fun openSession(otaToken: String, onOpened: (() -> Unit)? = null) {
    val trace = FirebasePerformance.startTrace("onOtaOpenSessionTrace")

    CoroutineScope(Dispatchers.IO).launch {
      val request = OtaSessionRequest.AccessDeviceBuilder(otaToken).create()
      calleBexService?.openSession(request, object : AuthenticateCallback {
        override fun onAuthenticated() {
          sessionStateCallback?.onSessionOpened()
          registerBleEvents(BLUETOOTH_STATE_ID)
          onOpened?.invoke()
        }

        override fun onApiError(status: HttpStatus?, apiCode: ApiCode?) {
          "openSession::onApiError ${apiCode?.returnCode}".d
          sessionStateCallback?.onSessionFailed()
        }


      })
    }
    trace.stop()
  }

  /**
   * When the state changes while vehicleConnected is still true but the reported state is
   * DISCONNECTED, it starts a new connect without vibration, ignores success and only logs a
   * failure.
   */
  internal fun registerBleEvents(id: Int) {
    calleBexService?.registerBleEvents(id, object : BleListener {
      override fun onBluetoothStateChanged(oldState: BluetoothState?, newState: BluetoothState?) {
        "reconnect::State1 $oldState:: State2 $oldState".d
        if (vehicleConnected && bluetoothState() == BluetoothState.DISCONNECTED) {
          connect(false, {}, { error ->
            "reconnect::OTAServiceManager->disconnected:$error".d
          })
        }
      }

      override fun onActionPerformed(operation: OtaOperation?, state: OtaState?) {}
    })
  }

  private fun unregisterBleEvents(id: Int) {
    calleBexService?.unregisterBleEvent(id)
  }

  /**
   * The vibration gives feedback only when a connection attempt or scan was still in progress.
   */
  fun stopBleScanning() {
    if (isKeyFound()) {
      val state = bluetoothState()
      if (state == BluetoothState.CONNECTING || state == BluetoothState.SCANNING) {
        BleUtils.vibrate(context)
      }
      calleBexService?.stopScanning()
    }
  }

  /**
   * The Bluetooth listener is unregistered whether or not a session was open.
   */
  fun closeSession() {
    if (isAuthenticated()) {
      calleBexService?.closeSession()
    }
    unregisterBleEvents(BLUETOOTH_STATE_ID)
  }

  /**
   * Resets both scan flags and arms the 10 s timeout before scanning, so the timeout sees fresh
   * state. A found device leads straight to a connect; on success the scan stops and
   * vehicleConnected is set, while scan or connect errors set bleScanError so the timeout stays
   * silent. failure can come from the scan, the connect or the timeout.
   */
  @AddTrace(name = "onOtaConnectTrace")
  fun connect(vibrate: Boolean, success: (() -> Unit), failure: (BleError) -> Unit) {
    val trace = FirebasePerformance.startTrace("onOtaConnectTrace")
    deviceFound = false
    bleScanError = false
    setBleScanTimeOut(failure)

    calleBexService?.scan(object : BleScanCallback() {
      override fun onDeviceFound() {
        deviceFound = true
        calleBexService?.connect(false, object : BleConnectionCallback() {
          override fun onConnected() {
            success()
            calleBexService?.stopScanning()
            vehicleConnected = true
            if (vibrate) {
              BleUtils.vibrate(context)
            }
          }

          override fun onBleError(error: BleError) {
            bleScanError = true
            failure(error)
            calleBexService?.stopScanning()
            if (vibrate) {
              BleUtils.vibrate(context)
            }
            "connect::onBleError: $error".d
          }
        })
      }

      override fun onBleError(error: BleError) {
        bleScanError = true
        failure(error)
        if (vibrate) {
          BleUtils.vibrate(context)
        }
        "connect::scan::onBleError: $error".d
      }
    })
    trace.stop()
  }

  /**
   * Gets or creates the stored key for the vehicle, then takes one of three paths: switch to a
   * matching key the service already holds; with network and a session, enable the key remotely;
   * otherwise fail with CONNECTION_ERROR. A null key fails with KEY_INVALID, and any switch or
   * enable failure ends the key, reporting through failure.
   */
  @AddTrace(name = "connectToThisVehicle")
  fun connectToThisVehicle(
    context: Context,
    slickVehicle: SlickVehicle,
    success: (() -> Unit),
    failure: (BleError) -> Unit
  ) {
    val trace = FirebasePerformance.startTrace("connectToThisVehicle")

    createKey(context, slickVehicle, { otaKey ->
      otaKey?.apply {
        // first tells whether the service already holds this key; second is that held key, or an
        // empty OtaKey when none matched.
        isOtaKeyAlreadyEnabled(this).apply {
          if (this.first) {
            switchKeys(this.second, success, { error ->
              "connectToThisVehicle::enableKey:failure:$error".d
              endKey(context, otaKey, failure)
            })
          } else if (BleUtils.isNetworkAvailable(context) && isAuthenticated()) {
            enableKey(otaKey, { key ->
              val usedOtaKey = calleBexService?.usedKey
              "usedOtaKey::${usedOtaKey?.extId} ${usedOtaKey?.otaId} ${usedOtaKey?.vehicle?.otaId}==${otaKey.otaId}".d

              // If the service's used key already belongs to this vehicle, the whole flow runs
              // again from createKey; otherwise it switches to the returned key, and when that key
              // is null neither callback is invoked.
              usedOtaKey?.vehicle?.otaId.let { usedOtaKeyOtaId ->
                if (usedOtaKeyOtaId == otaKey.vehicleOtaId) {
                  connectToThisVehicle(context, slickVehicle, success, failure)
                } else {
                  key?.let { enabledKey ->
                    switchKeys(enabledKey, success, {error ->
                      "connectToThisVehicle::enableKey:failure:$error".d
                      endKey(context, otaKey, failure)
                    })
                  }
                }
              }
            }, { code ->
              "connectToThisVehicle::enableKey:failure:$code".d
              endKey(context, otaKey, failure)
            })
          } else {
            failure(BleError.CONNECTION_ERROR)
          }
        }
      } ?: run {
        failure(BleError.KEY_INVALID)
      }
    })

    trace.stop()
  }

  /**
   * Sends the command with no local-key check; success vibrates, and a null error from the service
   * leads to neither callback.
   */
  @AddTrace(name = "onOtaDisableEngineTrace")
  fun disableEngine(success: (() -> Unit), failure: (BleError) -> Unit) {
    val trace = FirebasePerformance.startTrace("onOtaDisableEngineTrace")

    calleBexService?.disableEngine(false, object : BleDisableEngineCallback() {
      override fun onDisableEngine() {
        success()
        BleUtils.vibrate(context)
      }

      override fun onBleError(error: BleError?) {
        "disableEngine::p0 ${error?.name}".d
        error?.let { failure(it) }
      }
    })
    trace.stop()
  }

  /**
   * Same shape as disableEngine, for starting the engine.
   */
  @AddTrace(name = "onOtaEnableEngineTrace")
  fun enableEngine(success: (() -> Unit), failure: (BleError) -> Unit) {
    val trace = FirebasePerformance.startTrace("onOtaEnableEngineTrace")

    calleBexService?.enableEngine(false, object : BleEnableEngineCallback() {
      override fun onEnableEngine() {
        success()
        BleUtils.vibrate(context)
      }

      override fun onBleError(error: BleError?) {
        "enableEngine::p0 ${error?.name}".d
        error?.let { failure(it) }
      }
    })
    trace.stop()
  }

  /**
   * Without a local key no command is sent and neither callback runs, yet the phone still
   * vibrates. success runs on every onLockPerformed, whatever wereSuccessfullyLocked says.
   */
  @AddTrace(name = "onOtaLockTrace")
  fun lock(success: (() -> Unit), failure: (BleError) -> Unit) {
    val trace = FirebasePerformance.startTrace("onOtaLockTrace")

    if (isKeyFound()) {
      calleBexService?.lockDoors(false, object : BleLockDoorsCallback() {
        override fun onLockingDoors() {}

        override fun onLockPerformed(wereSuccessfullyLocked: Boolean) {
          "lock::onLockPerformed $wereSuccessfullyLocked".d
          success()
        }

        override fun onVehicleDataUpdated(vehicleData: OtaVehicleData) {
          "lock::onVehicleDataUpdated $vehicleData".d
        }

        override fun onBleError(error: BleError?) {
          "lock::p0 ${error?.name}".d
          error?.let { failure(it) }
        }
      })
    }
    BleUtils.vibrate(context)
    trace.stop()
  }

  /**
   * Same key gating and unconditional vibration as lock, and success likewise runs whatever
   * wereSuccessfullyUnlocked says.
   */
  @AddTrace(name = "onOtaUnlockTrace")
  fun unlock(success: (() -> Unit), failure: (BleError) -> Unit) {
    val trace = FirebasePerformance.startTrace("onOtaUnlockTrace")
    if (isKeyFound()) {
      calleBexService?.unlockDoors(false, true, object : BleUnlockDoorsCallback() {
        override fun onUnlockingDoors() {}

        override fun onUnlockPerformed(wereSuccessfullyUnlocked: Boolean) {
          "unlock::onUnlockPerformed $wereSuccessfullyUnlocked".d
          success()
        }

        override fun onVehicleDataUpdated(vehicleData: OtaVehicleData) {
          "unlock::onVehicleDataUpdated $vehicleData".d
        }

        override fun onBleError(error: BleError?) {
          "unlock::p0 ${error?.name}".d
          error?.let { failure(it) }
        }
      })
    }
    BleUtils.vibrate(context)
    trace.stop()
  }

  /**
   * Succeeds only when the key the service reports after switching has the requested otaId; asking
   * for otaId 7 and getting back 9, or null, gives KEY_INVALID. Without an authenticated session
   * neither callback runs.
   */
  @AddTrace(name = "switchKeys")
  internal fun switchKeys(otaKey: OtaKey, success: (() -> Unit), failure: (BleError) -> Unit) {
    val trace = FirebasePerformance.startTrace("switchKeys")

    if (isAuthenticated()) {
      calleBexService?.switchToKey(otaKey, object : SwitchToKeyCallback {
        override fun onKeySwitched(switchedKey: OtaKey?) {
          "switchKeys::${switchedKey?.extId} ${switchedKey?.otaId}".d
          if (switchedKey?.otaId == otaKey.otaId) {
            success()
          } else {
            failure(BleError.KEY_INVALID)
          }
        }
      })
    }
    trace.stop()
  }

  /**
   * Builds the enable request from the stored key's otaId; the returned OtaKey may be null and is
   * passed on unchanged. Without a session neither callback runs.
   */
  @AddTrace(name = "onOtaEnableKeyTrace")
  internal fun enableKey(
    qiOtaKey: QiOTAKey,
    success: (OtaKey?) -> Unit,
    failure: (ApiCode) -> Unit
  ) {
    val trace = FirebasePerformance.startTrace("onOtaEnableKeyTrace")

    val request = OtaKeyRequest.EnableKeyBuilder(qiOtaKey.otaId).create()

    if (isAuthenticated()) {
      calleBexService?.enableKey(request, object : EnableKeyCallback {
        override fun onEnableKey(otaKey: OtaKey?) {
          "enableKey::${otaKey?.extId} ${otaKey?.otaId}".d
          success(otaKey)
        }

        override fun onApiError(status: HttpStatus?, apiCode: ApiCode) {
          "enableKey::$apiCode".d
          failure(apiCode)
        }
      })
    }
    trace.stop()
  }

  /**
   * Starts deleting the local copy by vehicle otaId on an IO coroutine without waiting, then ends
   * the key remotely when network and session allow. Both a remote end and the offline path report
   * KEY_INVALIDATED; only an API error reports UNKNOWN, and the local delete has already been
   * started by then.
   */
  internal fun endKey(context: Context, qiOtaKey: QiOTAKey, onComplete: (BleError) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
      otaKeyRepository.delKey(qiOtaKey.vehicleOtaId)
    }

    "endKey::${qiOtaKey.otaId} ${qiOtaKey.id}".d
    if (BleUtils.isNetworkAvailable(context) && isAuthenticated()) {
      val endKeyRequest = OtaKeyRequest.EndKeyBuilder(qiOtaKey.otaId).create()
      calleBexService?.endKey(endKeyRequest, object : EndKeyCallback {
        override fun onEndKey(otaKey: OtaKey?) {
          "endKey::OtaKey:$otaKey".d
          onComplete(BleError.KEY_INVALIDATED)
        }

        override fun onApiError(status: HttpStatus?, apiCode: ApiCode?) {
          "endKey::httpStatus:$status, ApiCode:$apiCode".d
          onComplete(BleError.UNKNOWN)
        }
      })
    } else {
      onComplete(BleError.KEY_INVALIDATED)
    }
  }

  /**
   * Looks the key up by vehicle otaId; if it is missing and the network is up, asks the server for
   * one, stores it, and calls itself with depth reduced so the next lookup reads the stored copy.
   * With the default depth 3, depths 3, 2 and 1 may each create a key, and at depth 0 the callback
   * gets whatever the lookup returns, possibly null. The callback runs on the IO dispatcher.
   */
  @AddTrace(name = "createKey")
  internal fun createKey(
    context: Context,
    slickVehicle: SlickVehicle,
    function: (QiOTAKey?) -> Unit,
    depth: Int = 3
  ) {
    val trace = FirebasePerformance.startTrace("createKey")

    CoroutineScope(Dispatchers.IO).launch {
      val createdOTAKey: QiOTAKey? = otaKeyRepository.getKey(slickVehicle.otaId)

      "createKey::otaKey::${slickVehicle.otaId}::$createdOTAKey".d

      if (depth > 0 && createdOTAKey == null) {

        if (BleUtils.isNetworkAvailable(context)) {
          val result = otaKeyRepository.createOTAKey(
            slickVehicle.id,
            OtaDeviceInfo(
              userRepository.user.accessDeviceId,
              Utils.getDeviceId(context, sharedPreferences).toString()
            ).apply {
              "otaKey::$this".d
            }
          )
          when (result) {
            is ApiResult.Success -> {
              "createKey::Result::Data${result.data.key}".d
              val key = result.data.key
              // Tags the server key with the vehicle otaId, which is the value getKey here and
              // delKey in endKey use to find it.
              key?.vehicleOtaId = slickVehicle.otaId
              val insertedId = otaKeyRepository.insertOrUpdateKey(key!!)
              "InsertedId::$insertedId".d

              // Retry until the stored key is found or the attempts run out
              createKey(context, slickVehicle, function, depth - 1)
            }
            is ApiResult.Error -> {
              "createKey::Result::Error${result.error}".d
              function(createdOTAKey)
            }
          }
        } else {
          function(createdOTAKey)
        }
      } else {
        "CreateKey::OnComplete${createdOTAKey?.id}".d
        function(createdOTAKey)
      }
    }
    trace.stop()
  }

  /**
   * Looks the key up by the given otaId but deletes by the key's vehicleOtaId; onCompleted runs on
   * the main thread even when no key was found.
   */
  fun delKey(otaId: Long, onCompleted: (() -> Unit)? = null) {
    CoroutineScope(Dispatchers.IO).launch {
      val key = otaKeyRepository.getKey(otaId)
      key?.let {
        otaKeyRepository.delKey(it.vehicleOtaId)
      }
      onCompleted?.let {
        withContext(Dispatchers.Main) {
          onCompleted()
        }
      }
    }
  }

  /**
   * runBlocking holds the calling thread until the repository read finishes, so a main-thread
   * caller waits for the whole read.
   */
  fun getKey(otaId: Long): QiOTAKey? {
    return runBlocking {
      otaKeyRepository.getKey(otaId)
    }
  }

  /**
   * Reports true only after the service confirms the disconnect, which also clears
   * vehicleConnected so no automatic reconnect follows. No local key, no live connection, or a BLE
   * error each report false, and scanning is stopped in both callback cases.
   */
  fun disconnect(onCompleted: ((Boolean) -> Unit)? = null) {
    if (isKeyFound()) {
      if (calleBexService?.isConnectedToVehicle == true) {
        calleBexService?.disconnect(object : BleDisconnectionCallback() {
          override fun onDisconnected() {
            vehicleConnected = false
            onCompleted?.invoke(true)
            calleBexService?.stopScanning()
          }

          override fun onBleError(error: BleError?) {
            onCompleted?.invoke(false)
            "disconnect::onBleError: $error".d
            calleBexService?.stopScanning()
          }
        })
      } else onCompleted?.invoke(false)
    } else onCompleted?.invoke(false)
  }

  /**
   * Ends the stored key whatever the disconnect result was; with no stored key it reports
   * KEY_INVALIDATED directly. onComplete may therefore run on the IO dispatcher.
   */
  fun invalidateKeys(otaId: Long, onComplete: (BleError) -> Unit) {
    disconnect {
      CoroutineScope(Dispatchers.IO).launch {
        val key = otaKeyRepository.getKey(otaId)
        key?.let {
          endKey(context, key, onComplete)
        } ?: onComplete(BleError.KEY_INVALIDATED)
      }
    }
  }

  /**
   * Walks the service's local keys and returns the first whose non-null otaId equals the stored
   * key's otaId; the trace is stopped on both exits.
   */
  @AddTrace(name = "isOtaKeyAlreadyEnabled")
  internal fun isOtaKeyAlreadyEnabled(qiOtaKey: QiOTAKey): Pair<Boolean, OtaKey> {
    val trace = FirebasePerformance.startTrace("isOtaKeyAlreadyEnabled")
    if (isAuthenticated()) {
      (calleBexService?.localKeys ?: arrayListOf()).forEach { otaKey ->
        if ((otaKey.otaId != null) && (otaKey.otaId == qiOtaKey.otaId)) {
          trace.stop()
          return Pair(true, otaKey)
        }
      }
    }
    trace.stop()
    return Pair(false, OtaKey())
  }
}

// Debug messages are built but not written anywhere.
private val String.d: String
  get() = this
