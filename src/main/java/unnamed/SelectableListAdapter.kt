/*
 * Shows Vehicle2 rows and reports clicks through onItemClick with the row's adapter position and
 * bound vehicle. setItems and setSelectedItem each replace state and refresh the whole list. A row
 * counts as selected when its otaId equals the selected vehicle's otaId, and selected rows hide
 * their text.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class SelectableListAdapter(private val onItemClick: (position: Int, item: Vehicle2) -> Unit) :
    RecyclerView.Adapter<SelectableListAdapter.RowViewHolder>() {

    private var items: List<Vehicle2>? = null
    private var selectedItem: Vehicle2? = null

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return items?.size ?: 0
    }

    fun setItems(items: List<Vehicle2>?) {
        this.items = items
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        with(LayoutInflater.from(parent.context)) {
            val holder = RowViewHolder(inflate(R.layout.row_selectable, parent, false))
            holder.itemView.setOnClickListener {
                // Rows with no bound vehicle ignore clicks.
                holder.item?.let { item ->
                    onItemClick(holder.adapterPosition, item)
                }
            }
            return holder
        }
    }

    fun setSelectedItem(vehicle: Vehicle2?) {
        selectedItem = vehicle
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = items?.get(position)
        // Null on both sides compares equal: with no selection, a row whose item is null or has a
        // null otaId is treated as selected.
        holder.bind(item, selectedItem?.otaId == item?.otaId)
    }


    class RowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView by lazy {
            itemView.findViewById<View>(R.id.name) as AppCompatTextView
        }

        private val detailView by lazy {
            itemView.findViewById<View>(R.id.detail) as AppCompatTextView
        }

        var item: Vehicle2? = null

        fun bind(vehicle: Vehicle2?, isSelected: Boolean) {
            // item stays null while the views are updated and holds the new vehicle only at the
            // end.
            item = null
            if (isSelected) {
                nameView.visibility = View.GONE
                detailView.visibility = View.GONE
            } else {
                nameView.visibility = View.VISIBLE
                detailView.visibility = View.VISIBLE
                // A missing vehicle, name or plate shows "NA" instead.
                nameView.text = vehicle?.name ?: "NA"
                detailView.text = vehicle?.plate ?: "NA"
            }
            item = vehicle
        }
    }

}
