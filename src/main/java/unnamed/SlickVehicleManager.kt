/*
 * Manages a vehicle's digital key. It saves auth tokens in the user repository and trades the
 * access device token for an OTA token. It then opens an OTA session, connects to the vehicle over
 * BLE, and runs lock, unlock, disconnect or key deletion. Call connectVehicle before lock, unlock
 * or deleteKey, because those read the lateinit slickVehicle that it sets. Lock and unlock
 * failures are posted to a Handler and passed to handleBleError, which retries after a reconnect,
 * invalidates or deletes keys, or reports the error. The repositories and the BLE service are
 * fetched from Koin the first time they are used.
 */
package unnamed

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.callebex.sdk.service.api.enumerator.Url
import com.callebex.sdk.service.ble.enumerator.BleError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sg.melsalia.sdk.base.SlickApplication
import sg.melsalia.sdk.connection.OTAServiceManager
import sg.melsalia.sdk.repository.OTATokenRepository
import sg.melsalia.sdk.repository.UserRepository
import unnamed.ErrorResult.ApiError
import unnamed.ErrorResult.KeyError

class SlickVehicleManager(
    private val slickApplication: SlickApplication
) : KoinAware {

    private val userRepository by lazy { getKoin().get<UserRepository>() }
    private val otaTokenRepository by lazy { getKoin().get<OTATokenRepository>() }
    private val bleService by lazy { getKoin().get<OfflineConnectManager>() }
    private val sharedPreferences by lazy { getKoin().get<SharedPreferences>() }

    /**
     * Set only by connectVehicle. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var slickVehicle: SlickVehicle

    /**
     * Changes the user object returned by the repository, then saves it back through setUser.
     */
    fun saveTokens(token: AuthToken) {
        userRepository.user.let {
            it.accessToken = token.accessToken
            it.refreshToken = token.refreshToken
            userRepository.setUser(it)
        }
    }

    fun setUpdateTokenCallback(callback: AuthTokenListener) {
        userRepository.setUpdateTokenCallback(callback)
    }

    fun resetTokenState() {
        DeviceUtils.resetTokenState(
            otaTokenRepository = otaTokenRepository
        )
    }

    /** public wrapper of OTA service to perform eKey operations */
    fun lock(success: (Boolean) -> Unit, onError: ((ErrorResult) -> Unit)? = null) {
        // A failure is retried only when the error is NOT_CONNECTED and the reconnect reports
        // true. Every other outcome, GRACE_PERIOD included, reaches onError with the mapped code.
        OTAServiceManager.lock(success = { success(true) }, failure = { error ->
            postHandleBleError(slickVehicle, error) {
                if (error == BleError.NOT_CONNECTED && it)
                    lock(success, onError)
                else onError?.invoke(ErrorResult.BleError(toErrorCode(error)))
            }
        })
    }

    /** public wrapper of OTA service to perform eKey operations */
    fun unlock(success: (Boolean) -> Unit, onError: ((ErrorResult) -> Unit)? = null) {

        // Follows the same retry rule as lock. Only a NOT_CONNECTED failure that reconnects with
        // true calls unlock again.
        OTAServiceManager.unlock(success = { success(true) }, failure = { error ->
            postHandleBleError(slickVehicle, error) {
                if (error == BleError.NOT_CONNECTED && it)
                    unlock(success, onError)
                else onError?.invoke(ErrorResult.BleError(toErrorCode(error)))
            }
        })
    }

    fun startOtaKeyService() {
        OTAServiceManager.run {
            // The repositories are handed over before the service starts, so they are in place
            // when it starts.
            setRepository(
                userRepository,
                otaTokenRepository,
                sharedPreferences
            )
            startOtaKeyService(slickApplication)
        }
    }

    fun disconnect(success: (Boolean) -> Unit, onError: ((ErrorResult) -> Unit)? = null) {
        // onError is never invoked. success(true) runs once the manager finishes the disconnect.
        OTAServiceManager.disconnect { success(true) }
    }

    /** ERROR condition:
     * This method should not be called unless device is authenticated */
    private fun connect(success: ((Boolean) -> Unit)?, onError: ((ErrorResult) -> Unit)? = null) {
        // BLE errors become ErrorResult.BleError through toErrorCode. Authentication failures pass
        // the key info on as KeyError.
        bleService.connectWithAuth(slickVehicle, success, onError = { error ->
            onError?.invoke(ErrorResult.BleError(toErrorCode(error)))
        }, onAuthFailed = { keyInfo ->
            onError?.invoke(KeyError(keyInfo))
        })
    }

    /**
     * Ensure you have already saved the access device token in [userRepository], before calling
     * [openSession]. */
    private fun openSession(success: ((Boolean) -> Unit)? = null, onError: ((ErrorResult) -> Unit)? = null, onOpened: (() -> Unit)? = null) {
        // Runs on the IO dispatcher, so success, onError and the session call all run off the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            val request = AccessDeviceTokenRequest(userRepository.user.accessDeviceToken)

            // Any API error is reported as ERROR_KEY_INVALID_ID, whatever its cause.
            when (val result = otaTokenRepository.getOtaToken(request)) {
                is ApiResult.Success -> {
                    val user = userRepository.user
                    // The OTA token and the access device id are saved before the session is
                    // opened with that token.
                    user.otaToken = result.data.data.otaToken
                    user.accessDeviceId = result.data.data.accessDevice.id
                    userRepository.setUser(user)

                    OTAServiceManager.openSession(user.otaToken, onOpened)
                    // success is called without waiting for onOpened.
                    success?.invoke(true)
                }
                is ApiResult.Error -> {
                    onError?.invoke(ApiError(ApiErrorCode.ERROR_KEY_INVALID_ID))
                }
            }
        }
    }

    /** Maps a BLE error to the key error code of the same name, or UNKNOWN if there is none. */
    fun toErrorCode(e: BleError?) =
        try {
            // A null error gives null. NOT_CONNECTED gives KeyErrorCode.NOT_CONNECTED if that
            // constant exists. A name with no match makes valueOf throw, and the catch returns
            // UNKNOWN.
            e?.let { KeyErrorCode.valueOf(it.name) }
        } catch (e: IllegalArgumentException) {
            e.localizedMessage!!.let { KeyErrorCode.UNKNOWN }
        }

    private fun postHandleBleError(
        vehicle: SlickVehicle,
        error: BleError?,
        callback: (Boolean) -> Unit
    ) {
        // Handles the error in a later message on the calling thread's looper, not inside the
        // failure callback.
        Handler().post {
            handleBleError(vehicle, error) {
                callback(it)
            }
        }
    }

    private fun handleBleError(
        vehicle: SlickVehicle,
        error: BleError?,
        function: (Boolean) -> Unit
    ) {
        when (error) {
            BleError.KEY_INVALIDATED, BleError.KEY_INVALID ->
                OTAServiceManager.invalidateKeys(
                    vehicle.otaId, onComplete = {
                        function(false)
                    })
            // The reconnect result goes straight to the callback, so lock and unlock retry only
            // when it is true.
            BleError.NOT_CONNECTED -> bleService.connectWithAuth(
                vehicle, function)
            // The callback reports false once the key is removed, so the caller gets onError.
            BleError.KEY_TOO_LATE -> {
                // Disconnects, then removes the key. false is reported only after the deletion
                // completes.
                OTAServiceManager.disconnect()
                deleteKey { function(false) }
            }
            // The callback reports false, so the caller gets onError rather than a retry.
            BleError.OPERATION_IN_PROGRESS -> function(false)
            // Passes true, but lock and unlock retry only on NOT_CONNECTED, so this still ends in
            // onError.
            BleError.GRACE_PERIOD -> function(true)
            else -> function(false)
        }
    }

    fun deleteKey(function: (() -> Unit)? = null) {
        // Depends on slickVehicle, so connectVehicle must have run first.
        OTAServiceManager.delKey(slickVehicle.otaId, function)
    }

    /** Refreshes the access device token and reopens the OTA session when not yet authenticated. */
    private fun ensureAuthenticated(onError: ((ErrorResult) -> Unit)?, onOpened: () -> Unit): Boolean = true.also {
        // Returns true when already authenticated. Otherwise it refreshes and saves the access
        // device token, opens a session that will run onOpened, and returns false.
        if (!OTAServiceManager.isAuthenticated()) {
            val user = userRepository.user
            user.accessDeviceToken = slickApplication.core.getAccessDeviceToken(true)
            userRepository.setUser(user)
            openSession(null, onError, onOpened)
            return false
        }
    }

    fun loginWithToken(token: AuthToken, success: (b: Boolean) -> Unit, onError: ((ErrorResult) -> Unit)?) {
        // Always selects the PRODUCTION environment by name.
        slickApplication.core.configureEnvironment(Url.valueOf("PRODUCTION"))
        userRepository.user.let {
            it.accessToken = token.accessToken
            it.refreshToken = token.refreshToken
            it.accessDeviceToken = slickApplication.core.getAccessDeviceToken(true)
            userRepository.setUser(it)
            // No onOpened is passed, so nothing extra runs when the SDK opens the session.
            openSession(success, onError)
        }
    }

    fun hasKey(keyId: Long) =
        OTAServiceManager.getKey(keyId) != null

    fun connectVehicle(
        slickVehicle: SlickVehicle,
        deleteKeyFirst: Boolean,
        success: ((Boolean) -> Unit)?,
        onError: ((ErrorResult) -> Unit)?
    ) {
        this.slickVehicle = slickVehicle
        // When not authenticated, this opens a session first and connects once the SDK has opened it.
        if (!ensureAuthenticated(onError) {
                // The retry runs on the main looper and repeats the authentication check before
                // connecting.
                Handler(Looper.getMainLooper()).post { connectVehicle(slickVehicle, deleteKeyFirst, success, onError) }
            }) return
        // With deleteKeyFirst set, connect starts only after the delete callback fires.
        if (deleteKeyFirst) deleteKey(function = {
            connect(success, onError)
        })
        else connect(success, onError)
    }
}
