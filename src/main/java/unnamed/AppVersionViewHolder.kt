/*
 * Binds a RecyclerView row that shows a formatted app version and a logout action. Both TextViews
 * are looked up lazily from the inflated item_version layout the first time they are read.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class AppVersionViewHolder(
    container: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(container.context).inflate(R.layout.item_version, container, false)
) {

    private val appVersionLazy = lazy { itemView.findViewById<TextView>(R.id.app_version) }
    val appVersionView: TextView get() = appVersionLazy.value

    private val actionLazy = lazy { itemView.findViewById<TextView>(R.id.logout) }
    val actionView: TextView get() = actionLazy.value

    /**
     * Reading the views here triggers their lookups, and the version text is built from fixed
     * values in the app_version string.
     */
    init {
        appVersionView.text = appVersionView.resources.getString(
            R.string.app_version,
            "2.1.1",
            26.toString()
        )
        actionView.setOnClickListener(ActionClickListener)
    }

    /**
     * A single stateless listener is shared by every holder, and a tap runs the logout cleanup.
     */
    object ActionClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            SessionCleaner.CleanupTasks.logout()
        }
    }
}
