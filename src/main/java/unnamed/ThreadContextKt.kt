/*
 * Saves and restores thread-local state for the ThreadContextElements of a coroutine context.
 * updateThreadContext returns a token, and that token must be passed to restoreThreadContext with
 * the same context. The token's form depends on the count: ZERO_MARKER when there are no elements,
 * the element's own old state when there is exactly one, and a ThreadState when there are more.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

private val ZERO_MARKER = Symbol("ZERO")
private val countAll: (Any?, CoroutineContext.Element) -> Any? = CountElements
private val findThreadElement: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? = FindThreadElement
private val updateState: (ThreadState, CoroutineContext.Element) -> ThreadState = UpdateState
private val restoreState: (ThreadState, CoroutineContext.Element) -> ThreadState = RestoreElement

/**
 * Gives 0, the single ThreadContextElement, or an Int count of two or more; the fold never yields
 * null.
 */
fun threadContextSize(context: CoroutineContext): Any {
    return context.fold(0, countAll)!!
}

fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
    @Suppress("NAME_SHADOWING")
    val countOrElement = countOrElement ?: threadContextSize(context)
    return when (countOrElement) {
        // The marker tells restoreThreadContext that nothing was changed.
        0 -> ZERO_MARKER
        is Int ->  context.fold(ThreadState(context, countOrElement), updateState)
        else -> (countOrElement as ThreadContextElement<*>).updateThreadContext(context)
    }
}

fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === ZERO_MARKER) return
    if (oldState is ThreadState) {
        // The state is reset before the restore fold walks the elements again.
        oldState.reset()
        context.fold(oldState, restoreState)
    } else {
        // This branch is reached only when exactly one element was updated, so the first element
        // found is that one.
        @Suppress("UNCHECKED_CAST")
        (context.fold(null, findThreadElement) as ThreadContextElement<Any?>)
            .restoreThreadContext(context, oldState)
    }
}
