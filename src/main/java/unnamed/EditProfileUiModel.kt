/*
 * Keeps a profile's original fields plus editable copies and reports whether any edit differs from
 * its original.
 */
package unnamed

import android.text.TextUtils

data class EditProfileUiModel(
    val username: String?,
    val phone: String?,
    val email: String?,
    val avatar: String?
) {
    /**
     * Declared in the body, so equals and copy ignore these.
     */
    var editedUsername: String? = username
    var editedPhone: String? = phone
    var editedEmail: String? = email

    fun hasChanges(): Boolean {
        return !(TextUtils.equals(editedUsername, username) &&
                TextUtils.equals(editedPhone, phone) &&
                TextUtils.equals(editedEmail, email))
    }
}
