/*
 * Sends each error it receives, null included, to Sentry.capture.
 */
package unnamed

import io.reactivex.functions.Consumer
import io.sentry.Sentry

object SentryErrorConsumer : Consumer<Throwable?> {
    override fun accept(t: Throwable?) {
        Sentry.capture(t)
    }
}
