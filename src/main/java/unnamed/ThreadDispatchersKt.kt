/*
 * Builds an EventLoop tied to the thread that calls createThreadDispatcher.
 */
package unnamed

public fun createThreadDispatcher(): EventLoop = ThreadHolder(Thread.currentThread())
