/*
 * Binds a vehicle's location details into an info card and drives a GSM info pop-up inside it.
 * bindVehicle hides the card when the vehicle has no OTA id, reveals it after a delay when it is
 * not yet showing, and otherwise refills it at once through bindVehicleDetails. The pop-up is
 * toggled by its button, and it closes when the message itself is tapped or when touchableView is
 * touched. Each show or hide runs through AnimationHelper and sets the final visibility in its
 * completion callback.
 */
package unnamed

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import sg.qi.slick.R

class VehicleInfoViewHolder(private val itemView: View) {
    /**
     * Read eagerly at construction, unlike the lazily resolved strings and views below.
     */
    private val currentLocationText: String = itemView.resources.getString(R.string.currentlocation)
    private val unknownLocation: String by lazy { itemView.resources.getString(R.string.details_vehicle_current_location_unknown) }

    private val vehicleDetailInfoCard: ViewGroup by lazy { itemView.findViewById<ViewGroup>(R.id.vehicleDetailInfoCard) }
    private val captureDateText: TextView by lazy { itemView.findViewById<TextView>(R.id.captureDateText) }
    private val locationText: TextView by lazy { itemView.findViewById<TextView>(R.id.locationText) }
    private val gsmInfoButton: View by lazy { itemView.findViewById<View>(R.id.gsmInfoButton) }
    private val gsmInfoMessage: View by lazy { itemView.findViewById<View>(R.id.gsmInfoMessage) }
    private val touchableView: View by lazy { itemView.findViewById<View>(R.id.touchableView) }

    private val driverName: TextView by lazy { itemView.findViewById<TextView>(R.id.driverName) }

    // Posts the card's delayed reveal; bindVehicle drops a reveal that is still pending.
    private val revealHandler = Handler()

    /**
     * Setting listeners here resolves the lazy gsmInfoButton, gsmInfoMessage and touchableView as
     * soon as the holder is built.
     */
    init {
        gsmInfoButton.setOnClickListener {
            if (gsmInfoMessage.isShown) {
                hideGsmInfo()
            } else {
                showGsmInfo()
            }
        }

        gsmInfoMessage.setOnClickListener {
            hideGsmInfo()
        }

        touchableView.setOnTouchListener { _, _ ->
            hideGsmInfo()
            // Returning false leaves the touch unconsumed, so it still reaches other views while
            // the pop-up closes.
            false
        }
    }

    private fun hideGsmInfo() {
        // Nothing happens when the message is already hidden, so the repeated calls from the bind
        // methods are harmless.
        if (gsmInfoMessage.visibility == View.VISIBLE) {
            AnimationHelper.hideView(gsmInfoMessage) {
                try {
                    // Set in the animation's end callback, after which both the message and the
                    // touch catcher are gone.
                    touchableView.visibility = View.GONE
                    gsmInfoMessage.visibility = View.GONE
                    gsmInfoMessage.clearAnimation()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun showGsmInfo() {
        if (gsmInfoMessage.visibility != View.VISIBLE) {
            AnimationHelper.showView(gsmInfoMessage) {
                try {
                    // The touch catcher appears only once the message is shown, so a touch outside
                    // it then closes the pop-up.
                    touchableView.visibility = View.VISIBLE
                    gsmInfoMessage.clearAnimation()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun bindVehicle(vehicle: Vehicle2) {
        hideGsmInfo()
        // Clearing every pending message also drops an earlier vehicle's reveal when this vehicle
        // hides the card.
        revealHandler.removeCallbacksAndMessages(null)

        // hide card when the vehicle has no OTA id
        if (vehicle.otaId == 0L) {
            vehicleDetailInfoCard.visibility = View.GONE
        } else {
            // Only a card that is not yet visible waits for the delayed reveal; rebinding a
            // visible card refreshes it immediately.
            if (vehicleDetailInfoCard.visibility != View.VISIBLE) {
                // The card first appears after 1000 ms, and it is bound to the vehicle captured at
                // this call.
                revealHandler.postDelayed({
                    vehicleDetailInfoCard.visibility = View.VISIBLE
                    bindVehicleDetails(vehicle)
                }, 1000)
            } else {
                bindVehicleDetails(vehicle)
            }
        }
    }

    private fun bindVehicleDetails(vehicle: Vehicle2) {
        captureDateText.text = currentLocationText
        // The label is fixed text and the driver name resets to a placeholder on every bind.
        driverName.text = "--"
        if (vehicle.hasValidLocation()) {
            // The address wins when present; otherwise the raw coordinates are shown, e.g. 1.3 and
            // 103.8 become "Latitude and Longitude: 1.3, 103.8".
            locationText.text = vehicle.address ?: "Latitude and Longitude: ${vehicle.latitude}, ${vehicle.longitude}"
            // With a valid location, the GSM button is offered only when the vehicle lacks
            // coordinates.
            gsmInfoButton.visibility = if (vehicle.hasCoordinates()) View.GONE else View.VISIBLE
        } else {
            locationText.text = vehicle.address ?: unknownLocation
            // Without a valid location the GSM button is always shown.
            gsmInfoButton.visibility = View.VISIBLE
        }

        // Closes a pop-up left open from an earlier binding, including when this runs after the
        // delayed reveal.
        hideGsmInfo()
    }
}
