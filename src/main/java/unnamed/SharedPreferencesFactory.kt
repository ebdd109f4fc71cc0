package unnamed

import android.content.SharedPreferences
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * A factory object for creating instances of SharedPreferences.
 */
internal object SharedPreferencesFactory : Function2<Scope, DefinitionParameters, SharedPreferences> {

    /**
     * Invokes the factory to create a SharedPreferences instance.
     *
     * @param bind The scope from which the Application context is retrieved.
     * @param parameters The parameters definition for the creation of the SharedPreferences.
     * @return A SharedPreferences instance associated with the application.
     */
    override fun invoke(bind: Scope, parameters: DefinitionParameters): SharedPreferences =
        SdkModules.providePreferences(bind.androidApplication())
}
