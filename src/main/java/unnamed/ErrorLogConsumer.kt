/*
 * Rx error handler that prints the stack trace of each throwable.
 */
package unnamed

import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
	override fun accept(t: Throwable) {
		t.printStackTrace()
	}
}
