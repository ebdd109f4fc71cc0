package unnamed

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import org.koin.core.module.Module
import org.koin.dsl.module
import sg.melsalia.sdk.repository.UserRepository
import sg.melsalia.sdk.repository.database.SlickSdkDatabase

/**
 * Configures dependency injection components.
 */
internal object SdkModules {

    /**
     * Module containing object definitions. These definitions explain how the DI
     * framework can create the instance of each object.
     */
    val sdkModule: Module = module {
        // The definitions are built once, when SdkModules is first used, and `module` only returns
        // this same Module object. Each token store built below constructs its own
        // ApiServiceProvider: the OTA store passes true and the session refresher passes false.
        SdkModuleDefinitions.declareDefinitions(this)
    }

    /**
     * Retrieves the main module.
     */
    val module: Module get() = sdkModule

    /**
     * Provides shared preferences for the application.
     */
    fun providePreferences(application: Application): SharedPreferences = openPreferences(application)

    /**
     * Opens the shared preferences for the given application.
     */
    private fun openPreferences(application: Application): SharedPreferences =
        application.getSharedPreferences("sg.melsalia.sdk.user_preferences", Context.MODE_PRIVATE)

    /**
     * Provides an instance of OtaTokenStore.
     */
    internal fun provideOtaTokenStore(
        database: SlickSdkDatabase,
        userRepository: UserRepository,
    ): OtaTokenStore = createOtaTokenStore(database, userRepository)

    /**
     * Constructs an instance of OtaTokenStore.
     */
    private fun createOtaTokenStore(
        database: SlickSdkDatabase,
        userRepository: UserRepository,
    ): OtaTokenStore =
        OtaKeyRepository(
            sdkDatabase = database,
            userRepository = userRepository,
            slickService = SlickServiceProvider(userRepository, true).service,
        )

    /**
     * Provides an instance of SessionApi.
     */
    internal fun provideAccessTokenStore(userRepository: UserRepository): SessionApi =
        createAccessTokenStore(userRepository)

    /**
     * Constructs an instance of SessionApi.
     */
    private fun createAccessTokenStore(userRepository: UserRepository): SessionApi =
        SessionRefresher(
            service = SlickServiceProvider(userRepository, false).service,
        )
}
