/*
 * Keeps a user's notification settings in sync with the server. Enabled settings collect in
 * selectedSettings. A five-second poll, or a call with a vehicle id, sends a snapshot of them as
 * one patch, removes only the sent items, and reports the outcome through dataChangeSubject and
 * errorMessageSubject. A full refresh reloads the user and the stored settings, and its
 * finishLoading clears ready so that polled patches can proceed. The ready, requesting and
 * pendingUpdate flags gate refreshes and patches against each other.
 */
package unnamed

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import sg.qi.slick.SlickApp

class ConfigurableSettingsViewModel(
    application: SlickApp,
    val userRepository: UserProfileRepository,
    val configRepository: VehicleNotificationRepository,
    val mDriverRepository: DriverRepository,
    val mVehicleRepository: VehicleRepository,
    val mOtaKeyRepository: LocalDataStore,
    val tripHistoryRepository: TripHistoryRepository,
    val notificationService: PushSessionManager
) : BaseViewModel(application) {

    /**
     * Emits 0 after a successful patch and -1 after a rejected one.
     */
    val dataChangeSubject: PublishSubject<Int> = PublishSubject.create()
    val errorMessageSubject: PublishSubject<String> = PublishSubject.create()
    val loadingState: MutableLiveData<Boolean> =  MutableLiveData()
    val doneState: MutableLiveData<Boolean> = MutableLiveData()

    val app: SlickApp = application

    /**
     * Null until addDisposable first runs and again after clearDisposables; in this class only the
     * polling subscription is added.
     */
    var disposables: CompositeDisposable? = null
    val selectedSettings = ArrayList<NotificationSetting>()
    /**
     * Starts true and is set true again on each refresh; only finishLoading clears it, which is
     * what lets polled patches proceed.
     */
    var ready = true
    var requesting = false
    /**
     * Set when a refresh was asked for while a patch was allowed; finishLoading resets it and
     * notifyPendingUpdate reads it.
     */
    var pendingUpdate = false

    fun hasSelectedSettings() = selectedSettings.size > 0

    /**
     * Sorts the stored settings, drops empty lists so no empty screen model is built, and wraps
     * each setting with the current user.
     */
    fun loadSettings(): Flowable<UserNotificationSettings> {
        return configRepository.loadNotificationSettings(userRepository.getUser())
            .map(SettingsSorter.instance)
            .filter(NonEmptyListPredicate.instance)
            .map {
                buildSettings(userRepository.getUser(), it)
            }
    }

    fun onDataChange(): Flowable<Int> {
        return dataChangeSubject
            .toFlowable(BackpressureStrategy.LATEST)
    }

    /**
     * The 200 ms debounce collapses errors arriving within 200 ms of each other into the last one.
     */
    fun onUpdateError(): Flowable<String> {
        return errorMessageSubject
            .toFlowable(BackpressureStrategy.LATEST)
            .debounce(200, TimeUnit.MILLISECONDS)
    }

    fun notifyPendingUpdate() {
        if (pendingUpdate) {
            doneState.postValue(true)
        }
    }

    /**
     * Fetches the user, stores the returned list (empty if null), then reloads settings from the
     * server. An invalid-token failure only calls onInvalidToken and leaves loading on and ready
     * set. Other failures end loading and pass the record to onError.
     */
    fun refreshSettings(onInvalidToken: ((Boolean) -> Unit)?, onError: ((ErrorRecord) -> Unit)?) {
        ready = true
        userRepository.fetchUser()
            .map { data ->
                if (data.isSuccess()) {
                    val users = data.result() as UsersResponse
                    userRepository.saveUserFromList(users.data.userList() ?: ArrayList())
                    loadConfig({
                        finishLoading()
                    }, { error ->
                        finishLoading()
                        onError?.invoke(error)
                    })
                } else {
                    val record = data.result() as ErrorRecord
                    if (record.code() == ErrorCode.InvalidAuthenticationToken.getCode()) {
                        onInvalidToken?.invoke(true)
                    } else {
                        finishLoading()
                        onError?.invoke(record)
                    }
                }
            }
            .subscribeOn(getSingleScheduler())
            .observeOn(Schedulers.io())
            .subscribe()
    }

    fun finishLoading() {
        ready = false
        loadingState.postValue(false)
        pendingUpdate = false
    }

    @SuppressLint("CheckResult")
    fun requestRefresh(onInvalidToken: ((Boolean) -> Unit)?, onError: ((ErrorRecord) -> Unit)?) {
        // Refreshes only when no patch may go out, for example on the first call, since ready
        // starts true. Otherwise it only marks an update pending, which a finished patch then
        // posts to doneState.
        if (!isRequestAllowed()) {
            loadingState.postValue(true)
            refreshSettings(onInvalidToken, onError)
        } else {
            pendingUpdate = true
        }
    }

    fun loadConfig(onSuccess: ((Boolean) -> Unit)?, onError: ((ErrorRecord) -> Unit)?) {
        configRepository.fetchNotificationSettings(app, userRepository.getUser(), onSuccess, onError)
    }

    fun buildSettings(user: UserProfile, settings: List<NotificationSetting>): UserNotificationSettings {
        return UserNotificationSettings(user, settings.map { toSetting(it) })
    }

    fun toSetting(setting: NotificationSetting): NotificationSettingUiModel {
        return NotificationSettingUiModel(setting.key, setting.enabled, setting)
    }

    @SuppressLint("CheckResult")
    fun requestVehicleSettings(vehicleId: String = "", autoConnect: Boolean = false) {
        if (!isRequestAllowed(vehicleId)) {
            return
        }
        // While set, this makes polled calls skip until the request completes and resets it.
        requesting = true
        // Copies the selection under the lock, so items enabled during the request are not sent
        // and survive clearSent.
        val sent = synchronized(selectedSettings) { ArrayList(selectedSettings) }
        configRepository.patchNotificationSettings(userRepository.getUser(), sent, vehicleId, autoConnect)
            .subscribeOn(getSingleScheduler())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    if (it.isSuccess()) {
                        // Persists the sent settings and the auto-connect flag locally only after
                        // the server accepts the patch.
                        configRepository.updateNotificationSettings(app, userRepository.getUser(), sent)
                        configRepository.updateAutoConnect(app, vehicleId, autoConnect)
                        clearSent(sent)
                        dataChangeSubject.onNext(0)
                    } else {
                        if (it.result() is ErrorRecord) {
                            clearSent(sent)
                            errorMessageSubject.onNext((it.result() as ErrorRecord).message())
                            dataChangeSubject.onNext(-1)
                        }
                    }
                    notifyPendingUpdate()
                },
                {
                    it.printStackTrace()
                    clearSent(sent)
                    notifyPendingUpdate()
                }
            )
    }

    fun clearSelection() {
        synchronized(selectedSettings) { selectedSettings.clear() }
        requesting = false
    }

    /**
     * Removes only the sent items: with A and B sent and C enabled meanwhile, C stays for the next
     * poll.
     */
    private fun clearSent(sent: List<NotificationSetting>) {
        synchronized(selectedSettings) { selectedSettings.removeAll(sent) }
        requesting = false
    }

    fun releaseResources() {
        clearDisposables()
        closeAll(userRepository, mVehicleRepository, mDriverRepository, mOtaKeyRepository, tripHistoryRepository, notificationService)
    }

    // A request goes out when there are unsent selections, or always for a given vehicle.
    fun isRequestAllowed(vehicleId: String = ""): Boolean = (!ready && !requesting && selectedSettings.size != 0) || vehicleId.isNotEmpty()

    @SuppressLint("CheckResult")
    fun enableSetting(setting: NotificationSettingUiModel) {
        synchronized(selectedSettings) {
            // Skips a model already selected, so repeated enabling sends it only once.
            if (!selectedSettings.contains(setting.model) ) {
                selectedSettings.add(setting.model)
            }
        }
    }

    /**
     * A non-empty vehicleId bypasses the isRequestAllowed guard, and selected is sent as the
     * auto-connect flag.
     */
    fun refreshVehicle(vehicleId: String = "", selected: Boolean = false) {
        requestVehicleSettings(vehicleId, selected)
    }

    /**
     * Each five-second tick tries a patch with no vehicle id, which goes out only when
     * isRequestAllowed passes; stream errors are ignored.
     */
    fun startPolling() {
        addDisposable(Flowable.interval(5, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer { requestVehicleSettings() }, IgnoreErrorConsumer.instance))
    }

    fun clearDisposables() {
        disposables?.run {
            if (!isDisposed) dispose()
            clear()
        }
        // Dropping the disposed composite lets addDisposable create a fresh one, since a disposed
        // CompositeDisposable disposes anything added to it at once.
        disposables = null
    }

    fun addDisposable(disposable: Disposable) {
        if (disposables == null) disposables = CompositeDisposable()
        disposables?.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        clearDisposables()
    }
}
