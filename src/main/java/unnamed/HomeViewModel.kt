/*
 * Keeps the UI state a home screen observes (current fragment, status, progress, dialog, a loaded
 * flag and vehicle events) in LiveData that only this class writes, and reaches user data through
 * repositories handed to its second constructor. The post methods other than postVehicleEvent use
 * setValue, so they must run on the main thread. loadUser fetches users and sets the loaded flag
 * once they are saved; refreshData runs a logout request and turns its result into the caller's
 * done or error callback. The repositories are lateinit, so a model built with only the
 * Application throws on getCurrentUser, loadUser, startSync or refreshData.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import sg.qi.slick.SlickApp

class HomeViewModel : BaseViewModel {
    /**
     * Sets up only the base model, and the repository fields stay unassigned with this
     * constructor.
     */
    constructor(context: Application) : super(context)

    constructor(
        application: SlickApp,
        userRepository: UserProfileRepository,
        driverRepository: DriverRepository,
        vehicleRepository: VehicleRepository,
        otaKeyRepository: LocalDataStore,
        tripHistoryRepository: TripHistoryRepository,
        notificationService: PushSessionManager
    ) : this(application as Application) {
        this.mUserRepository = userRepository
        this.mDriverRepository = driverRepository
        this.mVehicleRepository = vehicleRepository
        this.mOtaKeyRepository = otaKeyRepository
        this.mTripHistoryRepository = tripHistoryRepository
        this.mNotificationService = notificationService
    }

    private val fragmentState: MutableLiveData<FragmentType> = MutableLiveData()
    private val statusState: MutableLiveData<ViewStatus> = MutableLiveData()
    private val progressState: MutableLiveData<Float> = MutableLiveData()
    private val loaded: MutableLiveData<Boolean> = MutableLiveData()
    private val dialogState: MutableLiveData<DialogData?> = MutableLiveData()
    private val eventQueue: SingleLiveEvent<Vehicle> = SingleLiveEvent()

    private lateinit var mUserRepository: UserProfileRepository
    private lateinit var mDriverRepository: DriverRepository
    private lateinit var mVehicleRepository: VehicleRepository
    private lateinit var mOtaKeyRepository: LocalDataStore
    private lateinit var mTripHistoryRepository: TripHistoryRepository
    private lateinit var mNotificationService: PushSessionManager

    val progress: LiveData<Float>
        get() = progressState

    fun getEvents(): LiveData<Vehicle> {
        return eventQueue
    }

    fun getDialog(): LiveData<DialogData?> {
        return dialogState
    }


    fun getStatus(): LiveData<ViewStatus> {
        return statusState
    }

    fun getFragment(): LiveData<FragmentType> {
        return fragmentState
    }

    fun getCurrentUser(): UserProfile {
        return mUserRepository.user
    }


    @SuppressLint("CheckResult")
    fun loadUser(){
        mUserRepository.fetchUser()
            .subscribeOn(singleScheduler)
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    // A response that is not a success is dropped without touching loaded, so
                    // observers keep waiting.
                    if (it.isSuccess) {
                        val wrapper = it.data as UsersResponse
                        // A null users list is saved as an empty list rather than skipped.
                        mUserRepository.saveUserFromList(wrapper.data.users ?: arrayListOf())
                        // postValue is needed because observeOn moved this callback to an IO
                        // thread, where setValue would throw.
                        this@HomeViewModel.loaded.postValue(true)
                    }
                },
                SentryErrorConsumer
            )
     }

    /**
     * Returns the mutable type, so callers can write the flag as well as observe it.
     */
    fun getLoaded(): MutableLiveData<Boolean> {
        return loaded
    }

    fun startSync() {
        // Hands every injected repository and the push session manager to closeAll from the base
        // model.
        closeAll(
            mUserRepository,
            mVehicleRepository,
            mDriverRepository,
            mOtaKeyRepository,
            mTripHistoryRepository,
            mNotificationService
        )
    }

    fun postVehicleEvent(vehicle: Vehicle?) {
        // Unlike the other post methods, postValue may be called from any thread.
        eventQueue.postValue(vehicle)
    }

    fun postBoolEvent(b: Boolean) {
        eventQueue.setPending(b)
    }

    fun postDialog(dialog: DialogData?) {
        dialogState.setValue(dialog)
    }

    fun postProgress(progress: Float) {
        progressState.setValue(progress)
    }

    fun postFragment(fragment: FragmentType) {
        fragmentState.setValue(fragment)
    }

    fun postStatus(status: ViewStatus) {
        statusState.setValue(status)
    }


    @SuppressLint("CheckResult")
    fun refreshData(done: () -> Unit, error: (Throwable) -> Unit) {
        // Success or failure inside the ApiResponse goes through ResultCallbackConsumer, while a
        // stream error skips it and reaches error directly; both run on the main thread.
        mUserRepository.requestLogout()
            .subscribeOn(singleScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResultCallbackConsumer(done, error),
                Consumer(error::invoke)
            )

    }
}
