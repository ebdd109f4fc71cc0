/*
 * Lays out a settings list as an ordered list of view-type codes built from a
 * UserNotificationSettings model, and creates and binds one holder per code. updateUiModel
 * rebuilds that list and stores the model. onCreateViewHolder maps each code to a holder type.
 * onBindViewHolder feeds setting rows, the profile row and the auto-unlock toggle from the stored
 * model. Setting rows are found by position through getItem, which relies on the fixed order of
 * the footer and divider codes.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class KeyAdapter(
    private val context: Context,
    private val onToggled: (setting: NotificationSettingUiModel) -> Unit,
    private val onToggledAutoUnLock:  (isChecked: Boolean) -> Unit,
    private val onEditProfile: () -> Unit,
    private val selectAutoConnectVehicle: () -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var uiModel: UserNotificationSettings? = null
    /**
     * Holds one entry per row, indexed by adapter position, so its size is the item count.
     */
    private val viewTypes = mutableListOf<Int>()

    fun updateUiModel(uiModel: UserNotificationSettings) {
        this.uiModel = null
        val viewTypes = mutableListOf<Int>().apply {
            add(VIEW_TYPE_PROFILE)
            // With no settings the list is just profile then version, two rows; headers, toggles
            // and setting rows appear only when at least one setting exists.
            if (uiModel.notificationSettings.isNotEmpty()) {
                add(VIEW_TYPE_SYSTEM_HEADER)
                add(VIEW_TYPE_AUTO_CONNECT_VEHICLE)
                add(VIEW_TYPE_APP_HEADER)
                add(VIEW_TYPE_AUTO_UNLOCK)
                add(VIEW_TYPE_SYSTEM_FOOTER)
                uiModel.notificationSettings.forEach {
                    if (it.title != "vehicle_sharing") {
                        add(VIEW_TYPE_ITEM)
                    }
                }
                // Example: settings A, vehicle_sharing, B give profile, system header,
                // auto-connect, app header, auto-unlock, footer, item, item, divider, item,
                // version, which is eleven rows. The row after the divider is added even when no
                // setting has that title; getItem then returns null and the row is left unbound.
                add(VIEW_TYPE_DIVIDER)
                add(VIEW_TYPE_ITEM)
            }
            add(VIEW_TYPE_VERSION)
        }
        this.viewTypes.clear()
        this.viewTypes.addAll(viewTypes)
        notifyDataSetChanged()
        this.uiModel = uiModel
    }

    override fun getItemCount() = viewTypes.size

    override fun getItemViewType(position: Int) = viewTypes[position]

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SettingViewHolder ->
                holder.bind(getItem(position) ?: return)
            is ProfileViewHolder ->
                holder.bind(uiModel?.user ?: return)
            is ToggleViewHolder -> {
                // The toggle row gets the model even when it is null, along with the stored
                // auto-unlock preference.
                holder.bind(uiModel, AppPreferences.isAutoUnlockEnabled(context))
            }
        }
    }

    /**
     * Each companion code has one holder type; any other code throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_PROFILE -> ProfileViewHolder(parent, onEditProfile)
            VIEW_TYPE_ITEM -> SettingViewHolder(parent, onToggled)
            VIEW_TYPE_VERSION -> AppVersionViewHolder(parent)
            VIEW_TYPE_DIVIDER -> DividerViewHolder(parent)
            VIEW_TYPE_SYSTEM_HEADER -> SystemHeaderViewHolder(parent)
            VIEW_TYPE_SYSTEM_FOOTER -> SystemFooterViewHolder(parent)
            VIEW_TYPE_APP_HEADER -> ItemViewHolder(parent)
            VIEW_TYPE_AUTO_UNLOCK -> ToggleViewHolder(parent, onToggledAutoUnLock)
            VIEW_TYPE_AUTO_CONNECT_VEHICLE -> AutoConnectVehicleViewHolder(parent, selectAutoConnectVehicle)
            else -> throw IllegalArgumentException("ViewType $viewType hasn't been handled yet")
        }

    /**
     * Returns null when no model is set or no setting matches the position.
     */
    private fun getItem(position: Int): NotificationSettingUiModel? {
        // Rows between the footer and the divider map to the settings other than
        // "vehicle_sharing", in order. The trailing row after the divider maps to "vehicle_sharing".
        val settings = uiModel?.notificationSettings ?: return null
        // In the example layout the footer is at 5 and the divider at 8, so positions 6 and 7 map
        // to filtered indexes 0 and 1, which are A and B.
        return if (position < viewTypes.indexOf(VIEW_TYPE_DIVIDER)) {
            settings.filter { it.title != "vehicle_sharing" }
                .getOrNull(position - (viewTypes.indexOf(VIEW_TYPE_SYSTEM_FOOTER) + 1))
        } else {
            settings.firstOrNull { it.title == "vehicle_sharing" }
        }
    }

    /**
     * Only the distinctness of these values matters, because rows are located by indexOf.
     */
    companion object {
        const val VIEW_TYPE_PROFILE = 1
        const val VIEW_TYPE_ITEM = 3
        const val VIEW_TYPE_VERSION = 4
        const val VIEW_TYPE_DIVIDER = 5
        const val VIEW_TYPE_SYSTEM_HEADER = 6
        const val VIEW_TYPE_SYSTEM_FOOTER = 2
        const val VIEW_TYPE_APP_HEADER = 8
        const val VIEW_TYPE_AUTO_UNLOCK = 9
        const val VIEW_TYPE_AUTO_CONNECT_VEHICLE = 7
    }
}
