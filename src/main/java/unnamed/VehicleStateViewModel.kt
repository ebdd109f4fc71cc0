/*
 * Turns a repository stream of vehicle states into display-ready UI models, mapping on the io
 * scheduler after dropping consecutive duplicates. Each formatter turns a null or non-positive
 * reading into "-", and the localized labels and date format are created lazily on first use.
 */
package unnamed

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import sg.qi.slick.SlickApp
import sg.qi.slick.R

class VehicleStateViewModel(
        private val app: SlickApp,
        private val vehicleRepository: VehicleRepository) : BaseViewModel(app) {

    private val unlockedText by lazy { app.getString(R.string.unlocked) }
    private val lockedText by lazy { app.getString(R.string.locked) }
    private val runningText by lazy { app.getString(R.string.running) }
    private val stoppedText by lazy { app.getString(R.string.stopped) }
    private val dateFormat by lazy { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }
    fun observeVehicle(vehicleId: String): Flowable<VehicleStateUiModel> {
        return vehicleRepository.getVehicleState(vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .distinctUntilChanged()
                .map(this::transform)
    }

    /**
     * SimpleDateFormat is not thread-safe, hence the synchronized block around the shared
     * instance; a fuel level below 35 sets the low-fuel flag whatever the unit, and missing
     * coordinates become 0.0.
     */
    private fun transform(model: VehicleState): VehicleStateUiModel {
        return VehicleStateUiModel(
                model.vehicleId,
                model.lastConnectionTime?.run { synchronized(dateFormat) { formatUtcDate(this, dateFormat) } } ?: "-",
                formatEngineRunning(model),
                formatDoorsLocked(model),
                formatVoltage(model),
                formatRange(model),
                model.address,
                formatFuel(model) + formatFuelUnit(model),
                model.fuelLevel.toFloat() < 35,
                model.latitude ?: 0.0,
                model.longitude?: 0.0)
    }

    /**
     * A positive level is formatted unless the unit is UNKNOWN; a null unit still passes, so 12.5
     * with no unit gives 12.5.
     */
    private fun formatFuel(model: VehicleState) =
            (model.fuelLevel > 0 && model.fuelUnit != "UNKNOWN").let { if (it) formatNumber(model.fuelLevel.toDouble()) else "-" }

    /**
     * Only a positive litre reading gets the Liter suffix, percentage always gets %, and other or
     * null units get nothing.
     */
    private fun formatFuelUnit(model: VehicleState) = model.fuelUnit?.run {
        when (this) {
            "LITER" -> if (model.fuelLevel > 0) " Liter" else ""
            "PERCENTAGE" -> "%"
            else -> ""
        }
    }.orEmpty()

    private fun formatDoorsLocked(model: VehicleState) =
            model.doorsLocked?.run { if (this) lockedText else unlockedText } ?: "-"

    private fun formatEngineRunning(model: VehicleState) =
            model.engineRunning?.run { if (this) runningText else stoppedText } ?: "-"


    private fun formatVoltage(model: VehicleState) =
            if (model.batteryVoltage > 0) "${model.batteryVoltage} V" else "-"

    private fun formatRange(model: VehicleState) =
            if (model.mileage > 0) "${model.mileage} km" else "-"

    /**
     * The pattern groups digits in threes and rounds to two decimals, so 1234.567 gives 1,234.57;
     * the regexes then drop any trailing zeros and a bare trailing dot.
     */
    private fun formatNumber(number: Double): String {
        var fmtString = DecimalFormat("#,##,###.##").format(number).toString()
        // clear out the .000 / .00 stuff
        if (fmtString.contains(".")) {
            fmtString = fmtString.replace("0*$".toRegex(), "")
            fmtString = fmtString.replace("\\.$".toRegex(), "")
        }
        return fmtString
    }
}
