/*
 * Supplies an RxJava completion callback that does nothing when run.
 */
package sg.qi.slick.page.notifications.provider

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() {
    }
}
