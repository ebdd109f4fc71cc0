/*
 * Holds the vehicle screen's state as LiveData and drives Bluetooth key connections through
 * SlickManager. UI actions enter through handleAction, which routes them to connect, disconnect or
 * key-check paths. Their callbacks update a per-vehicle status list, vehicleStatuses, and post
 * messages to uiEvents. Vehicle lists come from VehicleRepository through Rx chains that run off
 * the main thread, delete local data for returned vehicles, sort each vehicle's schedules and post
 * the result to vehicleList. Subscriptions gather in a lazily created CompositeDisposable that
 * clearDisposables tears down, and connection and unlock flags are saved through AppPreferences so
 * refreshConnection can restore the selection later.
 */
package unnamed

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.sentry.Sentry
import sg.qi.slick.R
import sg.qi.slick.SlickApp

class VehicleViewModel(
    slickApp: SlickApp,
    private val vehicleRepository: VehicleRepository,
    private val userRepository: UserProfileRepository,
    private val otaKeyRepository: LocalDataStore
) : BaseViewModel(slickApp) {

    /**
     * Assigned once in init and passed as the Context to isGracePeriod, hasActiveKey, canConnect
     * and the notifyStatus time sync.
     */
    private val slickApp: SlickApp

    val vehicleList: LiveData<List<Vehicle2>>
        get() = vehicleListLiveData
    /**
     * Written only with postValue, by loadVehicles and refreshVehicleStatus; it is exposed
     * read-only through vehicleList.
     */
    private val vehicleListLiveData = MutableLiveData<List<Vehicle2>>()
    val selectedVehicle = MutableLiveData<Vehicle2>()
    val bluetoothReady = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val vehicleError = MutableLiveData<ErrorRecord>()
    val activeKey = MutableLiveData<KeySchedule>()
    val pendingKey = MutableLiveData<KeySchedule>()
    /**
     * Receives one VehicleMessage for each handled BLE or key error from handleConnectionResult;
     * uiEvents returns this same instance.
     */
    val uiEventsSource = MutableLiveData<VehicleResult>()
    val uiEvents: MutableLiveData<VehicleResult>
        get() = uiEventsSource

    /**
     * Null until the first addDisposable and again after clearDisposables; addDisposable creates a
     * fresh one on demand.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Holds one LiveData per vehicle, found by vehicle id through a linear scan; createStatus adds
     * entries and nothing here removes them. Each VehicleBleStatus is changed in place and then
     * posted again, so anyone holding an entry sees later states.
     */
    var vehicleStatuses = ArrayList<MutableLiveData<VehicleBleStatus>>()

    private val viewStateSource = MutableLiveData<VehicleViewState>()
    val viewState: LiveData<VehicleViewState> = viewStateSource

    val isBluetoothEnabled: Boolean
        get() {
            // Reads the default adapter on every access; a device without Bluetooth gives a null
            // adapter and so false.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            return bluetoothAdapter?.isEnabled ?: false
        }

    init {
        this.slickApp = slickApp
    }

    fun setBluetoothReady() {
        bluetoothReady.postValue(true)
    }

    /**
     * Routes each UI action to one path, and an action of any other type does nothing. Cancel and
     * Reset only post a view state, while the vehicle actions start BLE work whose callbacks later
     * update vehicleStatuses and uiEvents.
     */
    fun handleAction(action: VehicleAction) {
        if (action is VehicleAction.Cancel) {
            viewStateSource.postValue(VehicleViewState.LoadingState)
        } else if (action is VehicleAction.Reset) {
            viewStateSource.postValue(VehicleViewState.FlagState(isBluetoothEnabled))
        } else if (action is VehicleAction.Updated) {
            // The status reset is queued on the calling thread's looper, so it runs after this
            // call returns, while checkKeyAndConnect starts at once; Handler() with no argument
            // needs a thread that has a Looper.
            Handler().post { updateConnectionStates(action.vehicle) }
            checkKeyAndConnect(action.vehicle)
        } else if (action is VehicleAction.Removed) {
            disconnectVehicle(action.vehicle)
        } else if (action is VehicleAction.Selected) {
            connectVehicle(action.vehicle)
        } else if (action is VehicleAction.Added) {
            startConnect(action.vehicle)
        }
    }

    /**
     * Once syncServerTime calls back, asks SlickManager to add the vehicle with its existing key,
     * but only when isKeyAvailable passes. On success it marks the vehicle CONNECTED and stores
     * its id for refreshConnection. On failure it marks it DISCONNECTED, lets
     * handleConnectionResult adjust the state or post a message, reports the error and clears the
     * stored id.
     */
    private fun checkKeyAndConnect(vehicle: Vehicle2) {
        syncServerTime(getApplication()) {

            if(isKeyAvailable(getApplication(), vehicle)) {
                SlickManager.addVehicle(
                    vehicle = SlickVehicle(
                        vehicle.id,
                        vehicle.otaId
                    ),
                    isNewKey = false,
                    onSuccess = {
                        setConnectionState(vehicle, ConnectionState.CONNECTED)
                        AppPreferences.instance.setConnectedVehicleId(getApplication(), vehicle.id)
                    },
                    onFailed = {
                        setConnectionState(vehicle, ConnectionState.DISCONNECTED)
                        handleConnectionResult(vehicle, it)
                        reportError(it)
                        AppPreferences.instance.setConnectedVehicleId(getApplication(), "")
                    }
                )
            }

        }
    }

    /**
     * Returns the request without subscribing, so nothing happens until the caller subscribes. The
     * repository callback first deletes local data for each returned vehicle, then hands
     * onComplete the cached list rather than the callback's own list.
     */
    fun fetchVehicles(onComplete: (vehicles: List<Vehicle2>) -> Unit): Single<ApiResponse> {
        return vehicleRepository.requestVehicles {
            notifyVehiclesUpdated(it)
            onComplete.invoke(vehicleRepository.cachedVehicles())
        }
    }

    /**
     * Makes the same request as fetchVehicles, but subscribes here and tracks the subscription for
     * clearDisposables. A response whose data is an ErrorRecord goes to onError on the main
     * thread; with a null onError it is dropped.
     */
    fun fetchAndNotify(onComplete: (vehicles: List<Vehicle2>) -> Unit, onError: ((ErrorRecord) -> Unit)?) {
        addDisposable(vehicleRepository.requestVehicles {
            notifyVehiclesUpdated(it)
            onComplete.invoke(vehicleRepository.cachedVehicles())
        }.subscribeOn(singleScheduler).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { apiResponse: ApiResponse ->
                if (apiResponse.data is ErrorRecord) {
                    onError?.invoke(apiResponse.data as ErrorRecord)
                }
            }))
    }

    /**
     * Requests one vehicle; only a response carrying an ErrorRecord reaches the caller, and any
     * other response is ignored here.
     */
    fun fetchVehicle(vehicleId: String, onError: ((ErrorRecord) -> Unit)?) {
        addDisposable(vehicleRepository.requestVehicle(vehicleId).subscribeOn(singleScheduler).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(Consumer { apiResponse: ApiResponse ->
            if (apiResponse.data is ErrorRecord) {
                onError?.invoke(apiResponse.data as ErrorRecord)
            }
        }))
    }

    /**
     * Merges the repository's vehicle stream with one snapshot of the cache, so a list is posted
     * straight away and again on every stream emission. Before posting, applyVehicleStatuses sorts
     * each vehicle's schedules in place; stream errors are only printed through
     * StackTraceConsumer.
     */
    fun loadVehicles() {
        addDisposable(
            vehicleRepository.observeVehicles()
                    .mergeWith(Flowable.just(vehicleRepository.cachedVehicles()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { loadVehicle ->
                        applyVehicleStatuses(loadVehicle)
                        vehicleListLiveData.postValue(loadVehicle)
                    }, StackTraceConsumer)
        )
    }

    /**
     * Reloads selectedVehicle for the id saved by a successful connect when that vehicle has no
     * status entry or is DISCONNECTED. Disconnects save an empty id, which skips the reload.
     */
    fun refreshConnection() {
        val connectedVehicleId = AppPreferences.instance.getConnectedVehicleId(getApplication())
        if(!connectedVehicleId.isNullOrEmpty()) {
            val vehicleStatus = findStatusById(connectedVehicleId)?.value?.status ?: ConnectionState.DISCONNECTED
            if(vehicleStatus == ConnectionState.DISCONNECTED)
                loadVehicleById(connectedVehicleId)
        }
    }

    /**
     * Disposing cancels every tracked subscription. The field is then nulled because a disposed
     * CompositeDisposable would dispose anything added to it later, so the next addDisposable
     * starts a new one.
     */
    fun clearDisposables() {
        if (disposables != null) {
            if (!disposables!!.isDisposed) {
                disposables!!.dispose()
            }
            if (disposables != null) {
                disposables!!.clear()
            }
        }
        disposables = null
    }


    fun loadVehicleById(id: String?) {
        // Uses setValue, which LiveData accepts only on the main thread.
        selectedVehicle.value = vehicleRepository.findVehicle(id)
    }

    /**
     * The saved connected id and the unlocked flag are cleared at once, before
     * SlickManager.syncData reports back; the status turns DISCONNECTED only on success.
     */
    private fun disconnectVehicle(vehicle: Vehicle2) {
        SlickManager.syncData(onSuccess = {
            setConnectionState(vehicle , ConnectionState.DISCONNECTED)
            logEvent(getApplication(), "vehicle_disconnected")
        }, onFailed = {
            reportError(it)
            handleConnectionResult(vehicle, it)
        })
        AppPreferences.instance.setConnectedVehicleId(getApplication(), "")
        AppPreferences.instance.setVehicleUnlocked(getApplication(), false)
    }

    /**
     * Returns the entry whose vehicle id matches, or appends a new DISCONNECTED one; although
     * declared nullable, it always returns an entry.
     */
    fun getOrCreateStatus(vehicle: Vehicle2): MutableLiveData<VehicleBleStatus>? {
        for (statusRef in vehicleStatuses) {
            if (statusRef.value?.vehicle?.id == vehicle.id) return statusRef
        }
        return createStatus(vehicle)
    }

    /**
     * Unlike getOrCreateStatus, this never adds an entry; an id with no matching entry returns
     * null.
     */
    private fun findStatusById(vehicleId: String?): MutableLiveData<VehicleBleStatus>? {
        for (statusRef in vehicleStatuses) {
            if (statusRef.value?.vehicle?.id == vehicleId) return statusRef
        }
        return null
    }

    private fun createStatus(vehicle: Vehicle2): MutableLiveData<VehicleBleStatus> {
        val vehicleStatus = VehicleBleStatus(vehicle, ConnectionState.DISCONNECTED)
        val statusRef = MutableLiveData<VehicleBleStatus>()
        statusRef.value = vehicleStatus
        vehicleStatuses.add(statusRef)
        return statusRef
    }

    /**
     * Callers change the VehicleBleStatus in place, which LiveData cannot detect, so the same
     * object is posted again once syncServerTime calls back; a null statusRef does nothing.
     */
    private fun notifyStatus(statusRef: MutableLiveData<VehicleBleStatus>?) {
        syncServerTime(slickApp) {
            // Re-post the current value so observers see the changed status
            statusRef?.let { it.postValue(it.value) }
        }
    }

    /**
     * Example: the first call for a vehicle with no entry creates it as DISCONNECTED, then
     * overwrites that with state before posting.
     */
    private fun setConnectionState(vehicle: Vehicle2, state: ConnectionState) {
        val statusRef =
            getOrCreateStatus(vehicle)
        AppLogger.log("SlickOta VehicleViewModel::setStatus::bleStatus=$state")
        statusRef?.value?.run {
            status = state
        }
        notifyStatus(statusRef)
    }

    /**
     * Touches only existing entries: the given vehicle becomes CONNECTING and every other vehicle
     * DISCONNECTED, each posted separately. A vehicle with no entry yet gets none here.
     */
    private fun updateConnectionStates(vehicle: Vehicle2) {
        AppLogger.log("BleList, VehicleViewModel::${vehicleStatuses.size}")
        for (statusRef in vehicleStatuses) {
            if (statusRef.value?.vehicle?.id == vehicle.id) {
                // currently connecting
                AppLogger.log("SlickOta, VehicleViewModel::connect->connecting")
                statusRef.value?.run {
                    status = ConnectionState.CONNECTING
                }
                notifyStatus(statusRef)
            } else {
                AppLogger.log("SlickOta, VehicleViewModel::connect->disconnect")
                statusRef.value?.run {
                    status = ConnectionState.DISCONNECTED
                }
                notifyStatus(statusRef)
            }
        }
    }

    /**
     * Handles a newly added vehicle. Outside the grace period it refreshes the SlickManager
     * session and stores the unlocked flag from the outcome. In the grace period it skips the
     * session and marks the vehicle CONNECTED locally, with the unlocked flag cleared.
     */
    private fun startConnect(vehicle: Vehicle2) {
        if(!isGracePeriod(slickApp, vehicle)) {
            SlickManager.refreshSession(onSuccess = {
                AppPreferences.instance.setVehicleUnlocked(getApplication(), true)
            }, onFailed = {
                handleConnectionResult(vehicle, it)
                reportError(it)
                AppPreferences.instance.setVehicleUnlocked(getApplication(), false)
            })

        } else {
            AppPreferences.instance.setVehicleUnlocked(getApplication(), false)
            setConnectionState(vehicle , ConnectionState.CONNECTED)
        }
    }

    /**
     * Follows the same split as startConnect, but a successful session load only posts EmptyState,
     * and the unlocked flag is cleared after either branch without waiting for the callbacks.
     */
    private fun connectVehicle(vehicle: Vehicle2) {
        if(!isGracePeriod(slickApp, vehicle)) {
            SlickManager.loadSession(onSuccess = {
                viewStateSource.postValue(VehicleViewState.EmptyState)
            }, onFailed = {
                handleConnectionResult(vehicle, it)
                reportError(it)
            })

        } else {
            setConnectionState(vehicle , ConnectionState.CONNECTED)
        }
        AppPreferences.instance.setVehicleUnlocked(getApplication(), false)
    }

    fun setActiveKey(keySchedule: KeySchedule?) {
        activeKey.postValue(keySchedule)
    }

    /**
     * The return inside forEach leaves the whole function at the first ACTIVE schedule; a null
     * vehicle or null schedules give false.
     */
    private fun hasActiveKey(vehicle: Vehicle2?): Boolean {
        vehicle?.schedules?.forEach { schedule ->
            if (getKeyStatus(slickApp, schedule)==KeyStatus.ACTIVE) {
                return true
            }
        }
        return false
    }

    /**
     * Needs both the auto-unlock preference and a usable key.
     */
    fun canConnect(vehicle: Vehicle2?): Boolean {
        return AppPreferences.instance.isAutoUnlockEnabled(slickApp) && hasValidKey(vehicle)
    }

    /**
     * Owned vehicles always pass. Otherwise an empty schedule list passes, and a non-empty one
     * needs an ACTIVE schedule. With null schedules the check compares null to 0 and fails, then
     * hasActiveKey also gives false.
     */
    fun hasValidKey(vehicle: Vehicle2?): Boolean {
        return if(vehicle != null && vehicle.isOwned()) true else vehicle?.schedules?.size == 0 || hasActiveKey(vehicle)
    }

    fun setPendingKey(keySchedule: KeySchedule?) {
        pendingKey.postValue(keySchedule)
    }

    private fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    fun hasOtaKey(id: Long): Boolean {
        return otaKeyRepository.findById(id) != null
    }

    // Save tokens in the user repository
    fun saveToken(token: AuthToken) {
        userRepository.storeTokens(token.accessToken, token.refreshToken)
    }

    /**
     * True only for a vehicle that is not owned and has at least one schedule, when the network is
     * unavailable and the first schedule's status is GRACE_PERIOD; later schedules are not
     * checked.
     */
    private fun isGracePeriod(context: Context, vehicle: Vehicle2) : Boolean {
        return !vehicle.isOwned()
                && vehicle.schedules?.isNotEmpty() == true
                && vehicle.schedules?.get(0)?.let {
            !isNetworkAvailable(context)
                    && getKeyStatus(context, it) == KeyStatus.GRACE_PERIOD
        } ?: false
    }

    /**
     * Owned vehicles and empty schedule lists pass, and a non-owned vehicle with null schedules
     * fails. Otherwise the first schedule that is EXPIRED, GRACE_PERIOD or ACTIVE decides and
     * stops the loop, and other statuses are skipped. Example: [EXPIRED, ACTIVE] gives false
     * because the loop breaks at the first schedule.
     */
    private fun isKeyAvailable(context: Context, vehicle: Vehicle2) : Boolean {
        return if(vehicle.isOwned() || vehicle.schedules?.isEmpty() == true) {
            true
        } else {
            var result = false
            vehicle.schedules?.run {
                for (schedule in this) {
                    val status = getKeyStatus(context, schedule)
                    when(status) {
                        KeyStatus.EXPIRED-> {
                            result = false
                            break
                        }
                        KeyStatus.GRACE_PERIOD-> {
                            // In the grace period the answer comes from isBleBusy for the
                            // vehicle's OTA id.
                            result = isBleBusy(vehicle.otaId)
                            break
                        }
                        KeyStatus.ACTIVE-> {
                            result = true
                            break
                        }
                        else->{
                            continue
                        }
                    }

                }
            }
            result
        }

    }

    /**
     * Wraps the error's text in a new Throwable, so the stack trace sent to Sentry points here
     * rather than at where the error arose.
     */
    private fun reportError(errorResult: ErrorResult) {
        Sentry.capture(Throwable(errorResult.toString()))
    }

    /**
     * Replaces each vehicle's schedules with the list from sortSchedules, passing isBleBusy for
     * its OTA id; the input list is changed in place and returned as is.
     */
    private fun applyVehicleStatuses(vehicles: List<Vehicle2>) : List<Vehicle2> {
        vehicles.forEach { v ->
            v.schedules =
                    sortSchedules(
                        getApplication(),
                        v.schedules,
                        isBleBusy(v.otaId)
                    )
        }
        return vehicles
    }

    /**
     * For every vehicle the repository returns, deletes its local vehicle data, its keys and its
     * OTA key. The vehicle saved for auto-connect is also disconnected on the main thread, its
     * saved id is cleared and the selection is posted as null.
     */
    private fun notifyVehiclesUpdated(list: List<Vehicle2>) {
        val autoConnectVehicleId = AppPreferences.instance.getAutoConnectVehicleId(getApplication())
        list.forEach { v ->
            vehicleRepository.clearLocalVehicle(v.id)
            vehicleRepository.clearVehicleKeys(v.id)
            otaKeyRepository.deleteById(v.otaId)
            if(v.id == autoConnectVehicleId) {
                AndroidSchedulers.mainThread().scheduleDirect { disconnectVehicleById(autoConnectVehicleId) }
                AppPreferences.instance.setAutoConnectVehicleId(getApplication(), "")
                selectedVehicle.postValue(null)
            }
        }
    }

    fun refreshVehicleStatus(
        vehicleId: String? = null,
        serverAction: String? = null) {

        // Requests vehicles and deletes their local data, swaps in the cached list, applies any
        // server action, sorts schedules, then posts the list on the main thread; both maps run on
        // the io scheduler.
        addDisposable(
            vehicleRepository.requestVehicles { notifyVehiclesUpdated(it) }
                .map { vehicleRepository.cachedVehicles() }
                .map { vehicles ->
                    if(serverAction != null) {
                        // The server action applies only when vehicleId matches a vehicle in the
                        // fresh list. Only SCHEDULE_STARTED and SCHEDULE_DELETED lead to a
                        // disconnect and OTA key removal. This runs inside map on the io
                        // scheduler; the disconnect itself is posted to the main thread.
                        vehicles.find { it.id == vehicleId }?.run {
                            when(serverAction) {
                                ServerAction.SCHEDULE_STARTED.action,
                                ServerAction.SCHEDULE_DELETED.action -> {
                                    AndroidSchedulers.mainThread().scheduleDirect { disconnectVehicleById(vehicleId) }
                                    otaKeyRepository.deleteById(this.otaId)
                                }
                            }

                        }
                    }
                    applyVehicleStatuses(vehicles)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { vehicles: List<Vehicle2> ->
                    vehicleListLiveData.postValue(vehicles)
                })
        )
    }

    /**
     * The return inside forEach ends the whole function at the first matching vehicle that is
     * CONNECTED, and a match in any other state is passed over. The status becomes DISCONNECTED
     * only after syncData succeeds.
     */
    private fun disconnectVehicleById(vehicleId: String?) {
        vehicleStatuses.forEach{ vehicleStatus ->
            if(vehicleStatus.value?.vehicle?.id == vehicleId) {
                if(vehicleStatus.value?.status == ConnectionState.CONNECTED) {
                    SlickManager.syncData(onSuccess = {
                        vehicleStatus.value?.status = ConnectionState.DISCONNECTED
                        notifyStatus(vehicleStatus)
                    }, onFailed = {
                        reportError(it)
                    })
                    return
                }
            }
        }
    }

    /**
     * Returns the Boolean result of SlickManager.removeDevice for the given OTA id.
     */
    private fun isBleBusy(vehicleId: Long) : Boolean {
        return SlickManager.removeDevice(vehicleId)
    }

    /**
     * Maps a failure to a state change or a UI message. A BLE GRACE_PERIOD code marks the vehicle
     * CONNECTED, KEY_TOO_LATE runs the full disconnect, and each other listed BLE or key code
     * posts one message with a string resource. A null BLE code and any unlisted code or error
     * type do nothing. Example: in checkKeyAndConnect, a GRACE_PERIOD failure first sets
     * DISCONNECTED, then this sets CONNECTED.
     */
    private fun handleConnectionResult(vehicle: Vehicle2, errorResult: ErrorResult) {
        when(errorResult) {
            is ErrorResult.BleError->{
                errorResult.error?.run {
                    when(this) {
                        KeyErrorCode.GRACE_PERIOD-> {
                            setConnectionState(vehicle, ConnectionState.CONNECTED)
                        }
                        KeyErrorCode.KEY_TOO_LATE -> {
                            disconnectVehicle(vehicle)
                        }

                        KeyErrorCode.DEVICE_NOT_FOUND -> {
                            uiEventsSource.postValue(VehicleResult.VehicleMessage(
                                vehicle,
                                R.string.message_device_not_found
                            ))
                        }

                        KeyErrorCode.BLUETOOTH_OFF -> {
                            uiEventsSource.postValue(VehicleResult.VehicleMessage(
                                vehicle,
                                R.string.message_enable_bluetooth
                            ))
                        }

                        KeyErrorCode.KEY_INVALID -> {
                            uiEventsSource.postValue(VehicleResult.VehicleMessage(
                                vehicle,
                                R.string.message_key_invalid
                            ))
                        }

                        KeyErrorCode.KEY_INVALIDATED -> {
                            uiEventsSource.postValue(VehicleResult.VehicleMessage(
                                vehicle,
                                R.string.message_key_invalidated
                            ))
                        }

                        KeyErrorCode.CONNECTION_ERROR -> {
                            uiEventsSource.postValue(VehicleResult.VehicleMessage(
                                vehicle,
                                R.string.message_key_connection_error
                            ))
                        }

                        else -> {
                        }
                    }
                }
            }
            is ErrorResult.KeyError->{
                when(errorResult.error) {
                    ErrorInfo.KEY_DISABLE-> {
                        uiEventsSource.postValue(VehicleResult.VehicleMessage(
                            vehicle,
                            R.string.message_key_disable
                        ))
                    }
                    ErrorInfo.KEY_AUTHENTICATION_FAILED-> {
                        uiEventsSource.postValue(VehicleResult.VehicleMessage(
                            vehicle,
                            R.string.message_key_authintication_failed
                        ))
                    }
                    else-> {}
                }
            }

            else-> {}
        }
    }
}
