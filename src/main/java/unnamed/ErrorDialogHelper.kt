/*
 * Every message and error path ends in showMessage, which fills a MessageDialog with the text and
 * a single OK button. The error overloads only pick which message field to show, and handle and
 * handleError pass straight to showError.
 */
package unnamed

import android.content.Context
import sg.qi.slick.R

/**
 * Shows errors and messages in a MessageDialog. Also reached as ErrorHandler.
 */
object ErrorDialogHelper {

    /**
     * The dialog is shown after [init] has filled it.
     */
    fun showDialog(context: Context, init: (MessageDialog) -> Unit) {
        val dialog = MessageDialog(context)
        init(dialog)
        dialog.show()
    }

    fun showMessage(context: Context?, message: String) {
        // With a null context the method returns and no dialog is shown.
        showDialog(context ?: return) {
            it.setMessage(message)
            it.setButton(R.string.all_ok)
        }
    }

    fun showError(context: Context?, error: StatusMessage) {
        showMessage(context, error.message)
    }

    fun showError(context: Context, error: ApiError) {
        showMessage(context, error.errorMessage)
    }

    fun showErrorMessage(context: Context?, message: String) {
        showMessage(context, message)
    }

    fun handle(context: Context, error: StatusMessage) {
        showError(context, error)
    }

    fun handleError(context: Context, error: StatusMessage) {
        showError(context, error)
    }
}

typealias ErrorHandler = ErrorDialogHelper

/**
 * The lambda has MessageDialog as its receiver, so callers can call setMessage directly. It is
 * passed unchanged to the object's showDialog.
 */
fun showDialog(context: Context, init: MessageDialog.() -> Unit) {
    ErrorDialogHelper.showDialog(context, init)
}
