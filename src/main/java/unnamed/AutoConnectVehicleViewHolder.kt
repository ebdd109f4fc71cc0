/*
 * Shows the empty add-vehicle row in a RecyclerView list and runs the given callback each time
 * that row is tapped.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class AutoConnectVehicleViewHolder(parent: ViewGroup, selectAutoConnectVehicle: () -> Unit) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.view_vehicle_empty_add, parent, false
        )
    ) {
    init {
        itemView.setOnClickListener {
            selectAutoConnectVehicle()
        }
    }
}
