package unnamed

/**
 * Told whether the SDK opened its session with the OTA token.
 */
interface SessionStateListener {
    fun onSessionOpened()

    fun onSessionFailed()
}
