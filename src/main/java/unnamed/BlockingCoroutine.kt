/*
 * Runs a coroutine to completion on the calling thread. joinBlocking parks that thread and drains
 * an optional event loop between parks, while afterCompletionInternal unparks it once the
 * coroutine finishes on another thread. The final state is then returned, or its exception cause
 * is thrown.
 */
package unnamed

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

internal class BlockingCoroutine<T>(
    parentContext: CoroutineContext,
    private val blockedThread: Thread,
    private val eventLoop: EventLoop?
) : AbstractCoroutine<T>(parentContext, true) {
    override val isBlockingCoroutine: Boolean get() = true

    override fun afterCompletionInternal(state: Any?, mode: Int) {
        // Completion on the blocked thread itself needs no wake-up, since the loop rechecks
        // isCompleted before parking.
        if (Thread.currentThread() != blockedThread)
            LockSupport.unpark(blockedThread)
    }

    // Blocks the calling thread, running queued events, until the coroutine completes
    @Suppress("UNCHECKED_CAST")
    fun joinBlocking(): T {
        timeSource?.registerTimeLoopThread()
        try {
            eventLoop?.incrementUseCount()
            try {
                while (true) {
                    if (Thread.interrupted()) throw InterruptedException().also { cancelCoroutine(it) }
                    // Without an event loop the thread parks with no timeout until it is unparked
                    // or interrupted.
                    val parkNanos = eventLoop?.processNextEvent() ?: Long.MAX_VALUE
                    // Checked after processing so that an event which finished the coroutine is
                    // seen before the thread parks.
                    if (isCompleted) break
                    val source = timeSource
                    if (source != null) {
                        source.parkNanos(this, parkNanos)
                    } else {
                        LockSupport.parkNanos(this, parkNanos)
                    }
                }
            } finally {
                eventLoop?.decrementUseCount()
            }
        } finally {
            timeSource?.unregisterTimeLoopThread()
        }
        val state = state.unboxState()
        (state as? CompletedExceptionally)?.let { throw it.cause }
        return state as T
    }
}
