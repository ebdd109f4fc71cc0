/*
 * Creates the main-thread coroutine dispatcher once, on first use of the object, and keeps it in
 * dispatcher. Factories come from FastServiceLoader, or only from the Android factory when the
 * property is off, and the factory with the highest loadPriority builds the dispatcher.
 */
package unnamed

import kotlinx.coroutines.android.AndroidDispatcherFactory
import kotlinx.coroutines.internal.MainDispatcherFactory

@Suppress("UNCHECKED_CAST", "VARIABLE_IN_SINGLETON_WITHOUT_THREAD_LOCAL")
internal object MainDispatcherLoader {
    /**
     * Defaults to true when the system property is absent.
     */
    private val FAST_SERVICE_LOADER_ENABLED = systemProp("kotlinx.coroutines.fast.service.loader", true)

    @JvmField
    val dispatcher: MainCoroutineDispatcher = loadMainDispatcher()

    private fun loadMainDispatcher(): MainCoroutineDispatcher {
        return try {
            val factories = if (FAST_SERVICE_LOADER_ENABLED) {
                FastServiceLoader.load(MainDispatcherFactory::class.java, MainDispatcherFactory::class.java.classLoader)
            } else {
                AndroidDispatcherFactory().run { listOf(this) }
            }
            // An empty factory list makes maxBy return null, which yields MissingMainDispatcher
            // with no cause; the chosen factory also receives the full list.
            factories.maxBy { it.loadPriority }?.tryCreateDispatcher(factories)
                ?: MissingMainDispatcher(null)
        } catch (e: Throwable) {
            // Any failure during loading is stored as the cause inside MissingMainDispatcher
            // instead of escaping from object initialisation.
            MissingMainDispatcher(e)
        }
    }
}
