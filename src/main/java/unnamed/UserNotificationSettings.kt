/*
 * Read-only holder that pairs a user profile with a list of notification setting models.
 */
package unnamed

class UserNotificationSettings(
        val user: UserProfile,
        val notificationSettings: List<NotificationSettingUiModel>
)
