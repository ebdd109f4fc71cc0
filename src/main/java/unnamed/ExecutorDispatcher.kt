/*
 * Dispatches coroutine blocks onto a wrapped executor and falls back to DefaultExecutor when that
 * executor rejects the work. Equality and hashing follow the executor's identity.
 */
package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.CoroutineContext

internal abstract class ExecutorDispatcher : CoroutineDispatcher(), Delay {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        try {
            executor.execute(timeSource?.wrapTask(block) ?: block)
        } catch (e: RejectedExecutionException) {
            // The wrapped task never ran, so its tracking is undone before the original block is
            // queued elsewhere.
            timeSource?.unTrackTask()
            DefaultExecutor.enqueue(block)
        }
    }

    override fun close() {
        (executor as? ExecutorService)?.shutdown()
    }

    override fun equals(other: Any?): Boolean = other is ExecutorDispatcher && other.executor === executor
    override fun hashCode(): Int = System.identityHashCode(executor)
    override fun toString(): String = executor.toString()
    internal fun shutdownExecutor(): Unit { DispatcherUtils.shutdown(executor) }
}
