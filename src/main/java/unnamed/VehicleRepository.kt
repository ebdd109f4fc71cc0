package unnamed

import io.reactivex.Flowable
import io.reactivex.Single
import sg.qi.slick.repository.SlickDatabase
import sg.qi.slick.retrofit.RetrofitApiService

/**
 * The user's vehicles: fetched from the back end, cached in the Vehicle and VehicleStatus tables,
 * and read back joined (Vehicle2).
 */
class VehicleRepository(private val apiService: RetrofitApiService, private val database: SlickDatabase) {

    private val vehicleDao: VehicleDao
        get() = database.getVehicleDao()

    /**
     * The stored vehicles, again each time they change: a write that stores the same values (a polled state that
     * has not moved) is no change, so the map's pollers, one per emission, don't multiply.
     */
    fun observeVehicles(): Flowable<List<Vehicle2>> = vehicleDao.getVehicles().distinctUntilChanged()

    fun cachedVehicles(): List<Vehicle2> = vehicleDao.loadAllVehicles()

    fun findVehicle(id: String?): Vehicle2? = id?.let { vehicleDao.getVehicleById(it) }

    /**
     * GET vehicles: the listed vehicles are cached, and those cached but no longer listed are
     * handed to onRemoved (which clears them).
     */
    fun requestVehicles(onRemoved: (List<Vehicle2>) -> Unit): Single<ApiResponse> {
        return apiService.getVehicles()
            .compose(ApiErrorTransformer())
            .doOnSuccess { response ->
                val payload = if (response.isSuccess) response.data else null
                if (payload is VehicleListResponse) {
                    val vehicles = payload.data?.vehicles ?: emptyList()
                    val removed = cachedVehicles().filter { cached -> vehicles.none { it.id == cached.id } }
                    // Schedules are kept in the shown format, as DriverRepository keeps a driver's.
                    vehicles.forEach { normalizeDates(it.schedules) }
                    vehicleDao.insertVehicles(vehicles)
                    onRemoved(removed)
                }
            }
    }

    fun fetchVehicles(): Single<ApiResponse> = requestVehicles { }

    /** GET vehicles, then the cached list (the cache alone when the request fails). */
    fun requestVehicleList(): Single<List<Vehicle2>> = fetchVehicles().map { cachedVehicles() }

    /** GET vehicles/{vehicleId}: the vehicle is cached. */
    fun requestVehicle(vehicleId: String): Single<ApiResponse> {
        return apiService.getVehicle(vehicleId)
            .compose(ApiErrorTransformer())
            .doOnSuccess { response ->
                val vehicle = (response.data as? VehicleResponse)?.data?.vehicle
                if (response.isSuccess && vehicle != null) {
                    vehicleDao.insertVehicle(vehicle)
                }
            }
    }

    /** GET vehicles/{vehicleId}/state: the state (position, doors, engine...) is cached. */
    fun fetchVehicleDetail(vehicleId: String): Single<ApiResponse> {
        return apiService.getVehicleState(vehicleId)
            .compose(ApiErrorTransformer())
            .doOnSuccess { response ->
                val state = (response.data as? VehicleStateResponse)?.data
                if (response.isSuccess && state != null) {
                    vehicleDao.insertVehicleStatus(state)
                }
            }
    }

    /** The vehicle's state from the back end, cached; a failure is signalled as an ApiError. */
    fun getVehicleState(vehicleId: String): Flowable<VehicleState> {
        return fetchVehicleDetail(vehicleId)
            .map { response ->
                val state = (response.data as? VehicleStateResponse)?.data
                if (response.isSuccess && state != null) {
                    state
                } else {
                    val record = response.data as? StatusMessage
                    throw ApiError(record?.message ?: "", record?.status ?: ErrorCode.Throw.code)
                }
            }
            .toFlowable()
    }

    fun clearLocalVehicle(vehicleId: String) {
        vehicleDao.deleteVehicleById(vehicleId)
    }

    /** Drops the vehicle's cached state row. */
    fun clearVehicleKeys(vehicleId: String) {
        vehicleDao.deleteVehicleStatusByVehicleId(vehicleId)
    }

    fun clearCache() {
        vehicleDao.deleteAllVehicles()
        vehicleDao.deleteAllVehicleStatuses()
    }
}
