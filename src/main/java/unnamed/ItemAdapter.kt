/*
 * Paged RecyclerView adapter for trip history rows. It creates SharedDriverViewHolder rows, binds
 * each loaded item, reports every bind through onViewRendered and forwards row clicks with the
 * bound model and position; diffCallback below decides how paging compares items.
 */
package unnamed

import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup

open class ItemAdapter(private val onItemClicked: ((uiModel: TripHistoryUiModel, position: Int) -> Unit),
                       private val onViewRendered : ((position: Int) -> Unit))
    : PagedListAdapter<TripHistoryUiModel, RecyclerView.ViewHolder>(diffCallback) {
    override fun submitList(uiModel: PagedList<TripHistoryUiModel>?) {
        super.submitList(uiModel)
        // notifyDataSetChanged after submitList forces a full rebind even when the diff finds no
        // change.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SharedDriverViewHolder) {
            // getItem returns null for placeholders that are not loaded yet; those rows stay
            // unbound, but onViewRendered still fires for them.
            val uiModel = getItem(position)
            uiModel?.let {
                holder.bind(uiModel)
            }
        }

        onViewRendered(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = SharedDriverViewHolder(parent)
        holder.itemView.setOnClickListener {
            // A click on a holder with no uiModel yet is ignored, and the position is read at
            // click time, so it reflects any moves since the row was bound.
            holder.uiModel?.let { uiModel ->
                onItemClicked.invoke(uiModel, holder.adapterPosition)
            }
        }
        return holder
    }
}

/**
 * Two items count as the same entry only when they are equal as whole objects; after that, their
 * contents are judged by id alone.
 */
private val diffCallback = object : DiffUtil.ItemCallback<TripHistoryUiModel>() {
    override fun areItemsTheSame(oldItem: TripHistoryUiModel, newItem: TripHistoryUiModel): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: TripHistoryUiModel, newItem: TripHistoryUiModel): Boolean {
        return oldItem.id == newItem.id
    }
}
