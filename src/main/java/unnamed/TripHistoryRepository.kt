/*
 * Caches trip histories from the remote source in a local MessageDao and serves them from there as
 * paged data sources, Flowables and plain lists. fetchTripHistories writes pages, the active
 * filter list and the current user's email into the DAO. tripFilters reads the filter list back,
 * and the init block uses the stored email to wipe the cache when a different user is signed in.
 */
package unnamed

import android.text.TextUtils
import androidx.paging.DataSource
import io.reactivex.Flowable
import io.reactivex.Single

class TripHistoryRepository constructor(
        val userRepository: UserProfileRepository,
        val local: MessageDao,
        val remote: TripHistoryRemoteSource
) {
    /**
     * Clearing happens only when a stored, non-null email differs from the current user's. With no
     * stored entry the cache is kept.
     */
    init {
        // Cached trips belong to another user: drop them
        val entry = local.findById("TripHistory.UserEmail")
        if (entry != null) {
            val savedEmail = entry.value
            if (savedEmail != null && !TextUtils.equals(savedEmail, userRepository.user.email)) {
                clearTripHistory()
            }
        }
    }

    fun getTripSummaries(): List<TripSummary> {
        return local.getAllEntries().map { entity -> toTripSummary(entity) }
    }

    fun observeTripCount(): Flowable<Int> {
        return local.observeCount()
    }

    val tripFilters: List<String> get() {
        val entry = local.findById("TripHistory.Filter")
        val value = entry?.value
        // Filters are stored comma-joined, so "a,b" reads back as [a, b]. A missing or blank value
        // gives an empty list.
        return if (value.isNullOrBlank()) ArrayList() else value.split(",")
    }

    fun createTripHistoryFactory(filters: List<String>): DataSource.Factory<Int, TripHistory> {
        // An empty filter list pages through every cached trip rather than matching no ids.
        return if (filters.isEmpty()) {
            local.pagedAll().map(this::transformTripHistory)
        } else {
            local.queryPagedByIds(filters).map(this::transformTripHistory)
        }
    }

    fun observeTripDetail(id: String): Flowable<TripHistory> {
        return local.observeItem(id).map(this::transformTripHistory)
    }

    fun fetchTripHistories(pageNo: Int, pageSize: Int, filters: List<String>, success: (Boolean) -> Unit): Single<ApiResponse> {
        return remote.getTripHistories(pageNo, pageSize, filters).doOnSuccess { response ->
            val payload = if (response.isSuccess) response.data else null
            if (payload is TripsResponse) {
                local.insert(TripHistoryConfigEntity("TripHistory.Filter", filters.joinToString(",")))
                local.insert(TripHistoryConfigEntity("TripHistory.UserEmail", userRepository.user.email))
                // Page 0 wipes the cached trips before saving, so a fresh first page replaces old
                // data while later pages append. success(true) runs even when the page has no
                // trips.
                if (pageNo == 0) {
                    local.clear()
                }
                if (payload.data.trips.isNotEmpty()) {
                    local.saveAll(payload.data.trips)
                }
                success(true)
            }
        }
    }

    fun clearTripHistory() {
        local.clear()
        local.deleteAll()
    }

    fun transformTripHistory(entity: TripHistoryEntity): TripHistory {
        // A missing vehicle or driver turns its fields into empty strings. The time, location,
        // mileage and image fields are copied as they are.
        val vehicle = entity.vehicle
        val driver = entity.driver
        return TripHistory(
                entity.id,
                vehicle?.name ?: "",
                driver?.name ?: "",
                driver?.email ?: "",
                vehicle?.plateNumber ?: "",
                vehicle?.brand ?: "",
                vehicle?.model ?: "",
                entity.startTime,
                entity.startLocation,
                entity.endTime,
                entity.endLocation,
                entity.mileage,
                entity.image
        )
    }

    private fun toTripSummary(entity: TripHistoryVehicleFilterEntity) = TripSummary(entity.name, entity.vin)
}
