/*
 * Turns the repository's reset-password result into a Completable. A successful result completes;
 * otherwise the result's data is read as an ErrorRecord, and its message is raised as a
 * ResetPasswordException.
 */
package unnamed

import android.app.Application
import io.reactivex.Completable

class ResetPasswordUseCase(app: Application, private val userRepository: UserProfileRepository) : BaseUseCase(app) {
    fun resetPassword(token: String, password: String): Completable {
        return userRepository.resetPassword(token, password)
                .flatMapCompletable {
                    if (it.isSuccess) {
                        Completable.complete()
                    } else {
                        val errorRecord = it.data as ErrorRecord
                        Completable.error(ResetPasswordException(errorRecord.message))
                    }
                }
    }
}
