/*
 * Turns a log-out notification into a dialog that cannot be cancelled, whose close button calls
 * postNotification on the owning activity.
 */
package sg.qi.slick.page.base

import io.reactivex.functions.Consumer
import sg.qi.slick.R
import unnamed.AppNotification
import unnamed.ErrorDialogHelper

class LogOutConsumer(
        private val activity: BaseNotificationActivity
) : Consumer<AppNotification> {
    override fun accept(t: AppNotification) {
        val body = t.body
        // A notification without a body is ignored: no dialog appears and the app does not
        // restart. The title is optional.
        body?.let { message ->
            ErrorDialogHelper.showDialog(activity) { builder ->
                t.title?.also {
                    builder.setTitle(it)
                }
                builder.setMessage(message)
                builder.setCancelable(false)
                builder.setButton(R.string.close) {
                    activity.postNotification()
                }
            }
        }
    }
}
