/*
 * Requests a password reset through the repository and turns the ApiResponse into a Completable. A
 * successful response completes, and any other response errors with RequestPasswordException,
 * carrying the message from the response's ErrorRecord data.
 */
package unnamed

import android.app.Application
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class PasswordResetUseCase(
    app: Application,
    val userRepository: UserProfileRepository
) : BaseUseCase(app) {

    fun resetPassword(email: String, companyId: String): Completable {
        return userRepository.requestPasswordReset(email, companyId)
            .flatMapCompletable(FailureMapper)
    }

    /**
     * It holds no state, so one instance serves every call.
     */
    object FailureMapper : Function<ApiResponse, CompletableSource> {

        override fun apply(it: ApiResponse): CompletableSource =
            if (it.isSuccess) Completable.complete()
            else Completable.error(RequestPasswordException((it.data as ErrorRecord).message))
    }
    
}
