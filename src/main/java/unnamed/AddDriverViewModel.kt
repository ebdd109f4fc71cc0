/*
 * Both checks return Boolean; the email rule lives in the top-level isValidEmail.
 */
package unnamed

import android.util.Patterns
import androidx.lifecycle.ViewModel

/**
 * The add-driver form's checks.
 */
class AddDriverViewModel : ViewModel() {
    fun isValidEmail(email: String) = unnamed.isValidEmail(email)

    /**
     * matches() requires the whole string to fit the pattern.
     */
    fun isValidPhone(phone: String) = Patterns.PHONE.matcher(phone).matches()
}
