/*
 * Logs fetch-keys stream errors by printing their stack trace.
 */
package unnamed

import io.reactivex.functions.Consumer

object FetchKeysErrorHandler : Consumer<Throwable> {

	override fun accept(e: Throwable) {
		e.printStackTrace()
	}
}
