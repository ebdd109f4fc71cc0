package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Launches a new coroutine without blocking the current thread.
 *
 * @param context context added to the scope's context for the coroutine.
 * @param start a coroutine start option. The default value is [CoroutineStart.DEFAULT].
 * @param block the coroutine code which will be invoked in the context of the provided scope.
 */
fun ActorScope.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend ActorScope.() -> Unit
): Job {
    val newContext = newCoroutineContext(context)
    val coroutine =
        if (start.isLazy)
            // A lazy start keeps the block in the coroutine so it can run later. Otherwise the
            // coroutine is active at once.
            ScopedBlockCoroutine(newContext, block)
        else
            UnitCoroutine(newContext, active = true)
    // The coroutine is both the receiver and the completion, so the block's end completes the
    // returned Job.
    coroutine.start(start, coroutine, block)
    return coroutine
}

/**
 * Calls the specified suspending [block] with a given [context], suspends
 * until it completes, and returns the result.
 *
 * The resulting context for the [block] is derived by merging the caller's context
 * with the [context] (see [CoroutineContext.plus]).
 */
public suspend fun <T> withContext(
    context: CoroutineContext,
    block: suspend ActorScope.() -> T
): T =
    suspendCoroutineUninterceptedOrReturn { continuation ->
        val oldContext = continuation.context
        // compute resulting context
        var newContext = oldContext + context

        // Check if we are already running in the correct context
        if (newContext === oldContext) {
            // run suspend block directly
            newContext.checkCompletion()
            // Nothing in the context changes, so the block runs directly in the caller's frame
            // without dispatching.
            val coroutine = ScopeCoroutine(newContext, continuation)
            return@suspendCoroutineUninterceptedOrReturn coroutine.startUndispatched(coroutine, block)
        }

        // Only the interceptor is compared. Other elements may differ and the block still stays on
        // the same dispatcher without a thread hop.
        val oldContinuation: Boolean = newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]
        if (oldContinuation) {
            // run block in the same dispatcher
            newContext.checkCompletion()
            val coroutine = DispatchedCoroutine(newContext, continuation)
            // Thread-context elements are installed for the block and restored in finally, even if
            // the block throws.
            var oldValue = updateThreadContext(newContext, null)
            try {
                return@suspendCoroutineUninterceptedOrReturn coroutine.startUndispatched(coroutine, block)
            } finally {
                restoreThreadContext(newContext, oldValue)
            }
        } else {
            // the dispatcher changes: start the block cancellably
            newContext.checkCompletion()
            // A different dispatcher may finish the block later. getResult returns the suspension
            // marker until a value is ready.
            val coroutine = SafeContinuation(newContext, continuation)
            coroutine.prepare()
            block.startCancellable(coroutine, coroutine)
            // if coroutine suspended, the suspension marker is returned
            coroutine.getResult()
        }
    }
