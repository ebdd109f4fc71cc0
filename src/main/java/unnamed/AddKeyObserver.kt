/*
 * Sends an add-key response to onSuccess or onFailure, depending on response.isSuccess.
 */
package unnamed

import io.reactivex.functions.Consumer

class AddKeyObserver(val onSuccess: () -> Unit, 
					 val onFailure: (response: ApiResponse) -> Unit) 
	: Consumer<ApiResponse> {

	override fun accept(response: ApiResponse) {
		if (response.isSuccess)
			onSuccess()
		else
			onFailure(response)
	}
}
