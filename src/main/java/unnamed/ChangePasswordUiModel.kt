package unnamed

/**
 * The signed-in user as the change-password screen shows it.
 */
data class ChangePasswordUiModel(
    val id: String,
    val email: String,
    val name: String,
    val imageUrl: String?
)
