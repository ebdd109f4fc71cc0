/*
 * Shows trip history filter options as checkboxes and enforces selection rules when one is
 * clicked. The option with an empty VIN acts as a default vehicle. Clicks change isChecked on the
 * shared objects in options and refresh only the rows the code alters. Each holder remembers its
 * bound option, so the click listener, set once per holder, acts on whatever item the holder
 * currently shows.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class OptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val options = ArrayList<TripHistoryFilterUiModel>()

    override fun getItemCount(): Int {
        return options.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = OptionViewHolder(parent)
        // A click arriving while option is null, such as before the first bind, is ignored.
        viewHolder.checkBox.setOnClickListener {
            viewHolder.option?.also { uiModel ->
                onItemClicked(it, uiModel)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OptionViewHolder) {
            val uiModel = options[position]
            holder.bind(uiModel)
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setOptions(items: List<TripHistoryFilterUiModel>) {
        options.clear()
        options.addAll(items)
        notifyDataSetChanged()
    }

    private fun onItemClicked(view: View, uiModel: TripHistoryFilterUiModel) {
        if (uiModel.isVinEmpty) {
            // 默认车辆可以始终允许，任何操作都选中且不可取消选中
            if (uiModel.isChecked) {
                // The CheckBox toggled itself off on the click, so rebinding the row shows it as
                // checked again.
                notifyItemChanged(options.indexOf(uiModel))
            } else {
                uiModel.isChecked = true
            }

            // 点击默认车辆时，其他车辆同时选中
            options.forEachIndexed { index, tripHistoryFilterUiModel ->
                if (!tripHistoryFilterUiModel.isVinEmpty && !tripHistoryFilterUiModel.isChecked) {
                    tripHistoryFilterUiModel.isChecked = true
                    notifyItemChanged(index)
                }
            }
        } else {
            if (uiModel.isChecked) {
                uiModel.isChecked = false

                // Only non-default vehicles count here. With A, B and the default checked,
                // unchecking B leaves A, so the default is cleared; unchecking A next finds no
                // other, so A is rechecked with a toast.
                val firstOther = options.firstOrNull {
                    !it.isVinEmpty && it.isChecked
                }
                if (firstOther == null) {
                    // 需要保证至少选中一个车辆：车辆或者默认车辆
                    uiModel.isChecked = true
                    notifyItemChanged(options.indexOf(uiModel))
                    Toast.makeText(
                        view.context,
                        R.string.open_default_or_other_car,
                        Toast.LENGTH_LONG
                    )
                        .show()
                } else {
                    // 其他车辆仍有选中时，取消默认车辆的选中
                    options.firstOrNull {
                        it.isVinEmpty
                    }?.also { defaultOption ->
                        if (defaultOption.isChecked) {
                            defaultOption.isChecked = false
                            notifyItemChanged(options.indexOf(defaultOption))
                        }
                    }
                }
            } else {
                // No notify is needed for the clicked row, as its CheckBox already shows checked.
                uiModel.isChecked = true

                // When this click leaves no vehicle unchecked, the default is checked as well.
                val other = options.firstOrNull {
                    !it.isVinEmpty && !it.isChecked
                }
                if (other == null) {
                    // 如果没有其他的了，需要选中默认车辆
                    options.forEachIndexed { index, tripHistoryFilterUiModel ->
                        if (tripHistoryFilterUiModel.isVinEmpty && !tripHistoryFilterUiModel.isChecked) {
                            tripHistoryFilterUiModel.isChecked = true
                            notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    class OptionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.trip_history_filter_item, parent, false)
    ) {

        val checkBox: CheckBox by lazy {
            itemView.findViewById(R.id.checkbox)
        }

        var option: TripHistoryFilterUiModel? = null

        fun bind(uiModel: TripHistoryFilterUiModel) {
            // option stays null while the checkbox is updated and is set only at the end, so the
            // listener sees the new item only after bind completes.
            option = null
            checkBox.isChecked = uiModel.isChecked
            checkBox.text = uiModel.name
            option = uiModel
        }
    }
}
