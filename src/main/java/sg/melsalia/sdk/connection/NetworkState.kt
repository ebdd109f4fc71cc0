/*
 * Watches device connectivity and, whenever a network becomes available, resets the offline
 * connection count kept by the OfflineConnectManager taken from Koin. On API 21 and above it uses
 * a ConnectivityManager network callback. Below that it listens for the connectivity-change
 * broadcast and checks the active network itself. registerNetworkCallbacks and
 * unregisterNetworkCallbacks should be called in matching pairs, as the platform rejects
 * unregistering a receiver or callback that is not registered.
 */
package sg.melsalia.sdk.connection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import unnamed.KoinAware
import unnamed.KoinComponentMarker
import unnamed.OfflineConnectManager

class NetworkState(private val context: Context?) : KoinAware, KoinComponentMarker {
    // Resolved lazily from the Koin root scope captured at construction.
    val deviceConnectionManager: OfflineConnectManager by getKoin().rootScope.let { rootScope ->
        lazy { rootScope.get<OfflineConnectManager>() }
    }
    private var connectivityManager: ConnectivityManager
    private lateinit var networkCallback: DeviceNetworkCallback

    init {
        // context must be non-null here, because a null from the safe call cannot be cast to the
        // non-null ConnectivityManager.
        connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Reading deviceConnectionManager here runs the lazy Koin lookup during construction
            // on API 21 and above.
            networkCallback = DeviceNetworkCallback(deviceConnectionManager)
        }
    }

    class DeviceNetworkCallback(val deviceConnectionManager: OfflineConnectManager) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network?) {
            deviceConnectionManager.resetOfflineConnectCount()
        }

        override fun onLost(network: Network?) {

        }
    }

    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onConnectivityChanged()
        }
    }

    fun registerNetworkCallbacks() {
        // From API 24 the callback follows the system default network, so onAvailable fires each
        // time a default network is (re)established.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 to 23 listen for networks with a cellular or Wi-Fi transport; a request with
            // several transports matches a network having any of them.
            val builder = NetworkRequest.Builder()
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            val networkRequest = builder.build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        } else {
            // Before API 21 the receiver calls onConnectivityChanged on every connectivity
            // broadcast.
            context?.registerReceiver(
                    networkReceiver,
                    IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            )
        }
    }

    fun unregisterNetworkCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // One unregister call covers both callback registration paths.
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } else {
            context?.unregisterReceiver(networkReceiver)
        }
    }

    /**
     * A null activeNetworkInfo means there is no active network, so the count stays as it is.
     */
    fun onConnectivityChanged() {
        val info = connectivityManager.activeNetworkInfo
        if (info != null && info.isConnectedOrConnecting) {
            //NetWork is Available
            deviceConnectionManager.resetOfflineConnectCount()
        }
    }
}
