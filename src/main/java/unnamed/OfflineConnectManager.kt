/*
 * Gates and starts Bluetooth vehicle connections through OTAServiceManager. A SharedPreferences
 * counter tracks attempts made while Bluetooth is off. Once it reaches 10, connectWithAuth reports
 * KEY_DISABLE until resetOfflineConnectCount is called. connectWithAuth checks authentication
 * first, then the counter, and posts connectToThisVehicle to a Handler. That method records the
 * attempt, disconnects, selects the vehicle and then connects, passing either BLE error to
 * onError. A failed authentication restarts the key service at most three times per instance and
 * reports KEY_AUTHENTICATION_FAILED each time.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import com.callebex.sdk.service.ble.enumerator.BleError
import sg.melsalia.sdk.base.SlickApplication
import sg.melsalia.sdk.connection.OTAServiceManager

class OfflineConnectManager(private val context: Context, private val preferences: SharedPreferences) {

    companion object {
        private const val KEY_OFFLINE_CONNECT_COUNT = "offline_connect_count"
        private const val MAX_OFFLINE_CONNECT_COUNT = 10
        private const val MAX_AUTH_RETRY_COUNT = 3
    }

    /**
     * Counts service restarts for this instance only and is never reset, so after three restarts
     * connectWithAuth only reports the error.
     */
    private var retryCount = 0

    fun canConnectOffline(): Boolean {
        val offlineConnectCount = preferences.getInt(KEY_OFFLINE_CONNECT_COUNT, 0)
        // Example: a stored count of 9 returns true; one more offline attempt makes it 10 and this
        // returns false.
        return offlineConnectCount < MAX_OFFLINE_CONNECT_COUNT
    }

    fun isAuthenticated(): Boolean {
        return OTAServiceManager.isAuthenticated()
    }

    fun resetOfflineConnectCount() {
        preferences.edit().putInt(KEY_OFFLINE_CONNECT_COUNT, 0).apply()
    }

    fun incrementOfflineConnectCount() {
        val offlineConnectCount = preferences.getInt(KEY_OFFLINE_CONNECT_COUNT, 0)
        preferences.edit().putInt(KEY_OFFLINE_CONNECT_COUNT, offlineConnectCount + 1).apply()
    }

    fun connectToThisVehicle(
        vehicle: SlickVehicle,
        onConnected: ((Boolean) -> Unit)?, onError: ((BleError) -> Unit)?
    ) {
        recordOfflineAttempt()
        // The current connection is dropped before the new vehicle is selected; connect runs only
        // from the selection's success callback.
        OTAServiceManager.disconnect()
        OTAServiceManager.connectToThisVehicle(
            context, vehicle,
            {
                OTAServiceManager.connect(
                    true,
                    {
                        onConnected?.invoke(true)
                    },
                    {
                        val message = "DeviceConnectionManager.connect->disconnect:$it"
                        onError?.invoke(it)
                    })
            },
            {
                val message = "DeviceConnectionManager::connectToThisVehicle->disconnect_2:$it"
                onError?.invoke(it)
            })
    }

    fun recordOfflineAttempt() {
        if (!context.isBluetoothEnabled()) { // attempts made while Bluetooth is off count as offline
            incrementOfflineConnectCount()
        }
    }

    fun connectLater(
        vehicle: SlickVehicle,
        onConnected: ((Boolean) -> Unit)?,
        onError: ((BleError) -> Unit)?
    ) {
        // Handler() binds to the calling thread's Looper, so the connection starts on a later pass
        // of that thread's message loop.
        Handler().post {
            connectToThisVehicle(vehicle, onConnected, onError)
        }
    }

    fun connectWithAuth(
        slickVehicle: SlickVehicle,
        onConnected: ((Boolean) -> Unit)?,
        onError: ((BleError) -> Unit)? = null,
        onAuthFailed: ((err: ErrorInfo) -> Unit)? = null
    ) {
        if (isAuthenticated()) {
            if (canConnectOffline()) {
                connectLater(slickVehicle, onConnected, onError)
            } else {
                onAuthFailed?.invoke(ErrorInfo.KEY_DISABLE)
            }
        } else {
            if (retryCount < MAX_AUTH_RETRY_COUNT) {
                retryCount++
                OTAServiceManager.startOtaKeyService(context.applicationContext as SlickApplication)
            }
            onAuthFailed?.invoke(ErrorInfo.KEY_AUTHENTICATION_FAILED)
        }
    }
}
