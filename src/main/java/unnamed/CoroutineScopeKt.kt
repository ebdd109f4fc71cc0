/*
 * Wraps the context in a ContextHolder scope, adding a createJob() job when the context has none.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal fun createScope(context: CoroutineContext): ActorScope  {
    return ContextHolder( if (context[Job] == null) context + createJob() else context )
}
