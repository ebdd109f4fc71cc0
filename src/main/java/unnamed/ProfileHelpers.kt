/*
 * Resets a profile to empty values, and because exists() tests for a non-empty id, clear() makes
 * it false.
 */
package unnamed

fun UserProfile.clear() {
    email = ""
    firstName = ""
    lastName = ""
    phone = ""
    imageUrl = ""
    id = ""
    nickname = ""
    lastSyncTime = 0L
    updatedAt = 0L
    vehicle = null
}

fun UserProfile.exists(): Boolean{
    return id.isNotEmpty()
}
