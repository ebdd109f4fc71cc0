/*
 * Drives the change-password screen by sending the change through the user repository and turning
 * the API response into a Completable that fails with ChangePasswordError unless the response
 * reports success. At construction the current user is pushed once into a BehaviorSubject, so
 * every later subscriber gets it at once; later changes to the repository's user are not pushed.
 * refresh hands all six injected dependencies to closeAll.
 */
package unnamed

import android.app.Application
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Action
import io.reactivex.subjects.BehaviorSubject

class ChangePasswordViewModel(
  app: Application,
  private val userRepository: UserProfileRepository,
  private val vehicleRepository: VehicleRepository,
  private val driverRepository: DriverRepository,
  private val otaKeyRepository: LocalDataStore,
  private val tripHistoryRepository: TripHistoryRepository,
  private val notificationService: PushSessionManager
) : BaseViewModel(app) {

  fun changePassword(currentPassword: String, newPassword: String): Completable {
    return userRepository.changePassword(currentPassword, newPassword)
        .flatMapCompletable(ErrorResponseMapper)
  }

  val changePasswordState = BehaviorSubject.create<ChangePasswordUiModel>()

  init {
    userRepository.user
        .let { user ->
          changePasswordState.onNext(
              ChangePasswordUiModel(
                  id = user.id,
                  email = user.email,
                  name = user.name,
                  imageUrl = user.imageUrl
              )
          )
        }
  }

  fun refresh() {
    closeAll(
        userRepository,
        vehicleRepository,
        driverRepository,
        otaKeyRepository,
        tripHistoryRepository,
        notificationService
    )
  }

  object ErrorResponseMapper : io.reactivex.functions.Function<ApiResponse, CompletableSource> {
    /**
     * Completable.fromAction defers the check until subscription, and the exception thrown inside
     * the action reaches subscribers as onError instead of escaping apply.
     */
    override fun apply(response: ApiResponse): Completable {
      return Completable.fromAction(object : Action {
        override fun run() {
          // A successful response completes without looking at its data.
          if (response.isSuccess.not()) {
            val error = response.data
            // A body that is not an ErrorRecord gives "status - body", e.g. "Bad Request - null".
            val message = (error as? ErrorRecord)?.message ?:
                "${response.status} - $error"
            // Code 0 marks an error without an ErrorRecord code.
            val code = (error as? ErrorRecord)?.status ?: 0
            throw ChangePasswordError(code, message)
          }
        }
      })
    }
  }
}
