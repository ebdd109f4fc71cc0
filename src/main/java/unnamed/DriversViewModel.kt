/*
 * Holds the driver-sharing state for one vehicle as LiveData and runs the RxJava calls that load,
 * fetch, add and remove shared drivers. loadDrivers reads the vehicle's drivers, copies the
 * signed-in user's name and phone onto the entry with the matching email, recomputes each
 * schedule's key status and posts the list. fetchDevice refreshes from the server and calls
 * loadDrivers on success. Each subscription goes into one CompositeDisposable that disposeAll
 * tears down, and the repositories are only set by the secondary constructor, so instances must be
 * built through it.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import sg.qi.slick.SlickApp

class DriversViewModel(context: Application) : BaseViewModel(context) {
    /**
     * Created on demand by addDisposable and reset to null by disposeAll, so a later subscription
     * starts a fresh container instead of joining a disposed one, which RxJava would dispose at
     * once.
     */
    private var disposables: CompositeDisposable? = null

    val busy = MutableLiveData<Boolean>()
    val loaded = MutableLiveData<Boolean>()
    var drivers = MutableLiveData<List<Driver>>()
    var selectedDriver = MutableLiveData<Driver>()

    private lateinit var mUserRepository: UserProfileRepository
    private lateinit var mDriverRepository: DriverRepository
    private lateinit var mOTAKeyRepository: LocalDataStore

    constructor(
        application: SlickApp,
        userRepository: UserProfileRepository,
        driverRepository: DriverRepository,
        vehicleRepository: VehicleRepository,
        otaKeyRepository: LocalDataStore
    ) : this(application) {
        this.mUserRepository = userRepository
        this.mDriverRepository = driverRepository
        this.mOTAKeyRepository = otaKeyRepository
    }

    fun disposeAll() {
        disposables?.let {
            if (!it.isDisposed) it.dispose()
            it.clear()
        }
        disposables = null
    }

    val selectedDriverData: LiveData<Driver>?
        get() = selectedDriver

    val driversData: LiveData<List<Driver>>
        get() = drivers

    val busyData: LiveData<Boolean>
        get() = busy

    val loadedData: LiveData<Boolean>
        get() = loaded

    fun toggleBusy() {
        // Needs busy to hold a value first; on a fresh view model busy.value is null and the !!
        // throws.
        busy.value = !busy.value!!
    }

    fun selectDriver(driverId: String?) {
        // The repository read happens on the calling thread, and postValue lets the result be
        // delivered even when that is not the main thread.
        selectedDriver.postValue(mDriverRepository.loadDriver(driverId))
    }

    fun setBusy(busy: Boolean) {
        this.busy.value = busy
    }

    fun hasOtaKey(id: Long): Boolean {
        // True when the local store has a record under this id; applyAccessStatus uses it to
        // decide whether a grace-period key still counts.
        return mOTAKeyRepository.findById(id) != null
    }

    fun addDisposable(disposable: Disposable) {
        if (disposables == null)
            disposables = CompositeDisposable()
        disposables?.add(disposable)
    }

    fun loadDrivers(vehicle: Vehicle2?) {
        // A null vehicle or a null vin returns without loading, leaving drivers and loaded
        // unchanged.
        val vin = vehicle?.vin ?: return
        mDriverRepository
            .loadDrivers(vin)
            .map {
                var owned = false
                it.forEach {
                    if (it.email == mUserRepository.user.email) {
                        it.name = mUserRepository.user.name
                        it.phone = mUserRepository.user.phone
                        if (it.isOwned()) {
                            owned = true
                        }
                    }
                }
                // Runs on the io scheduler, hence postValue; it is true only if the entry matching
                // the user's email is owned, and false when the user is absent from the list.
                loaded.postValue(owned)
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // A list holding only the owner is shown as empty: one owned entry posts [], while
                // [owner, guest] takes the else branch and keeps both.
                if (it.size == 1 && it[0].isOwned()) {
                    // only owner
                    drivers.postValue(arrayListOf())
                } else {
                    it.forEach {
                        // Schedules are updated in place on each driver, so the returned list is
                        // not needed.
                        applyAccessStatus(vehicle, it.schedules)
                    }

                    // Copied into a new ArrayList, so observers receive a different list object
                    // from the one the repository emitted.
                    drivers.postValue(arrayListOf(*it.toTypedArray()))
                }
            }, Consumer {
                it.printStackTrace()
            })
            .also { addDisposable(it) }
    }

    fun fetchDevice(vehicle: Vehicle2, f: ((ErrorRecord) -> Unit)?) {
        mDriverRepository
            .fetchSharedDrivers(vehicle.vin, vehicle.id)
            .subscribeOn(singleScheduler)
            .observeOn(Schedulers.io())
            .subscribe({
                // Observed on the io scheduler, so both loadDrivers and the callback f run off the
                // main thread.
                if (it.isSuccessful) {
                    loadDrivers(vehicle)
                }
                // Checked separately from isSuccessful, so f is called whenever the response
                // carries an ErrorRecord, whatever the outcome.
                if (it.error is ErrorRecord) {
                    f?.invoke(it.error as ErrorRecord)
                }
            }, {
                it.printStackTrace()
            })
            .also { addDisposable(it) }
    }

    fun addDriver(vin: String, email: String, vehicleId: String, success: () -> Unit, failure: (ApiResponse) -> Unit) {
        mDriverRepository
            .addSharedDriver(vin, email, vehicleId)
            .subscribeOn(singleScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Callbacks run on the main thread; an exception in the stream only prints its
                // stack trace, and neither success nor failure is called.
                if (it.isSuccessful) {
                    success()
                } else {
                    failure(it)
                }
            }, {
                it.printStackTrace()
            })
            .also { addDisposable(it) }
    }

    fun deleteDriver(vin: String, vehicleId: String, driver: Driver, success: () -> Unit, failure: (ApiResponse) -> Unit) {
        mDriverRepository
            .removeSharedDriver(vin, vehicleId, driver)
            .subscribeOn(singleScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful) {
                    success()
                } else {
                    failure(it)
                }
            }, {
                it.printStackTrace()
            })
            .also { addDisposable(it) }
    }

    private fun applyAccessStatus(vehicle: Vehicle2, list: ArrayList<KeySchedule>?): ArrayList<KeySchedule>? {
        list?.forEach { schedule ->
            schedule.status = getKeyStatus(getApplication(), schedule)

            // Each schedule takes its status from getKeyStatus; GRACE_PERIOD drops to EXPIRED when
            // no OTA key is stored under the vehicle's otaId, and a null list comes back as null.
            if (schedule.status == KeyStatus.GRACE_PERIOD && !hasOtaKey(vehicle.otaId.toLong())) {
                schedule.status = KeyStatus.EXPIRED
            }
        }
        return list
    }
}
