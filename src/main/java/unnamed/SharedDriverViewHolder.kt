/*
 * Renders one trip history row for a shared driver. bind copies the image, vehicle name, driver,
 * date and distance from a TripHistoryUiModel into views that are looked up lazily once and reused
 * on every rebind.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sg.qi.slick.R

class SharedDriverViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_shared_driver, parent, false)
) {
    /**
     * Null while bind is writing the views, so a reader sees either no model or the one fully
     * shown.
     */
    var uiModel: TripHistoryUiModel? = null
        private set
    private val imageView: ImageView by lazy { itemView.findViewById(R.id.itemImage) }
    private val vehicleNameView: TextView by lazy { itemView.findViewById(R.id.vehicleNameView) }
    private val driverNameView: TextView by lazy { itemView.findViewById(R.id.driverNameView) }
    private val dateTimeView: TextView by lazy { itemView.findViewById(R.id.dateTimeView) }
    private val distanceView: TextView by lazy { itemView.findViewById(R.id.distanceView) }

    fun bind(item: TripHistoryUiModel) {
        uiModel = null
        ImageLoader.load(imageView, item.imageUrl, ImagePlaceholderConfig)
        vehicleNameView.text = item.vehicleName
        // An empty driver name falls back to the email, e.g. name "" shows driverEmail instead.
        driverNameView.text = if (item.driverName.isEmpty()) item.driverEmail else item.driverName
        dateTimeView.text = item.dateTime
        distanceView.text = item.km
        uiModel = item
    }
}
