package unnamed

/**
 * Ends the session from places that hold no screen: the log-out goes through the push bus as a
 * LOG_OUT action, whose dispatch clears the repositories and whose subscribers show the launch screen.
 */
object SessionCleaner {
    object CleanupTasks {
        fun logout() {
            AppViewModelFactory.instance?.notificationService
                ?.dispatchNotification(AppNotification(0, null, null, ServerAction.LOG_OUT, HashMap()))
        }
    }
}
