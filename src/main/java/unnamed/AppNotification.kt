package unnamed

/**
 * A push message as the app keeps it: the FCM message id's hash, its title and body, the server
 * action it carries and all of its data entries.
 */
data class AppNotification(
    val id: Int,
    val title: String?,
    val body: String?,
    val action: ServerAction,
    val data: HashMap<String, String>
) {
    /** Only a message with a body is posted as a system notification. */
    fun isDisplayable(): Boolean = !body.isNullOrBlank()
}
