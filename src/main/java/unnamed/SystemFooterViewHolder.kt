package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

/**
 * A plain separator row of the settings list, like ItemViewHolder's.
 */
class SystemFooterViewHolder(container: ViewGroup)
    : RecyclerView.ViewHolder(LayoutInflater.from(container.context).inflate(R.layout.connectivity_item, container, false))
