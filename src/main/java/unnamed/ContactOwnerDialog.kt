/*
 * Shows a full-screen dialog with a transparent background and three buttons: close, view
 * schedules and contact owner. onCreateDialog sets up the bare window, and onCreateView then
 * inflates the real layout into it. Callers register callbacks through the two setters before a
 * tap happens. Each action button runs its callback if one is set, then dismisses the dialog.
 */
package unnamed

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import sg.qi.slick.R

class ContactOwnerDialog : BaseDialogFragment() {
    private var viewSchedulesAction: (() -> Unit)? = null
    private var contactCarOwnerAction: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity!!)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The NoActionBar theme and FEATURE_NO_TITLE keep a title bar from being drawn; the
        // feature must be requested before setContentView.
        val dialog = Dialog(activity!!, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)

        // A transparent background and MATCH_PARENT size let the inflated layout cover the screen
        // with its own look instead of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Falls back to the provided inflater when the fragment has no activity.
        val activityInflator = activity?.layoutInflater ?: inflater
        return activityInflator.inflate(R.layout.layout_contact_owner_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Each lookup is null-safe, so a layout without one of these ids just leaves that button
        // unwired.
        view.findViewById<AppCompatImageView>(R.id.btn_close)?.apply {
            setOnClickListener {
                dismiss()
            }
        }

        view.findViewById<AppCompatTextView>(R.id.btn_schedule)?.apply { 
            setOnClickListener {
                // With no callback registered, the tap only dismisses.
                viewSchedulesAction?.invoke()
                dismiss()
            }
        }

        view.findViewById<AppCompatTextView>(R.id.btn_contact_owner)?.apply {
            setOnClickListener {
                contactCarOwnerAction?.invoke()
                dismiss()
            }
        }
    }

    /**
     * Callbacks live in plain fields rather than saved state, so a recreated fragment starts with
     * none and they must be set again.
     */
    fun setOnContactCarOwnerListener(onContactCarOwner: () -> Unit) {
        contactCarOwnerAction = onContactCarOwner
    }

    fun setOnViewSchedulesListener(onViewSchedules: () -> Unit) {
        viewSchedulesAction = onViewSchedules
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
