/*
 * RecyclerView holder whose item view is inflated from the connectivity_item layout.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

/**
 * Passing false leaves attaching the view to the RecyclerView itself.
 */
class ItemViewHolder(container: ViewGroup)
    : RecyclerView.ViewHolder(LayoutInflater.from(container.context).inflate(R.layout.connectivity_item, container, false))
