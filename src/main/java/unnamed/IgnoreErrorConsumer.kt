package unnamed

import io.reactivex.functions.Consumer

/**
 * Error consumer that ignores the error.
 */
class IgnoreErrorConsumer : Consumer<Throwable> {


    companion object {
        val instance: IgnoreErrorConsumer = IgnoreErrorConsumer()
    }

    /**
     * The throwable is dropped without logging. Used as onError, the stream still ends.
     */
    override fun accept(throwable: Throwable) {}
}
