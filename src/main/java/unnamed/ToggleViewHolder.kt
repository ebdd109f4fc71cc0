/*
 * Recycler row holding a switch that reports user toggles through onToggled, while bind sets the
 * checked state without triggering that callback.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class ToggleViewHolder(parent: ViewGroup, onToggled: (Boolean) -> Unit)
        : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
        .inflate(R.layout.item_setting_toggle, parent, false)) {

    var boundItem: UserNotificationSettings? = null
    private val toggleLazy = lazy { itemView.findViewById<SwitchCompat>(R.id.toggle)}

    init {
        toggleLazy.value.setOnCheckedChangeListener { _, _ ->
            if (boundItem != null) onToggled(toggleLazy.value.isChecked)
        }
    }

    fun bind(item: UserNotificationSettings?, defaultValue: Boolean) {
        // Clearing boundItem first makes the listener ignore the programmatic isChecked change
        // below; a null item leaves later toggles unreported.
        boundItem = null
        toggleLazy.value.isChecked = defaultValue
        boundItem = item
    }
}
