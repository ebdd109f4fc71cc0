/*
 * Fold step that calls updateThreadContext on each ThreadContextElement with state.context and
 * assigns the result to state.value. It returns the same state object.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

object UpdateState : Lambda<ThreadState>(2), (ThreadState, CoroutineContext.Element) -> ThreadState {
    override operator fun invoke(state: ThreadState, element: CoroutineContext.Element): ThreadState {
        if (element is ThreadContextElement<*>) {
            state.value = element.updateThreadContext(state.context)
        }
        return state
    }
}
