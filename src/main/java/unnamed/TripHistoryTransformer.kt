package unnamed

import java.util.Locale

/**
 * Turns a cached trip into its list row: the date range as formatDateRange writes it and the
 * distance in km.
 */
class TripHistoryTransformer {

    fun transform(trip: TripHistory): TripHistoryUiModel {
        return TripHistoryUiModel(
            trip.id,
            trip.driverName,
            trip.driverEmail,
            trip.name,
            formatDateRange(trip.startTime, trip.endTime),
            String.format(Locale.getDefault(), "%.1f km", trip.mileage),
            trip.imageUrl ?: ""
        )
    }
}
