/*
 * Handles incoming push messages and token refreshes from Firebase Cloud Messaging. Each message
 * becomes an AppNotification whose title and body come from the notification payload, falling back
 * to the data map. LOG_OUT messages are never shown here and only get a default title, while other
 * actions are shown when displayable. Afterwards every message except NOTIFY and
 * UPDATE_VEHICLE_STATE is handed to the notification store. New tokens are registered through the
 * same store on the io scheduler. The store is resolved lazily from the application, so the store
 * steps are skipped when the application is not a SlickApp.
 */
package sg.qi.slick.page.notifications.provider

import android.annotation.SuppressLint
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.schedulers.Schedulers
import sg.qi.slick.SlickApp
import unnamed.AppLogger
import unnamed.AppNotification
import unnamed.AppViewModelFactory
import unnamed.NotificationHelper
import unnamed.PushSessionManager
import unnamed.ServerAction
import unnamed.getDeviceId

class SlickFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Null when the application is not a SlickApp, which turns the safe calls on it below into
     * no-ops.
     */
    private val notificationStore: PushSessionManager? by lazy {
        (application as? SlickApp)?.let {
            AppViewModelFactory.getOrCreate(it).notificationService
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A null message id hashes to 0 through Kotlin's nullable hashCode, so all such messages
        // share notification id 0.
        val notificationId = remoteMessage.messageId.hashCode()
        val title = remoteMessage.notification?.title ?: remoteMessage.data["title"]
        val message = remoteMessage.notification?.body ?: remoteMessage.data["body"]
        // Used as the body only when the payload body is null or empty, e.g. body "" with reason
        // "Expired" gives body "Expired".
        val defaultBody = remoteMessage.data["reason"]
        val action = ServerAction.fromAction(remoteMessage.data["action"])
        // Copies the data entries into a mutable HashMap for the notification.
        val data: HashMap<String, String> = hashMapOf<String, String>().apply {
            remoteMessage.data.forEach { entry: Map.Entry<String, String> ->
                set(entry.key, entry.value)
            }
        }

        // create a notification object
        val body = if (message.isNullOrEmpty()) defaultBody else message
        var appNotification = AppNotification(notificationId, title, body, action, data)

        when(action) {
            // The title defaults to "Logged Out" only when it is null or blank, and that title is
            // what gets recorded below.
            ServerAction.LOG_OUT -> {
                appNotification =
                    appNotification.copy(title = if (title.isNullOrBlank()) "Logged Out" else title)
            }
            else -> {
                if (appNotification.isDisplayable()) {
                    NotificationHelper.showNotification(this, appNotification)
                }
            }
        }

        // record local notifications
        if (action != ServerAction.NOTIFY && action != ServerAction.UPDATE_VEHICLE_STATE) {
            // NOTIFY and UPDATE_VEHICLE_STATE messages may be shown but are not recorded, while
            // LOG_OUT is recorded without being shown.
            notificationStore?.dispatchNotification(appNotification)
        }
    }


    /**
     * The disposable is dropped, and the no-op callbacks ignore both completion and any error from
     * the registration.
     */
    @SuppressLint("CheckResult")
    override fun onNewToken(token: String) {
        AppLogger.log("Refreshed token: $token")
        notificationStore?.registerToken(getDeviceId(this).toString(), token)
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(NoOpAction, NoOpErrorConsumer)
    }
}
