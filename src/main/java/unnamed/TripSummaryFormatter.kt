package unnamed

import java.util.Locale

/**
 * Turns a cached trip into the trip detail screen's texts; a missing place shows as "-".
 */
class TripSummaryFormatter {

    fun format(trip: TripHistory): TripHistoryDetailUiModel {
        return TripHistoryDetailUiModel(
            trip.id,
            trip.name,
            trip.plateNumber,
            trip.brand,
            trip.model,
            trip.driverName,
            trip.driverEmail,
            formatDateRange(trip.startTime, trip.endTime),
            trip.startLocation ?: "-",
            trip.endLocation ?: "-",
            String.format(Locale.getDefault(), "%.1f km", trip.mileage),
            trip.imageUrl ?: ""
        )
    }
}
