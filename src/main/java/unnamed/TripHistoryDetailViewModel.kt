package unnamed

import android.app.Application
import io.reactivex.Flowable

/**
 * The trip detail screen's model: one cached trip, read from the database and kept up to date.
 */
class TripHistoryDetailViewModel(
    app: Application,
    private val repository: TripHistoryRepository,
    private val formatter: TripSummaryFormatter
) : BaseViewModel(app) {

    fun loadTrip(tripId: String): Flowable<TripHistoryDetailUiModel> {
        return repository.observeTripDetail(tripId).map(formatter::format)
    }
}
