/*
 * Fold step that, for each ThreadContextElement, calls restoreThreadContext with state.context and
 * state.value. Other elements are skipped. The same state object is returned.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

object RestoreElement : Lambda<ThreadState>(2), (ThreadState, CoroutineContext.Element) -> ThreadState {
    override operator fun invoke(state: ThreadState, element: CoroutineContext.Element): ThreadState {
        if (element is ThreadContextElement<*>) {
            @Suppress("UNCHECKED_CAST")
            (element as ThreadContextElement<Any?>).restoreThreadContext(state.context, state.value)
        }
        return state
    }
}
