/*
 * Holds a list row view inflated from the item_speed_test layout, sized by the parent but not
 * attached to it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class DividerViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(container.context).inflate(R.layout.item_speed_test, container, false)
)
