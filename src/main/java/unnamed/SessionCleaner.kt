package unnamed

import sg.qi.slick.R

/**
 * Ends the session from places that hold no screen: the log-out goes through the push bus as a
 * LOG_OUT action, whose dispatch clears the repositories and whose subscribers (LogOutConsumer, which shows only a
 * notification with a message) show it, then the launch screen.
 */
object SessionCleaner {
    object CleanupTasks {
        fun logout() {
            AppViewModelFactory.instance?.run {
                notificationService.dispatchNotification(AppNotification(0, null,
                        application.getString(R.string.message_logged_out), ServerAction.LOG_OUT, HashMap()))
            }
        }
    }
}
