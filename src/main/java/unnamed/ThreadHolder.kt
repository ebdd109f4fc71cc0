/*
 * Supplies a fixed Thread to DelayedTaskQueue through the getThread override.
 */
package unnamed

class ThreadHolder(private val thread: Thread) : DelayedTaskQueue() {
    override fun getThread(): Thread {
        return thread
    }
}
