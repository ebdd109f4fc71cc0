/*
 * Runs fetch, add, update and delete requests for a driver's key schedules through the driver
 * repository. Each request runs on Analytics' single scheduler and hands its ApiResponse to the
 * matching observer on the main thread; stream errors go to a handler that prints them. The
 * repository callback returns a driver, whose schedules are re-sorted and posted to keySchedules.
 * Each subscription is held in disposables until clearDisposables runs.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import sg.qi.slick.SlickApp

class DriverKeyViewModel(context: Application) : BaseViewModel(context) {

	/**
	 * Only the secondary constructor sets this and the other lateinit fields. If the object is
	 * built with the primary constructor alone, any method that reads them throws.
	 */
	private lateinit var mDriverRepository: DriverRepository

	private lateinit var mUserRepository: UserProfileRepository

	private lateinit var mVehicleRepository: VehicleRepository

	private lateinit var mLocalDataStore: LocalDataStore

	private lateinit var mTripHistoryRepository: TripHistoryRepository

	private lateinit var mNotificationService: PushSessionManager


	/**
	 * addDisposable creates this lazily and clearDisposables resets it to null, so a later request
	 * gets a fresh container.
	 */
	var disposables:CompositeDisposable? = null 

	val loading = MutableLiveData<Boolean>()

	private var keySchedulesData = MutableLiveData<List<KeySchedule>>()

	val keySchedules: LiveData<List<KeySchedule>>
		get() = keySchedulesData

	constructor(application: SlickApp,
				driverRepository: DriverRepository,
				userRepository: UserProfileRepository,
				vehicleRepository: VehicleRepository,
				otaKeyRepository: LocalDataStore,
				notificationService: PushSessionManager,
				tripHistoryRepository: TripHistoryRepository) : this(application) {

		this.mDriverRepository = driverRepository
		this.mUserRepository = userRepository
		this.mVehicleRepository = vehicleRepository
		this.mLocalDataStore = otaKeyRepository
		this.mNotificationService = notificationService
		this.mTripHistoryRepository = tripHistoryRepository
	}

	fun initRepositories() {
		// This reads all six lateinit fields, so it fails unless the secondary constructor was
		// used.
		Analytics.closeAll(
				mUserRepository,
				mVehicleRepository,
				mDriverRepository,
				mLocalDataStore,
				mTripHistoryRepository,
				mNotificationService
		)
	}
	
	fun clearDisposables() {
		disposables?.apply { 
			if (!isDisposed) dispose() 
			clear()
		}
		// In RxJava, anything added to a disposed CompositeDisposable is disposed at once, so the
		// old container must be dropped.
		disposables = null 
	}
	
	fun addDisposable(disposable: Disposable) {
		if (disposables == null)
			disposables = CompositeDisposable()

		disposables?.add(disposable)
	}

	/**
	 * Posts to the LiveData: the repository calls back on its own thread.
	 */
	fun loadKeySchedules(vehicle: Vehicle2, driver: Driver) {
		// The sort order also depends on whether the local store holds a key for vehicle.otaId.
		val schedules = Analytics.sortSchedules(
				getApplication(),
				driver.schedules,
				hasOtaKey(vehicle.otaId)
		)
		// This changes the driver that was passed in, so callers holding that driver see the
		// sorted order.
		driver.schedules = schedules
		keySchedulesData.postValue(schedules)
	}
	
	fun fetchKeys(vehicle: Vehicle2, driver: Driver, onError: ((err: ErrorRecord) -> Unit)?) {
		addDisposable(
			mDriverRepository
					.fetchKeySchedules(vehicle.id, driver) { fetched ->
						loadKeySchedules(vehicle, fetched)
						// loading is reset only here, after the schedules are posted. Neither
						// FetchKeysObserver nor the error handler touches it.
						this@DriverKeyViewModel.loading.postValue(false)
					}
					.subscribeOn(Analytics.getSingleScheduler())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
							FetchKeysObserver(onError),
							FetchKeysErrorHandler
					)
		)
	}
	
	fun addKey(vehicle: Vehicle2,
			   driver: Driver, 
			   keySchedule: KeyScheduleRequestModel,
			   success: () -> Unit,
			   failure: (response: ApiResponse) -> Unit) {
		// The callback re-sorts and posts the driver it receives. The success or failure result
		// then reaches AddKeyObserver on the main thread.
		addDisposable(
			mDriverRepository
					.addKeySchedule(vehicle.id, driver, keySchedule) { d ->
						loadKeySchedules(vehicle, d)
					}
					.subscribeOn(Analytics.getSingleScheduler())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
							AddKeyObserver(success, failure),
							AddKeyErrorHandler
					)
		)
	}
	
	fun updateKey(vehicle: Vehicle2,
				  driver: Driver, 
				  keySchedule: KeySchedule,
				  keyScheduleRequestModel: KeyScheduleRequestModel,
				  success: () -> Unit,
				  failure: (response: ApiResponse) -> Unit) {
		// vehicle is not sent with the update request; it is used only for the OTA key lookup when
		// re-sorting.
		addDisposable(
			mDriverRepository
					.updateKeySchedule(driver, keySchedule, keyScheduleRequestModel) { d -> 
						loadKeySchedules(vehicle, d)
					}
					.subscribeOn(Analytics.getSingleScheduler())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
							UpdateKeyObserver(success, failure),
							UpdateKeyErrorHandler
					)
		)
	}
	
	fun deleteKey(vehicle: Vehicle2,
				  driver: Driver,
				  scheduleId: String,
				  success: () -> Unit,
				  failure: (response: ApiResponse) -> Unit) {
		// As in updateKey, vehicle serves only the re-sort; the request carries just the driver
		// and scheduleId.
		addDisposable(
			mDriverRepository
					.deleteKeySchedule(driver, scheduleId) { d -> 
						loadKeySchedules(vehicle, d)
					}
					.subscribeOn(Analytics.getSingleScheduler())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
							DeleteKeyObserver(success, failure),
							DeleteKeyErrorHandler
					)
		)
	}

	fun hasOtaKey(id: Long): Boolean {
		// Returns true when the store returns any record for this id; an id with no stored entry
		// gives false.
		return mLocalDataStore.findById(id) != null
	}
}
