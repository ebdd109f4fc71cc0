/*
 * A coroutine base that is its own job, continuation and scope. Resuming it hands the result to
 * makeCompletingOnce, and onCompletionInternal splits a final state into the onCancelled or
 * onCompleted hooks that subclasses override. start attaches the parent job before the block runs.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

abstract class AbstractCoroutine<T>(
        @JvmField public val parentContext: CoroutineContext,
        active: Boolean
) : JobSupport(active), Job, Continuation<T>, CoroutineScope {

    /**
     * Adding this to the parent context replaces any element with the same key, so a Job.Key
     * lookup here finds this coroutine rather than the parent.
     */
    public final override val context: CoroutineContext = parentContext + this

    override val scopeContext: CoroutineContext get() = context

    override val isActive: Boolean get() = super.isActive

    override fun nameString(): String {
        // With a coroutine name of load and a super name of X, the result is "load":X.
        val coroutineName = context.coroutineName ?: return super.nameString()
        return "\"$coroutineName\":${super.nameString()}"
    }

    final override fun onStartInternal() {
        onStart()
    }

    @Suppress("UNCHECKED_CAST")
    final override fun onCompletionInternal(state: Any?) {
        if (state is CompletedExceptionally)
            onCancelled(state.cause, state.handled)
        else
            onCompleted(state as T)
    }

    fun initParentJob() {
        attachParent(parentContext[Job.Key] as Job?)
    }

    public final override fun resumeWith(result: kotlin.Result<T>) {
        makeCompletingOnce(result.toState(), defaultResumeMode)
    }

    final override fun handleExceptionImpl(exception: Throwable) {
        handleCoroutineException(context,exception)
    }

    // Attaches to the parent job, then runs the block with the receiver in the given start mode.
    fun <R> start(start: CoroutineStart, receiver: R, block: suspend R.() -> T) {
        initParentJob()
        start.invoke(block, receiver, this)
    }

    open fun onCancelled(cause: Throwable, handled: Boolean) {}

    open fun onCompleted(value: T) {}

    open val defaultResumeMode: Int get() = 0

    open fun onStart() {}
}
