package unnamed

import android.content.Context
import androidx.room.Room
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import sg.melsalia.sdk.repository.database.SlickSdkDatabase

/**
 * A factory object for creating instances of SlickSdkDatabase.
 */
internal object SlickSdkDatabaseFactory : Function2<Scope, DefinitionParameters, SlickSdkDatabase> {

    /**
     * Creates an instance of SlickSdkDatabase.
     *
     * This method takes a scope and a DefinitionParameters object as parameters.
     * It uses a database builder to construct a SlickSdkDatabase instance.
     *
     * @param scope The scope from which the Context is retrieved.
     * @param parameters The DefinitionParameters object passed to the definition.
     * @return An instance of SlickSdkDatabase.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SlickSdkDatabase {
        // Context must already be registered with the container, or this lookup throws. As a
        // single, "slick_sdk.db" is built only on the first request.
        val context: Context = scope.get()
        return Room.databaseBuilder(context, SlickSdkDatabase::class.java, "slick_sdk.db").allowMainThreadQueries().build()
    }
}
