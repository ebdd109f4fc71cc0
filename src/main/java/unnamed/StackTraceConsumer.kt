package unnamed

import io.reactivex.functions.Consumer

/**
 * Error consumer that prints the stack trace.
 */
internal object StackTraceConsumer : Consumer<Throwable> {
    /**
     * The stream has already ended when this runs, and nothing is rethrown.
     */
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
