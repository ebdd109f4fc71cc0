package unnamed

/**
 * BLE connection state of a vehicle card.
 */
enum class ConnectionState {
    SCANNING, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
}
