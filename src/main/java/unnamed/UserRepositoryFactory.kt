package unnamed

import android.content.SharedPreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import sg.melsalia.sdk.repository.UserRepository

/**
 * Factory class for creating instances of UserRepository.
 */
internal object UserRepositoryFactory : Function2<Scope, DefinitionParameters, UserRepository> {

    /**
     * Creates a UserRepository instance.
     *
     * This operator function is called when an instance of UserRepository is requested.
     * It retrieves the SharedPreferences instance from the provided scope and uses it
     * to initialize a new UserRepository instance.
     *
     * @param bind The scope from which dependencies can be retrieved.
     * @param parameters The parameters holder for the creation.
     * @return A new instance of UserRepository.
     */
    override fun invoke(bind: Scope, parameters: DefinitionParameters): UserRepository {
        // This is the container's single SharedPreferences, so UserRepository reads the same
        // "sg.melsalia.sdk.user_preferences" file that OfflineConnectManager uses.
        val sharedPreferences: SharedPreferences = bind.get()
        return UserRepository(sharedPreferences)
    }
}
