/*
 * Keeps the driver DAO in step with the API's shared-driver and key-schedule endpoints. Read
 * methods query only the DAO. Each network method composes ApiErrorTransformer onto its call and,
 * when the response succeeds with the expected payload type, updates the DAO as a side effect
 * while still emitting that response. Schedule methods change the Driver passed in, save it and
 * hand it to the caller's success callback.
 */
package unnamed

import io.reactivex.Single
import sg.qi.slick.repository.SlickDatabase
import sg.qi.slick.retrofit.RetrofitApiService

/**
 * Drivers are served from the driver DAO; the API methods write their successful results through
 * to that cache.
 */
class DriverRepository(private val apiService: RetrofitApiService, private val slickDatabase: SlickDatabase) {

    /**
     * Reads only the local DAO and makes no API call, so the result reflects the last successful
     * fetch.
     */
    fun loadDrivers(vin: String): Single<List<Driver>> = slickDatabase.getDriverDao().getByVin(vin)

    fun loadDriver(email: String?): Driver? = slickDatabase.getDriverDao().getById(email)

    /**
     * A failed response, or a payload other than SharedDriversPayload, leaves the cache untouched.
     * With a non-null vin, that vin's rows are deleted first and every returned driver is stamped
     * with the vin, so an empty server list empties the cache for that vin. With a null vin
     * nothing is deleted.
     */
    fun fetchSharedDrivers(vin: String?, vehicleId: String): Single<ApiResponse> {
        return apiService.getSharedDrivers(vehicleId)
            .compose(ApiErrorTransformer())
            .doOnSuccess { response ->
                val payload = if (response.isSuccess) response.data else null
                if (payload is SharedDriversPayload) {
                    vin?.let { slickDatabase.getDriverDao().deleteByVin(it) }
                    val drivers = payload.data.drivers.map { driverResponse ->
                        vin?.let { driverResponse.vin = it }
                        val schedules = driverResponse.schedules
                        normalizeDates(schedules)
                        driverResponse.schedules = schedules
                        driverResponse
                    }
                    if (drivers.isNotEmpty()) {
                        slickDatabase.getDriverDao().insertAll(drivers)
                    }
                }
            }
    }

    fun removeSharedDriver(vin: String, vehicleId: String, driver: Driver): Single<ApiResponse> {
        // A driver with no id is sent with an empty string as its id.
        return apiService.deleteSharedDrivers(vehicleId, driver.id ?: "")
            .compose(ApiErrorTransformer())
            .doOnSuccess { response ->
                if (response.isSuccess) {
                    // The local row is removed by vin and email, not by id, and only after the
                    // server reports success.
                    slickDatabase.getDriverDao().deleteByVinAndEmail(vin, driver.email).toString()
                }
            }
    }

    /**
     * On success the emitted response comes from the follow-up fetchSharedDrivers call, which
     * refreshes the cache. A failed add emits its own response and leaves the cache untouched.
     */
    fun addSharedDriver(vin: String, email: String, vehicleId: String): Single<ApiResponse> {
        return apiService.addSharedDrivers(ShareDriverRequestModel(email), vehicleId)
            .compose(ApiErrorTransformer())
            .flatMap { response ->
                if (response.isSuccess) {
                    fetchSharedDrivers(vin, vehicleId)
                } else {
                    Single.just(response)
                }
            }
    }

    fun fetchKeySchedules(vehicleId: String, driver: Driver, success: (Driver) -> Unit): Single<ApiResponse> {
        return apiService.getKeySchedules(vehicleId, driver.id ?: "")
            .compose(ApiErrorTransformer())
            .doOnSuccess { response ->
                val payload = if (response.isSuccess) response.data else null
                if (payload is KeySchedulesPayload) {
                    // The driver's list is emptied and refilled in place. If driver.schedules is
                    // null nothing is stored, yet the driver is still saved and passed to success.
                    driver.schedules?.clear()
                    val schedules = ArrayList(payload.schedules)
                    normalizeDates(schedules)
                    driver.schedules?.addAll(schedules)
                    slickDatabase.getDriverDao().insert(driver).toString()
                    success(driver)
                }
            }
    }

    fun addKeySchedule(
        vehicleId: String,
        driver: Driver,
        keySchedule: KeyScheduleRequestModel,
        success: (Driver) -> Unit
    ): Single<ApiResponse> {
        return apiService.addKeySchedules(vehicleId, driver.id ?: "", keySchedule)
            .compose(ApiErrorTransformer())
            .flatMap { response ->
                val payload = if (response.isSuccess) response.data else null
                if (payload is KeyScheduleResponse) {
                    // A missing schedule leaves this list empty, so the driver is saved unchanged.
                    // Unlike fetchKeySchedules, success runs before the insert.
                    val list = ArrayList<KeySchedule>()
                    payload.schedule?.let { list.add(it) }
                    normalizeDates(list)
                    driver.schedules?.addAll(list)
                    success(driver)
                    slickDatabase.getDriverDao().insert(driver).toString()
                }
                Single.just(response)
            }
    }

    fun updateKeySchedule(
        driver: Driver,
        keySchedule: KeySchedule,
        keyScheduleRequestModel: KeyScheduleRequestModel,
        success: (Driver) -> Unit
    ): Single<ApiResponse> {
        return apiService.updateKeySchedules(keySchedule.id, keyScheduleRequestModel)
            .compose(ApiErrorTransformer())
            .flatMap { response ->
                if (response.isSuccess) {
                    // The new times come from the keySchedule argument, not from the response. If
                    // no schedule has a matching id, the driver is still saved and reported
                    // unchanged.
                    val schedule = driver.schedules?.firstOrNull { it.id == keySchedule.id }
                    schedule?.let {
                        it.startTime = keySchedule.startTime
                        it.endTime = keySchedule.endTime
                    }
                    success(driver)
                    slickDatabase.getDriverDao().insert(driver)
                }
                Single.just(response)
            }
    }

    fun deleteKeySchedule(driver: Driver, scheduleId: String, success: (Driver) -> Unit): Single<ApiResponse> {
        return apiService.deleteKeySchedules(scheduleId)
            .compose(ApiErrorTransformer())
            .flatMap { response ->
                if (response.isSuccess) {
                    driver.schedules?.removeAll { it.id == scheduleId }
                    // After the removal the driver gets a fresh ArrayList copy, so it holds a
                    // different list object than before.
                    driver.schedules = driver.schedules?.let { ArrayList(it) }
                    success(driver)
                    slickDatabase.getDriverDao().insert(driver)
                }
                Single.just(response)
            }
    }

    fun clearCache() {
        slickDatabase.getDriverDao().clear()
    }
}
