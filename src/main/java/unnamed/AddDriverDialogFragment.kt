/*
 * Shows the add-driver form full-screen in a bare, transparent dialog, checks the email and phone
 * through AddDriverViewModel, and passes valid form data to a callback the caller registers.
 * onCreate fetches the view model, onCreateDialog builds the window, onCreateView inflates the
 * form, and onViewCreated wires the two buttons. setOnAddDriver has to be called before the user
 * taps add, or valid input goes nowhere. The caller uses setLoading to lock the buttons while it
 * works.
 */
package unnamed

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import sg.qi.slick.SlickApp
import sg.qi.slick.R

class AddDriverDialogFragment : BaseDialogFragment() {

    private lateinit var addDriverDialogVM: AddDriverViewModel
    private lateinit var addDriverDialogView: InputFormHolder

    private var onAddDriver: ((Driver) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast fails unless the activity's application is a SlickApp, and the activity must
        // already be attached.
        val appComponent = AppComponentHolder.getOrCreate(activity!!.application as SlickApp)
        val viewModelHelper = ViewModelHelper.of(this, appComponent)
        addDriverDialogVM = viewModelHelper.get(AddDriverViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity
        val root = RelativeLayout(context)
        root.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)

        val style = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar
        // This is a dialog theme without an action bar, and the title feature is removed below as
        // well.
        val dialog = Dialog(getActivity()!!, style)

        dialog.requestWindowFeature(STYLE_NO_TITLE)
        dialog.setContentView(root)
        // A transparent background plus a full-size layout lets the inflated form draw the whole
        // screen itself.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the activity's inflater when there is one, so the form is inflated against the
        // activity's context.
        val inflater = activity?.layoutInflater ?: inflater
        return inflater.inflate(R.layout.add_driver_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addDriverDialogView = InputFormHolder(view)
        view.findViewById<AppCompatTextView>(R.id.add_driver)?.setOnClickListener {
            val form = addDriverDialogView.toFormData()
            // Both checks always run, so a bad email and a bad phone show two errors from one tap.
            var isValid = true

            if (!addDriverDialogVM.isValidEmail(form.email)) {
                addDriverDialogView.setNameError(getString(R.string.invalid_email))
                isValid = false
            }

            // A null phone is checked as an empty string rather than skipped.
            if (!addDriverDialogVM.isValidPhone(form.phone ?: "")) {
                addDriverDialogView.setPhoneError(getString(R.string.invalid_phone))
                isValid = false
            }

            if (isValid) {
                // Nothing happens if no callback has been set.
                onAddDriver?.invoke(form)
            }
        }

        view.findViewById<AppCompatTextView>(R.id.cancel)?.setOnClickListener {
            dismiss()
        }
    }

    fun setOnAddDriver(onAddDriver: (Driver) -> Unit) {
        this.onAddDriver = onAddDriver
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Does nothing when the fragment has no view, either before it is created or after it is
     * destroyed.
     */
    fun setLoading(loading: Boolean) {
        view?.findViewById<TextView>(R.id.add_driver)?.apply {
            setText(if (loading) R.string.txt_adding else R.string.add_driver)
            isEnabled = !loading
            // Here view is the fragment's root view, so cancel is disabled together with add.
            view?.findViewById<AppCompatTextView>(R.id.cancel)?.isEnabled = !loading
        }
    }
}
