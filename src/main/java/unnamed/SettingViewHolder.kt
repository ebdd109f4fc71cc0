/*
 * Binds one notification setting to a row with a title and a switch; flipping the switch writes
 * the new state into the wrapped model's enabled flag and then calls onToggled with that model.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.text.capitalize
import sg.qi.slick.R

class SettingViewHolder(
    private val parent: ViewGroup,
    onToggled: (NotificationSettingUiModel) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(2131493003, parent, false)
) {
    
    private val titleView by lazy { itemView.findViewById<TextView>(R.id.title) }
    
    private val toggleView by lazy { itemView.findViewById<SwitchCompat>(R.id.slider) }
    
    private var model: NotificationSettingUiModel? = null
    
    init {
        toggleView.setOnCheckedChangeListener { _, _ ->
            model?.let {
                it.model.enabled = toggleView.isChecked
                onToggled(it)
            }
        }
    }
    
    fun bind(uiModel: NotificationSettingUiModel) {
        // The model is cleared before isChecked is set because the change listener also fires on
        // programmatic changes, and it must do nothing while the row is being rebound.
        model = null
        // Titles are capitalized with underscores turned into spaces, so door_open becomes "Door
        // open"; vehicle_sharing uses a string resource instead.
        titleView.text = if (uiModel.title != "vehicle_sharing") uiModel.title.capitalize().replace("_", " ")
        else parent.context.getString(2131820889)
        toggleView.isChecked = uiModel.isChecked
        model = uiModel
    }
}
