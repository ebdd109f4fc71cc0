/*
 * Non-cancellable dialog that shows the email in its delete message, runs a caller-set callback
 * when delete is tapped, and lets the caller disable both buttons while a deletion is in progress.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import sg.qi.slick.R

class ConfirmDeleteDialog(ctx: Context, private val email: String) : Dialog(ctx) {

    private var onDelete: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_delete)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.message)?.text =
                context.resources.getString(R.string.deleteAccountMessage, email)
        findViewById<View>(R.id.cancel)?.setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.delete)?.setOnClickListener {
            // The dialog is not dismissed here, so it stays open until dismiss is called elsewhere
            // or cancel is tapped.
            onDelete?.invoke()
        }
    }

    fun setOnDelete(onDelete: () -> Unit) {
        this.onDelete = onDelete
    }

    /**
     * Cancel is disabled along with delete; because back and outside touches are already off, the
     * dialog cannot be closed mid-delete.
     */
    fun setDeleting(deleting: Boolean) {
        findViewById<TextView>(R.id.delete)?.apply {
            setText(if (deleting) R.string.deleting else R.string.delete)
            isEnabled = !deleting
            this@ConfirmDeleteDialog.findViewById<AppCompatTextView>(R.id.cancel)?.isEnabled = !deleting
        }

    }

}
