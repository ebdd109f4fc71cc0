/*
 * Supplies an RxJava error callback that discards any throwable it receives.
 */
package sg.qi.slick.page.notifications.provider

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {

    }
}
