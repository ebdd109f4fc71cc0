/*
 * Builds the app's repositories and push session manager once, then hands them to each view model
 * it creates. getOrCreate wires one API service and one database into the repositories and builds
 * the notification service on top of them. It then caches the factory in instance and starts
 * Logger. create picks a view model by class and passes in the stored dependencies, so all view
 * models from one factory share the same repository objects. The constructor only stores what it
 * is given, and all wiring happens in getOrCreate.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import sg.qi.slick.SlickApp
import sg.qi.slick.repository.SlickDatabase
import sg.qi.slick.retrofit.RetrofitApiService

/**
 * Holds the dependencies built by getOrCreate; only the notification repository is private, and
 * the rest stay readable as public properties.
 */
class AppViewModelFactory(
    val application: SlickApp,
    val userRepository: UserProfileRepository,
    private val userConfigRepository: VehicleNotificationRepository,
    val vehicleRepository: VehicleRepository,
    val driverRepository: DriverRepository,
    val otaKeyRepository: LocalDataStore,
    val tripHistoryRepository: TripHistoryRepository,
    val notificationService: PushSessionManager,
) : ViewModelProvider.NewInstanceFactory() {

    companion object {
        /**
         * Holds the cached factory, which keeps a reference to the application; Volatile makes a
         * write from one thread visible to reads on others.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        var instance: AppViewModelFactory? = null

        /**
         * Same as getOrCreate.
         */
        fun from(app: SlickApp) = getOrCreate(app)

        fun getOrCreate(app: SlickApp): AppViewModelFactory {
            // Returns the cached factory when one exists; otherwise the objects below are built in
            // this order, since each later one takes earlier ones as arguments.
            return instance ?: run {
                // This one API service is shared by every repository, the notification service and
                // Logger.
                val retrofitApiService = RetrofitProvider.create(app)
                val userRepository = UserProfileRepository(app, retrofitApiService)

                // This one database backs the vehicle, driver, local data, trip history and user
                // config stores.
                val database = SlickDatabase.buildDatabase(app)

                val vehicleRepository = VehicleRepository(retrofitApiService, database)
                val driverRepository = DriverRepository(retrofitApiService, database)
                val otaKeyRepository = LocalDataStore(retrofitApiService, database)

                // Trip history reads through both this remote source and the user profile
                // repository, so userRepository must exist first.
                val tripHistoryService = TripHistoryRemoteSource(retrofitApiService)
                val tripHistoryRepository =
                    TripHistoryRepository(userRepository, database.getTripHistoryDao(), tripHistoryService)

                val userConfigRepository =
                    VehicleNotificationRepository(gson, database.getUserConfigDao(), retrofitApiService)
                // The notification service takes nearly every repository, so it is built after all
                // of them exist.
                val notificationService = createNotificationService(
                    userRepository,
                    userConfigRepository,
                    retrofitApiService,
                    vehicleRepository,
                    driverRepository,
                    otaKeyRepository,
                    tripHistoryRepository
                )

                AppViewModelFactory(
                    app,
                    userRepository,
                    userConfigRepository,
                    vehicleRepository,
                    driverRepository,
                    otaKeyRepository,
                    tripHistoryRepository,
                    notificationService,
                ).also {
                    // The instance is cached before Logger.create runs, so any getOrCreate
                    // call made during it returns this factory.
                    instance = it
                    Logger.create(app, retrofitApiService)
                }
            }
        }

        /**
         * Builds the device token chain, remote source then repository, and wraps it with the
         * other repositories in one PushSessionManager. The notification repository and API
         * service are used only by the token repository and its remote source.
         */
        fun createNotificationService(
            userRepository: UserProfileRepository,
            userConfigRepository: VehicleNotificationRepository,
            retrofitApiService: RetrofitApiService,
            vehicleRepository: VehicleRepository,
            driverRepository: DriverRepository,
            otaKeyRepository: LocalDataStore,
            tripHistoryRepository: TripHistoryRepository,
        ): PushSessionManager {
            val remoteSource = DeviceTokenRemoteSource(retrofitApiService)
            val deviceTokenRepository =
                DeviceTokenRepository(
                    remoteSource,
                    userRepository,
                    userConfigRepository
                )

            return PushSessionManager(
                deviceTokenRepository,
                userRepository,
                vehicleRepository,
                driverRepository,
                otaKeyRepository,
                tripHistoryRepository
            )
        }
    }

    /**
     * Each branch builds a class that modelClass is assignable from, so the unchecked cast to T
     * holds.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tried in order and the first match wins. isAssignableFrom is true when
        // modelClass equals the listed class or is one of its supertypes, so a request for
        // ViewModel itself would get a LoginViewModel. Classes matching no branch go to
        // NewInstanceFactory, which needs a public no-argument constructor.
        return when {
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> LoginViewModel(
                application,
                userRepository,
                userConfigRepository,
                notificationService
            )
            modelClass.isAssignableFrom(MapViewModel::class.java) -> MapViewModel(
                application,
                userRepository,
                vehicleRepository,
                driverRepository,
                otaKeyRepository,
                tripHistoryRepository,
                notificationService
            )
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> HomeViewModel(
                application,
                userRepository,
                driverRepository,
                vehicleRepository,
                otaKeyRepository,
                tripHistoryRepository,
                notificationService
            )
            modelClass.isAssignableFrom(DriversViewModel::class.java) -> DriversViewModel(
                application,
                userRepository,
                driverRepository,
                vehicleRepository,
                otaKeyRepository
            )
            // A new TripHistoryTransformer is made for each TripHistoryViewModel.
            modelClass.isAssignableFrom(TripHistoryViewModel::class.java) -> {
                val transformer = TripHistoryTransformer()
                TripHistoryViewModel(
                    application,
                    tripHistoryRepository,
                    userRepository,
                    vehicleRepository,
                    driverRepository,
                    otaKeyRepository,
                    transformer,
                    notificationService
                )
            }
            modelClass.isAssignableFrom(TripHistoryDetailViewModel::class.java) -> {
                // Each TripHistoryDetailViewModel gets its own formatter.
                val tripSummaryFormatter = TripSummaryFormatter()
                TripHistoryDetailViewModel(application, tripHistoryRepository, tripSummaryFormatter)
            }
            modelClass.isAssignableFrom(VehicleViewModel::class.java) -> VehicleViewModel(
                application,
                vehicleRepository,
                userRepository,
                otaKeyRepository
            )
            // Both password use cases get only the application and the user repository.
            modelClass.isAssignableFrom(PasswordResetUseCase::class.java) -> PasswordResetUseCase(
                application,
                userRepository
            )
            modelClass.isAssignableFrom(ResetPasswordUseCase::class.java) -> ResetPasswordUseCase(
                application,
                userRepository
            )
            modelClass.isAssignableFrom(ConfigurableSettingsViewModel::class.java) -> ConfigurableSettingsViewModel(
                application,
                userRepository,
                userConfigRepository,
                driverRepository,
                vehicleRepository,
                otaKeyRepository,
                tripHistoryRepository,
                notificationService
            )
            modelClass.isAssignableFrom(EditProfileViewModel::class.java) -> EditProfileViewModel(
                application,
                userRepository,
                driverRepository,
                vehicleRepository,
                otaKeyRepository,
                tripHistoryRepository,
                notificationService
            )
            modelClass.isAssignableFrom(ChangePasswordViewModel::class.java) -> ChangePasswordViewModel(
                application,
                userRepository,
                vehicleRepository,
                driverRepository,
                otaKeyRepository,
                tripHistoryRepository,
                notificationService
            )
            // VehicleStateViewModel needs nothing beyond the application and the vehicle
            // repository.
            modelClass.isAssignableFrom(VehicleStateViewModel::class.java) -> VehicleStateViewModel(
                application,
                vehicleRepository
            )
            // Unlike the other view models given both, DriverKeyViewModel takes the notification
            // service before the trip history repository.
            modelClass.isAssignableFrom(DriverKeyViewModel::class.java) -> DriverKeyViewModel(
                application,
                driverRepository,
                userRepository,
                vehicleRepository,
                otaKeyRepository,
                notificationService,
                tripHistoryRepository
            )
            else -> super.create(modelClass)
        } as T
    }
}
