/*
 * Shows a dialog with an optional title, a message and one action button, all taken from a single
 * inflated layout. The views are created lazily, so the setters can be called before the dialog is
 * shown. onCreate then installs that same view at full width and content height.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import sg.qi.slick.R

class MessageDialog(ctx: Context) : Dialog(ctx) {
    private val contentView: View by lazy {
        LayoutInflater.from(ctx).inflate(R.layout.layout_message_dialog, null)
    }

    private val titleView: TextView by lazy {
        contentView.findViewById<TextView>(R.id.title)
    }

    private val messageView: TextView by lazy {
        contentView.findViewById<TextView>(R.id.message)
    }

    private val actionView: TextView by lazy {
        contentView.findViewById<TextView>(R.id.action)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun setTitle(titleId: Int) {
        titleView.setText(titleId)
        // An empty title, whether from text or a resource, hides the view so that no blank space
        // is left.
        titleView.visibility = if (TextUtils.isEmpty(titleView.text)) View.GONE else View.VISIBLE
    }

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
        titleView.visibility = if (TextUtils.isEmpty(titleView.text)) View.GONE else View.VISIBLE
    }

    fun setMessage(message: CharSequence) {
        messageView.text = message
    }

    fun setMessage(id: Int) {
        messageView.setText(id)
    }

    fun setButton(id: Int, onClick: (()-> Unit)? = null) {
        actionView.setText(id)
        // With no callback the button dismisses the dialog. With a callback it only runs the
        // callback, so the callback must dismiss the dialog itself if that is wanted.
        actionView.setOnClickListener { onClick?.invoke() ?: dismiss() }
    }
}
