package unnamed

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import sg.melsalia.sdk.repository.OTATokenRepository

/**
 * Factory object for creating instances of OTATokenRepository.
 */
internal object OtaTokenRepositoryFactory :
    Function2<Scope, DefinitionParameters, OTATokenRepository.OTATokenRepositoryImpl> {

    /**
     * Creates an instance of OTATokenRepository.
     *
     * This method retrieves the necessary dependencies from the provided scope
     * and constructs an OTATokenRepository instance.
     *
     * @param bind The scope from which dependencies are retrieved.
     * @param parameters The parameters holder, which may contain additional parameters for the creation process.
     *
     * @return A new instance of OTATokenRepository.
     */
    override fun invoke(bind: Scope, parameters: DefinitionParameters): OTATokenRepository.OTATokenRepositoryImpl {
        // Resolving the database and UserRepository here creates those singles if they do not
        // exist yet. So the first OTATokenRepository request may also open "slick_sdk.db".
        val otaTokenStore = SdkModules.provideOtaTokenStore(
            database = bind.get(),
            userRepository = bind.get(),
        )

        return OTATokenRepository.OTATokenRepositoryImpl(otaTokenStore)
    }
}
