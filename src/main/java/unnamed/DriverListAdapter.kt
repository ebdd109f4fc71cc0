/*
 * Holds the full list and a derived shown list. setItems and setFilterActive each store their
 * input and call refresh, which recomputes shown and redraws, so the two may be called in any
 * order. Binding reads only shown, and each bind reattaches the three click lambdas with that
 * row's driver, so recycled rows never act on a stale driver.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

/**
 * The shared drivers of a vehicle, one row each: call, delete, and the row itself opens the driver's
 * key schedules. With the filter active only drivers with established rules (key schedules) are listed.
 */
class DriverListAdapter(
    private val context: Context?,
    private val listHeight: Int,
    private val onCall: (Driver?) -> Unit,
    private val onDelete: (Driver) -> Unit,
    private val onOpen: (Driver) -> Unit
) : RecyclerView.Adapter<DriverListAdapter.DriverViewHolder>() {

    private var items: List<Driver> = emptyList()
    /**
     * This is what the RecyclerView displays; positions index into this list, not into items.
     */
    private var shown: List<Driver> = emptyList()
    private var filterActive = false

    fun setItems(items: List<Driver>?) {
        // A null list is stored as empty, so the adapter then shows no rows.
        this.items = items ?: emptyList()
        refresh()
    }

    fun setFilterActive(active: Boolean) {
        filterActive = active
        refresh()
    }

    private fun refresh() {
        // For example, drivers with schedules [a], null and [] leave only the first while the
        // filter is on.
        shown = if (filterActive) items.filter { !it.schedules.isNullOrEmpty() } else items
        // Redraws every row rather than animating per-item changes.
        notifyDataSetChanged()
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DriverViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_driver, parent, false))

    override fun onBindViewHolder(holder: DriverViewHolder, position: Int) {
        val driver = shown[position]
        // A driver with a null or empty name shows the email in both text views.
        holder.nameView.text = if (driver.name.isNullOrEmpty()) driver.email else driver.name
        holder.emailView.text = driver.email
        holder.callButton.setOnClickListener { onCall(driver) }
        holder.deleteButton.setOnClickListener { onDelete(driver) }
        holder.itemView.setOnClickListener { onOpen(driver) }
    }

    class DriverViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.driverNameView)
        val emailView: TextView = view.findViewById(R.id.driverEmailView)
        val callButton: View = view.findViewById(R.id.driverCallButton)
        val deleteButton: View = view.findViewById(R.id.driverDeleteButton)
    }
}
