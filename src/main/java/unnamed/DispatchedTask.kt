/*
 * Runs a dispatched continuation as a task. run takes the pending state, installs the
 * continuation's thread context, and resumes the inner continuation with a value, a failure or, in
 * cancellable modes, the job's cancellation. Subclasses supply the continuation (cast to
 * DispatchedContinuation), the state, unboxing and a cancellation hook. Anything thrown on this
 * path, or by afterTask, becomes an InternalCoroutineError sent to the exception handler of the
 * continuation's context.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.JvmField

abstract class DispatchedTask<in T>(
    @JvmField public var mode: Int
) : Task2() {
    abstract val continuation: Continuation<T>

    abstract fun takeState(): Any?

    fun exceptionOf(state: Any?): Throwable? = (state as? CompletedExceptionally)?.cause

    open fun <T> unboxState(state: Any?): T = state as T

    open fun onCancellation(state: Any?, cause: Throwable) {}

    public override fun run() {
        val taskContext = taskContext
        var fatalException: Throwable? = null
        try {
            val delegate = continuation as DispatchedContinuation<T>
            val continuation = delegate.continuation
            val context = continuation.context
            val state = takeState() // NOTE: Must take state in any case, even if cancelled
            val oldValue = ThreadContext.updateThreadContext(context, delegate.countOrElement)
            try {
                val exception = exceptionOf(state)
                // Only cancellable modes look up the Job, so in other modes an inactive job does
                // not stop a normal resume.
                val job = if (DispatchModes.isCancellableMode(mode)) context[Job.Key] else null
                // A state that already carries an exception wins over cancellation: a failed state
                // with a cancelled job takes the second branch and keeps the original exception.
                if (exception == null && job != null && !job.isActive) {
                    val cause = job.cancellationException
                    onCancellation(state, cause)
                    continuation.resumeWith(Result.failure(StackTraceRecovery.recoverStackTrace(cause, continuation)))
                } else if (exception != null) {
                    continuation.resumeWith(Result.failure(StackTraceRecovery.recoverStackTrace(exception, continuation)))
                } else {
                    continuation.resume(unboxState(state))
                }
            } finally {
                ThreadContext.restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            fatalException = e
        } finally {
            // afterTask runs even when resuming threw, and its own failure is captured instead of
            // propagated.
            val result = runCatching { taskContext.afterTask() }
            handleFatalException(fatalException, result.exceptionOrNull())
        }
    }

    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        if (exception === null && finallyException === null) return
        // When both fail, the afterTask error is attached as suppressed to the resume error, which
        // then becomes the cause.
        if (exception !== null && finallyException !== null) exception.addSuppressed(finallyException)
        val cause = exception ?: finallyException!!
        val reason = InternalCoroutineError(
            "Fatal exception in coroutines machinery for $this. " +
                    "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause
        )
        CoroutineExceptionHandlerUtils.handleCoroutineException(continuation.context, reason)
    }
}
