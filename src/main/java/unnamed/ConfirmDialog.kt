/*
 * Shows a confirmation dialog built from the dialog_confirm layout. The back control only
 * dismisses it, while the confirm button dismisses it and then runs the optional callback.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import sg.qi.slick.R

class ConfirmDialog(c: Context,
							val enableBluetooth: (() -> Unit)?) : Dialog(c) {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.dialog_confirm)

		findViewById<AppCompatTextView>(R.id.back_button).setOnClickListener { this.dismiss() }
		findViewById<AppCompatButton>(R.id.dialog_confirm_button).setOnClickListener {
			// The dialog is dismissed before the callback runs, so a null callback just closes it.
			this.dismiss()
			enableBluetooth?.invoke()
		}
	}
}
