/*
 * Builds and shows a system notification that opens an activity, filling in a default channel id
 * and name from string resources when none are given. On Android O and later it makes sure a
 * channel with that id exists at default importance before posting. The tap intent defaults to
 * SplashScreenActivity, is marked as coming from notifications and carries each entry of the
 * notification's data map as an extra. Notifications are keyed by notification.id, so a second one
 * with the same id replaces the first.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat

import sg.qi.slick.page.launch.SplashScreenActivity
import sg.qi.slick.R

object NotificationHelper {
    fun getDefaultChannelId(context: Context): String =
        context.getString(R.string.notification_default_channel_id)

    fun getDefaultChannelName(context: Context): String =
        context.getString(R.string.notification_default_channel_name)

    fun showNotification(
        context: Context,
        notification: AppNotification,
        channelId: String? = null,
        channelName: String? = null,
        intent: Intent? = null
    ) {
        val channelId = channelId ?: getDefaultChannelId(context)
        val channelName = channelName ?: getDefaultChannelName(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(NotificationManager::class.java)
            if (notificationManager != null) {
                // Re-registers the channel when its stored name or importance differs from what
                // this call asks for, and creates it when it is missing.
                val notificationChannel = notificationManager.getNotificationChannel(channelId)
                if (notificationChannel != null) {
                    val name = notificationChannel.name
                    if (channelName != name || notificationChannel.importance != NotificationManager.IMPORTANCE_DEFAULT) {
                        val channel = NotificationChannel(
                            channelId, channelName,
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                        notificationManager.createNotificationChannel(channel)
                    }
                } else {
                    val channel = NotificationChannel(
                        channelId, channelName,
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    notificationManager.createNotificationChannel(channel)
                }
            }
        }
        val notificationIntent = intent ?: Intent(context, SplashScreenActivity::class.java)
        // CLEAR_TOP closes activities above an existing instance of the target rather than
        // stacking a new copy on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notificationIntent.putExtra("extra.fromNotifications", true)
        // Data entries are added after the flag extra, so a data key named extra.fromNotifications
        // would overwrite it.
        notification.data.forEach {
            notificationIntent.putExtra(it.key, it.value)
        }
        // Using notification.id as the request code keeps pending intents for different
        // notifications apart; UPDATE_CURRENT refreshes extras for a reused id and ONE_SHOT lets
        // the intent fire only once.
        val pendingIntent =
            PendingIntent.getActivity(context, notification.id, notificationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder = NotificationCompat.Builder(context, channelId)
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setContentText(notification.body as CharSequence?)
        builder.setAutoCancel(true)
        builder.setSound(notificationSound)
        builder.setContentIntent(pendingIntent)
        val style = NotificationCompat.BigTextStyle()
        // BigTextStyle lets the full body show when the notification is expanded.
        style.bigText(notification.body)
        builder.setStyle(style)

        notification.title?.let {
            builder.setContentTitle(it)
        }

        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager?

        manager?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is registered again here on O and later with the same id, name and
                // importance before notify.
                val channel = NotificationChannel(
                    channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                it.createNotificationChannel(channel)
            }

            it.notify(notification.id, builder.build())
        }
    }


    fun cancelAllNotifications(context: Context) {
        // Any exception from the lookup or from cancelAll is printed and swallowed, so callers
        // never see a failure.
        try {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
