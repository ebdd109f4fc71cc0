package unnamed

import android.app.Application
import io.reactivex.Completable
import io.reactivex.Single

class EditProfileViewModel(
    app: Application,
    private val userRepository: UserProfileRepository,
    private val driverRepository: DriverRepository,
    private val vehicleRepository: VehicleRepository,
    private val otaKeyRepository: LocalDataStore,
    private val tripHistoryRepository: TripHistoryRepository,
    private val notificationService: PushSessionManager
) : BaseViewModel(app) {

    /** The stored profile as the form shows it. */
    fun getProfile(): Single<EditProfileUiModel> = Single.fromCallable {
        val user = userRepository.user
        EditProfileUiModel(user.name, user.phone, user.email, user.imageUrl)
    }

    /**
     * Sends the edited name and phone; a refusal reaches [onError] with the server's record and
     * fails the result.
     */
    fun saveChanges(model: EditProfileUiModel, onError: (ErrorRecord) -> Unit): Completable =
        userRepository.updateProfile(model.editedUsername ?: "", model.editedPhone ?: "", onError)
            .flatMapCompletable {
                if (it.isSuccess) Completable.complete()
                else Completable.error(Exception((it.data as? StatusMessage)?.message))
            }

    /** Ends the session: every repository is cleared. */
    fun clear() {
        closeAll(userRepository, vehicleRepository, driverRepository, otaKeyRepository, tripHistoryRepository, notificationService)
    }
}
