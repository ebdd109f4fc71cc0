package unnamed

import android.bluetooth.BluetoothManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Vibrator

/**
 * Phone-side helpers of the vehicle connection.
 */
object BleUtils {
    private const val VIBRATION_MS = 200L

    /** A short buzz to tell the user a vehicle action ended. */
    fun vibrate(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        vibrator.vibrate(VIBRATION_MS)
    }

    /** Whether a network is connected or connecting. */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
    }
}

/** Whether the phone's Bluetooth adapter is on. */
fun Context.isBluetoothEnabled(): Boolean =
    (getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true
