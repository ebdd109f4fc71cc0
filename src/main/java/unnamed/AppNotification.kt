package unnamed

/**
 * A push message as the app handles it (SlickFirebaseMessagingService builds it, PushSessionManager
 * dispatches it): its server action and the message's data map.
 */
data class AppNotification(
    val id: Int,
    val title: String?,
    val body: String?,
    val action: ServerAction,
    val data: HashMap<String, String>
) {
    /** Only a message with something to show is posted as a system notification. */
    fun isDisplayable(): Boolean = !title.isNullOrBlank() || !body.isNullOrBlank()
}
