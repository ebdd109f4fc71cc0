/*
 * Rx action that does nothing, for results that are ignored.
 */
package unnamed

import io.reactivex.functions.Action

object NoOpAction : Action {
	override fun run() {
		// Do nothing
	}
}
