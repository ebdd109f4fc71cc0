/*
 * Exposes a vehicle list, a selected vehicle and a loading flag as LiveData, fed from the vehicle
 * repository. loadTrips subscribes to the observed vehicle list; each non-empty emission is
 * published with a placeholder entry at index 0 and starts a poller that fetches every vehicle's
 * detail every 30 seconds. When a polling round has an answer for every vehicle, the list is
 * published again and loading is set to true. All subscriptions share one lazily created
 * CompositeDisposable, which disposeAll, refreshAll and onCleared tear down.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import sg.qi.slick.R
import sg.qi.slick.SlickApp

class MapViewModel (private val application: SlickApp,
                            private val userRepository: UserProfileRepository,
                             private val vehicleRepository: VehicleRepository,
                             private var driverRepository: DriverRepository,
                             private var otaKeyRepository: LocalDataStore,
                             private val tripHistoryRepository: TripHistoryRepository,
                             private val notificationService: PushSessionManager): BaseViewModel(application) {
    /**
     * Nullable so disposeAll can drop it entirely; addDisposable recreates it on demand, since a
     * disposed CompositeDisposable would immediately dispose anything added later.
     */
    private var disposables: CompositeDisposable? = null
    private val _selectedTrip = MutableLiveData<Vehicle2>()
    val selectedTrip: LiveData<Vehicle2>
        get() = _selectedTrip
    private val _tripList: MutableLiveData<List<Vehicle2>> = MutableLiveData<List<Vehicle2>>()
    val tripList: LiveData<List<Vehicle2>>
        get() = _tripList
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    /**
     * Empty emissions are ignored; each non-empty one publishes the list and starts its own
     * additional poller.
     */
    fun loadTrips() {
        var disposable = vehicleRepository.observeVehicles()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isNotEmpty()) {
                    publishTrips(it)
                    startPolling(it)                }

            }, VehicleListErrorLogger)
        addDisposable(disposable)
    }

    /**
     * Synchronized with addDisposable and removeDisposable because poll callbacks add and remove
     * entries from io threads.
     */
    @Synchronized
    fun disposeAll() {
        disposables?.let {
            if (!it.isDisposed) it.dispose()
            it.clear()
        }
        disposables = null
    }
    @Synchronized
    private fun addDisposable(disposable: Disposable) {
        if (disposables == null) disposables = CompositeDisposable()
        disposables!!.add(disposable)
    }
    @Synchronized
    private fun removeDisposable(disposable: Disposable) {
        disposables?.delete(disposable)
    }

    private fun startPolling(vehicleList : List<Vehicle2>) {
        // The first tick fires after 1 second, then every 30 seconds, on an io thread, each
        // handled by a poller holding this vehicle list.
        val disposable = Flowable.interval(
            1,
            30,
            TimeUnit.SECONDS
        ).subscribeOn(Schedulers.io()).subscribe(TripDetailPoller(vehicleList), NoOpErrorHandler)
        addDisposable(disposable)
    }
    /**
     * done is always called with true, after closeAll and after every subscription here has been
     * disposed.
     */
    fun refreshAll(done: (Boolean) -> Unit) {
        closeAll(
            userRepository = userRepository,
            vehicleRepository = vehicleRepository,
            driverRepository = driverRepository,
            localDataStore = otaKeyRepository,
            tripHistoryRepository = tripHistoryRepository,
            pushSessionManager = notificationService
        )
        disposeAll()
        done(true)
    }
    /**
     * The callback runs on an io thread, and only when a failed response carries its ErrorRecord as
     * its data.
     */
    fun fetchTripDetail(callback: ((ErrorRecord) -> Unit)?) {
        var disposable = vehicleRepository.fetchVehicles()
            .subscribeOn(singleScheduler)
            .observeOn(Schedulers.io())
            .subscribe(DetailCallbackConsumer(callback), VehicleDetailErrorLogger)
        addDisposable(disposable)

    }
    /**
     * The placeholder built from two string resources is always at index 0, followed by tripList
     * in its order; e.g. three vehicles yield a four-entry list.
     */
    private fun publishTrips(tripList : List<Vehicle2>) {
        var arrayList = ArrayList<Vehicle2>()
        val addVehicle = Vehicle2()
        addVehicle.name = application.getString(R.string.pairingWrongVehicle)
        addVehicle.plate = application.getString(R.string.pairingNearByDevices)
        arrayList.add(addVehicle)
        arrayList.addAll(tripList)
        // Keep the previous selection if it is still listed (updating it when its position changed), else select the placeholder
        (_selectedTrip.value)?.let { trip ->
            var foundVehicle = tripList.firstOrNull { it.otaId == trip.otaId }
            if (foundVehicle == null) {
                _selectedTrip.postValue(addVehicle)
            } else if (trip.longitude != foundVehicle.longitude || trip.latitude != foundVehicle.latitude) {
                _selectedTrip.postValue(foundVehicle)
            }
        } ?: run {
            _selectedTrip.postValue(addVehicle)
        }
        // postValue rather than setValue because this also runs on io threads from the poller
        // handlers.
        _tripList.postValue(arrayList)
    }
    /**
     * A null argument becomes a fresh Vehicle2, so this call never posts null.
     */
    fun setSelectedTrip(_selectedTrip : Vehicle2?) {
        this._selectedTrip.postValue(_selectedTrip ?: Vehicle2())
    }

    override fun onCleared() {
        super.onCleared()
        disposeAll()
    }

    object NoOpErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            // Polling errors are ignored
        }
    }
    /**
     * On each tick it requests a detail for every vehicle with a non-empty id; the detail is
     * discarded and only the number of finished requests matters. pending belongs to the poller,
     * not the tick, so only the first round in which every vehicle answers republishes the list.
     */
    private inner class TripDetailPoller(var vehicleList : List<Vehicle2> ) : Consumer<Long> {
        private var pending = true
        override fun accept(l: Long?) {
            var apiResponseResult = ArrayList<Vehicle2>()
            for (vehicle in vehicleList) {
                if (vehicle.id.isNotEmpty()) {
                    var request: Disposable? = null
                    val disposable = vehicleRepository.fetchVehicleDetail(vehicle.id)
                        .subscribeOn(singleScheduler)
                        .observeOn(Schedulers.io())
                        .doFinally { request?.let { removeDisposable(it) } }
                        .subscribe(TripDetailSuccessHandler(vehicle, apiResponseResult), TripDetailErrorHandler(vehicle, apiResponseResult))
                    // request is assigned only after subscribe returns, so if the request finished
                    // synchronously, doFinally saw null; the isDisposed check below removes the
                    // entry in that case.
                    request = disposable
                    addDisposable(disposable)
                    if (disposable.isDisposed) removeDisposable(disposable)
                }
            }

        }
        private inner class TripDetailSuccessHandler (var vehicle: Vehicle2, var list : ArrayList<Vehicle2>) :
            Consumer<ApiResponse> {
            /**
             * Locked on the poller because one tick's handlers run on io threads and share list
             * and pending; e.g. with two vehicles, the second completion makes both sizes 2 and
             * publishes once.
             */
            override fun accept(detailResponse: ApiResponse) = synchronized(this@TripDetailPoller) {
                list.add(vehicle)
                if (pending && vehicleList.size == list.size) {
                    _loading.postValue(true)
                    publishTrips(vehicleList)
                    pending = false
                }
            }
        }
        private inner class TripDetailErrorHandler (var vehicle: Vehicle2, var list: ArrayList<Vehicle2>) : Consumer<Throwable> {
            /**
             * Errors count as finished requests, so one failing vehicle does not keep the round
             * from completing.
             */
            override fun accept(throwable: Throwable?) = synchronized(this@TripDetailPoller) {
                list.add(vehicle)
                if (pending && vehicleList.size == list.size) {
                    _loading.postValue(true)
                    publishTrips(vehicleList)
                    pending = false
                }
            }
        }
    }
    class DetailCallbackConsumer(private val callback: ((ErrorRecord) -> Unit)?) :
        Consumer<ApiResponse?> {
        override fun accept(rsp: ApiResponse?) {
            if (rsp != null && !rsp.isSuccess) {
                val detailData = rsp.data
                if (detailData is ErrorRecord && callback != null) {
                    callback.invoke(detailData)
                }
            }
        }
    }

    /**
     * Prints the stack trace of a failed fetchTripDetail; the callback is not called then.
     */
    object VehicleDetailErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            t?.printStackTrace()
        }
    }
    object VehicleListErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            t?.printStackTrace()
        }
    }
}
