package unnamed

/**
 * State of a key schedule against the current time (see getKeyStatus).
 */
enum class KeyStatus {
    INACTIVE, ACTIVE, GRACE_PERIOD, EXPIRED
}
