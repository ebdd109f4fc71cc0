package unnamed

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Factory object for creating instances of OfflineConnectManager.
 *
 * This object utilizes dependency injection to retrieve the necessary dependencies,
 * such as Context and SharedPreferences, and constructs an instance of OfflineConnectManager.
 */
internal object LocalStorageFactory : Function2<Scope, DefinitionParameters, OfflineConnectManager> {

    /**
     * Invokes the factory to create an instance of OfflineConnectManager.
     *
     * @param bind The scope from which dependencies are retrieved.
     * @param parameters The parameters holder containing additional parameters for the factory.
     * @return An instance of OfflineConnectManager initialized with the retrieved dependencies.
     */
    override fun invoke(bind: Scope, parameters: DefinitionParameters): OfflineConnectManager {
        // Both lookups resolve singles. The preferences passed on are the same instance
        // UserRepository holds, so the two classes share one preferences file.
        val context: Context = bind.get()
        val sharedPreferences: SharedPreferences = bind.get()
        return OfflineConnectManager(context, sharedPreferences)
    }
}
