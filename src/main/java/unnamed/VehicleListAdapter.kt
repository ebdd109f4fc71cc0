/*
 * Lists SelectionItems as rows with a title, subtitle, description and switch. Flipping a switch
 * writes the new state into that row's item and passes the item to onToggled.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class VehicleListAdapter(
    private val onToggled: (SelectionItem) -> Unit
) : RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder>() {

    /**
     * Null means no rows; setItems replaces the whole list and redraws every row.
     */
    private var items: List<SelectionItem>? = null

    fun setItems(items: List<SelectionItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.vehicle_row, parent, false)
        return VehicleViewHolder(view, onToggled)
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        holder.bind(items?.get(position))
    }

    class VehicleViewHolder(itemView: View, onToggled: (SelectionItem) -> Unit) : RecyclerView.ViewHolder(itemView) {
        private val titleView by lazy { itemView.findViewById<AppCompatTextView>(R.id.titleView) }
        private val subtitleView by lazy { itemView.findViewById<AppCompatTextView>(R.id.subtitleView) }
        private val detailView by lazy { itemView.findViewById<AppCompatTextView>(R.id.detailView) }
        private val toggleView by lazy { itemView.findViewById<SwitchCompat>(R.id.toggleView) }

        var vehicle: SelectionItem? = null
            private set

        /**
         * Each holder registers one listener when it is created, and the listener acts only while
         * vehicle is set.
         */
        init {
            toggleView.setOnCheckedChangeListener { _, _ ->
                vehicle?.let {
                    // Changes the list's own item object, so the adapter's data reflects the
                    // toggle.
                    it.selected = toggleView.isChecked
                    onToggled(it)
                }
            }
        }

        fun bind(item: SelectionItem?) {
            // Clearing vehicle first makes the isChecked write below skip the listener, so a
            // rebind never reports a toggle; missing fields show "-".
            vehicle = null
            titleView.text = item?.title ?: "-"
            subtitleView.text = item?.subtitle ?: "-"
            detailView.text = item?.description ?: "-"
            toggleView.isChecked = item?.selected ?: false
            vehicle = item
        }
    }
}
