/*
 * Logs update-key stream errors by printing their stack trace.
 */
package unnamed

import io.reactivex.functions.Consumer

object UpdateKeyErrorHandler : Consumer<Throwable> {

	override fun accept(e: Throwable) {
		e.printStackTrace()
	}
}
