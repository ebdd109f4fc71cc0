/*
 * Passes an ErrorRecord found in a fetch response to onError and ignores every other response.
 */
package unnamed

import io.reactivex.functions.Consumer

class FetchKeysObserver(val onError: ((err: ErrorRecord) -> Unit)?) 
	: Consumer<ApiResponse> {

	override fun accept(response: ApiResponse) {
		val err = (response.data as? ErrorRecord)
		if (err != null) {
			onError?.invoke(err)
		}
	}
}
