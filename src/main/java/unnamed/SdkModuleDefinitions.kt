package unnamed

import org.koin.core.module.Module
import sg.melsalia.sdk.repository.AccessTokenRepository
import sg.melsalia.sdk.repository.OTATokenRepository

/**
 * Configuration object for dependency injection definitions.
 */
internal object SdkModuleDefinitions {

    /**
     * Declares various dependencies and their factories within the given module.
     *
     * @param module The Koin module to which the definitions are added.
     */
    fun declareDefinitions(module: Module) {
        // Declaration order does not matter here. Each single is resolved by type only when first
        // requested, so UserRepository can depend on SharedPreferences even though it is declared
        // last.
        module.apply {

            // Declares a singleton definition for UserRepository.
            single { UserRepositoryFactory(this, it) }

            // Declares a singleton definition for SlickSdkDatabase.
            single { SlickSdkDatabaseFactory(this, it) }

            // Declares a singleton definition for OfflineConnectManager.
            single { LocalStorageFactory(this, it) }

            // Declares a singleton definition for OTATokenRepository.
            single<OTATokenRepository> { OtaTokenRepositoryFactory(this, it) }

            // Declares a singleton definition for AccessTokenRepository.
            single<AccessTokenRepository> { AccessTokenRepositoryFactory(this, it) }

            // Declares a singleton definition for SharedPreferences.
            single { SharedPreferencesFactory(this, it) }
        }
    }
}
