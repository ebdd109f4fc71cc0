package unnamed

import android.text.TextWatcher

/**
 * Implementers only need to override afterTextChanged; the other two callbacks do nothing.
 */
interface SlickTextWatcher : TextWatcher {
	// Empty default implementations of the [TextWatcher] callbacks
	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
	override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
