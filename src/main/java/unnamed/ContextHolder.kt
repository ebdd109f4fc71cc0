/*
 * Wraps a given coroutine context so it can serve as a coroutine scope.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class ContextHolder(override val coroutineContext: CoroutineContext) : CoroutineScope
