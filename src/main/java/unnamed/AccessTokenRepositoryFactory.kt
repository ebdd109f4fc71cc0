package unnamed

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import sg.melsalia.sdk.repository.AccessTokenRepository

/**
 * A factory object for creating and providing an instance of [AccessTokenRepository.AccessTokenRepositoryImpl].
 * This class implements the [Function2] interface to allow for dynamic creation of
 * the repository based on the provided [Scope] and [DefinitionParameters].
 */
internal object AccessTokenRepositoryFactory :
    Function2<Scope, DefinitionParameters, AccessTokenRepository.AccessTokenRepositoryImpl> {

    /**
     * Invokes the factory method to create an instance of [AccessTokenRepository.AccessTokenRepositoryImpl].
     *
     * @param bind The [Scope] in which the instance is being created.
     * @param parameters The [DefinitionParameters] used for instance creation.
     *
     * @return A new instance of [AccessTokenRepository.AccessTokenRepositoryImpl].
     */
    override fun invoke(bind: Scope, parameters: DefinitionParameters): AccessTokenRepository.AccessTokenRepositoryImpl {
        // Unlike the OTA store, this needs only UserRepository and no database. Its
        // SessionRefresher gets an ApiServiceProvider built with false.
        val accessTokenStore = SdkModules.provideAccessTokenStore(
            userRepository = bind.get(),
        )

        // This is registered as AccessTokenRepository, so callers see only that type, not the
        // Impl.
        return AccessTokenRepository.AccessTokenRepositoryImpl(accessTokenStore)
    }
}
