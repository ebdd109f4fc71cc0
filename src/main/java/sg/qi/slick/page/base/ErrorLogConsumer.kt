/*
 * An Rx error handler that only prints the stack trace; one instance is shared.
 */
package sg.qi.slick.page.base

import io.reactivex.functions.Consumer

class ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

    companion object {
        val errorConsumer = ErrorLogConsumer()
    }
}
