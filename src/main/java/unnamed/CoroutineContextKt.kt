/*
 * Picks the default coroutine dispatcher from a system property and builds contexts for new
 * coroutines. When debugging is on it attaches a debug id, and when no interceptor is present it
 * falls back to Dispatchers.Default; coroutineName reads the id and name back to form a label.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Read once at initialisation. A missing, empty or "on" value selects DefaultScheduler, "off"
 * selects DefaultExecutor, and any other value throws IllegalStateException.
 */
internal val useCoroutinesScheduler = when(val mode = systemProp("kotlinx.coroutines.scheduler")) {
    null, "", "on" -> true
    "off" -> false
    else -> throw IllegalStateException("System property 'kotlinx.coroutines.scheduler' has unrecognized value '${mode}'")
}

public val DefaultDispatcher: CoroutineDispatcher get() = if (useCoroutinesScheduler)
    DefaultScheduler else DefaultExecutor

public fun ActorScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    val combined = coroutineContext + context
    // Each call with DEBUG on draws the next id from the shared COROUTINE_ID counter.
    val debug = if (DEBUG) combined + CoroutineId(COROUTINE_ID.incrementAndGet()) else combined
    // The check uses combined rather than debug because adding the id does not change the
    // interceptor; a context with no dispatcher gets Dispatchers.Default appended.
    return if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null)
        debug + Dispatchers.Default else debug
}

/**
 * Returns the debugging name for coroutine if debugging facilities are on and the corresponding element
 * is present in the specified [context].
 */
internal fun coroutineName(context: CoroutineContext): String? {
    if (!DEBUG) return null
    val id = context[CoroutineId] ?: return null
    val name = context[CoroutineName]?.name ?: "coroutine"
    // For example, a name of "loader" with id 7 gives "loader#7", and the same id without a
    // CoroutineName gives "coroutine#7".
    return "$name#${id.id}"
}
