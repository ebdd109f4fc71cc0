/*
 * Full-screen dialog that lets the user pick a date range for a key schedule and hands the result
 * to caller-supplied callbacks. Before the dialog is shown, the caller sets keySchedule and the
 * callbacks. onViewCreated builds a DateRangeForm from that schedule and wires the buttons. With
 * no schedule, the add button sends the form's range to onAddKeySchedule. With a schedule, it
 * first writes the form's texts into that schedule and then sends the range to onClearKeySchedule.
 * Both action buttons need a network connection, and otherwise show a toast. The caller reflects
 * request progress back through updateButtons.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentManager
import sg.qi.slick.R

internal class KeyScheduleDialogFragment : BaseDialogFragment() {

    /**
     * Called by the add button only while keySchedule is null.
     */
    var onAddKeySchedule: ((KeyScheduleRequestModel) -> Unit)? = null

    /**
     * Receives the form's range when an existing schedule is updated, or null from the verify
     * button; the argument is the only way to tell these apart.
     */
    var onClearKeySchedule: ((KeyScheduleRequestModel?) -> Unit)? = null

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var keyScheduleView: DateRangeForm

    /**
     * Read once, in onViewCreated, to fill the form, so it must be set before the view exists. It
     * also decides which callback the add button fires and which label updateButtons changes.
     */
    var keySchedule: KeySchedule? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity
        val container = RelativeLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // context!! throws if the fragment is not attached. The transparent background and
        // MATCH_PARENT layout make the dialog window cover the whole screen.
        return Dialog(context!!, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(container)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Prefers the activity's inflater and falls back to the one passed in.
        val layoutInflater = activity?.layoutInflater ?: inflater
        val view = layoutInflater.inflate(R.layout.dialog_key_schedule, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built here because the form needs the inflated view.
        keyScheduleView = DateRangeForm(
            context = context, view = view, keySchedule = keySchedule
        )
        keyScheduleView.bindKeySchedule(context = context, keySchedule)

        // The nullable lookup means that if the layout has no such button, no listener is set.
        view.findViewById<TextView?>(R.id.btnAddKey)?.setOnClickListener {
            if (isNetworkAvailable(context)) {
                // The range is captured before the schedule is modified below.
                val request = keyScheduleView.dateRange
                if (keySchedule == null) {
                    onAddKeySchedule?.invoke(request)
                } else {
                    // Mutates the shared KeySchedule instance in place, so the caller holding the
                    // same object sees the new times before the callback runs.
                    keySchedule?.startTime = keyScheduleView.fromRangeText
                    keySchedule?.endTime = keyScheduleView.toRangeText
                    onClearKeySchedule?.invoke(request)
                }
            } else Toast.makeText(
                context, R.string.error_network, Toast.LENGTH_LONG
            ).show()
        }

        view.findViewById<TextView?>(R.id.btnVerifyWithBluekey)?.setOnClickListener {
            if (isNetworkAvailable(context)) {
                onClearKeySchedule?.invoke(null)
            } else Toast.makeText(
                context, R.string.error_network, Toast.LENGTH_LONG
            ).show()
        }
        view.findViewById<ImageView?>(R.id.btnClose)?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * commit() throws IllegalStateException once the host's state is saved, which is why it is
     * wrapped here.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commit()
        } catch (e: IllegalStateException) {
            // The state was already saved; the dialog is simply not shown.
        }
    }

    /**
     * The JvmName annotations keep these methods from clashing with the JVM accessors Kotlin
     * generates for the public var properties of the same names.
     */
    @JvmName("onAddKeyScheduleSet")
    fun setOnAddKeySchedule(onAddKeySchedule: (KeyScheduleRequestModel) -> Unit) {
        this.onAddKeySchedule = onAddKeySchedule
    }

    @JvmName("onClearKeyScheduleSet")
    fun setOnClearKeySchedule(onClearKeySchedule: ((KeyScheduleRequestModel?) -> Unit)?) {
        this.onClearKeySchedule = onClearKeySchedule
    }

    @JvmName("keyScheduleOf")
    fun getKeySchedule(): KeySchedule? = keySchedule

    @JvmName("keyScheduleSet")
    fun setKeySchedule(keySchedule: KeySchedule) {
        this.keySchedule = keySchedule
    }

    /**
     * Returns early if the view is gone or has no add button. Example: updateButtons(true) with
     * keySchedule set and isVerifyWithCode false shows progress_register_vehicle on the add button
     * and disables all three controls.
     */
    internal fun updateButtons(progress: Boolean, isVerifyWithCode: Boolean = false) {
        val v = view ?: return
        val addButton = v.findViewById<TextView>(R.id.btnAddKey) ?: return
        if (keySchedule == null) {
            addButton.setText(if (progress) R.string.progress_add_key else R.string.btn_add_key)
        } else if (!isVerifyWithCode) {
            addButton.setText(
                if (progress) R.string.progress_register_vehicle else R.string.register_vehicle
            )
        } else {
            v.findViewById<TextView?>(R.id.btnVerifyWithBluekey)?.setText(
                if (progress) R.string.btn_verifying else R.string.btn_verify
            )
        }
        // Enabling and disabling happen in every branch, whichever label changed.
        addButton.isEnabled = !progress
        v.findViewById<ImageView?>(R.id.btnClose)?.isEnabled = !progress
        v.findViewById<TextView?>(R.id.btnVerifyWithBluekey)?.isEnabled = !progress
    }

}
