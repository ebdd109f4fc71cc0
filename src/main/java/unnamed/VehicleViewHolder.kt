/*
 * Binds a vehicle menu: a header showing the current vehicle, which toggles a list of selectable
 * vehicles, plus a loading indicator. The header stays disabled until setCurrentVehicle runs, so
 * the list cannot be opened before a vehicle is shown. showLoaded swaps the loading view for the
 * caret. The expanded state is kept as the header's selected flag and mirrored by the list's
 * visibility.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class VehicleViewHolder(
	private val itemView: View,
	onItemClick: (Int, Vehicle2) -> Unit
) {
	private val recyclerView: RecyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.menu_vehicles) }
	/**
	 * Created on first access in init, forwarding the item click callback.
	 */
	private val adapter: SelectableListAdapter by lazy { SelectableListAdapter(onItemClick) }

	private val currentVehicleName: TextView by lazy { itemView.findViewById<TextView>(R.id.menu_vehicle_name) }
	private val currentVehicleNumber: TextView by lazy { itemView.findViewById<TextView>(R.id.menu_vehicle_number) }
	private val currentVehicleLayout: View by lazy { itemView.findViewById<View>(R.id.menu_current_vehicle) }

	private val loadingVehicles: View by lazy { itemView.findViewById<View>(R.id.loading_vehicles) }
	private val caret: View by lazy { itemView.findViewById<View>(R.id.caret) }

	init {
		with(recyclerView) {
			layoutManager = LinearLayoutManager(context)
			adapter = this@VehicleViewHolder.adapter
			// The list starts out matching the header's selected flag.
			visibility = if (currentVehicleLayout.isSelected) View.VISIBLE else View.GONE
		}
		currentVehicleLayout.setOnClickListener {
			// Uses isShown, which is also false when an ancestor view is hidden.
			setExpanded(!recyclerView.isShown)
		}
		currentVehicleLayout.isEnabled = false
	}

	fun showLoaded() {
		loadingVehicles.visibility = View.GONE
		caret.visibility = View.VISIBLE
	}

	fun setVehicles(list: List<Vehicle2>?) {
		adapter.setItems(list)
	}

	fun setCurrentVehicle(vehicle: Vehicle2?) {
		currentVehicleLayout.isEnabled = true
		currentVehicleName.text = vehicle?.name
		currentVehicleNumber.text = vehicle?.plate

		// Tells the adapter which item to mark as selected; a null vehicle is passed through as
		// is.
		adapter.setSelectedItem(vehicle)
	}

	fun setExpanded(isExpand: Boolean) {
		if (isExpand) {
			recyclerView.visibility = View.VISIBLE
			currentVehicleLayout.isSelected = true
		} else {
			recyclerView.visibility = View.GONE
			currentVehicleLayout.isSelected = false
		}
	}
}
