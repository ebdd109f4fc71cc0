package unnamed

/**
 * The signed-in user as the app keeps it (JSON under "user_info" in the default preferences).
 * The tokens carry the "Bearer " prefix.
 */
class UserProfile {
    var id: String = ""
    var email: String = ""
    var name: String = ""
    var phone: String = ""
    var companyId: String = ""
    var imageUrl: String? = null
    var vehicle: Vehicle? = null
    var loginTime: Long = 0L
    var accessToken: String = ""
    var refreshToken: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var nickname: String = ""
    var lastSyncTime: Long = 0L
    var updatedAt: Long = 0L
}
