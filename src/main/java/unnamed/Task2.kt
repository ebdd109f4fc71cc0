/*
 * Base Runnable that carries a submission time and a task context; schedulerContext exposes the
 * context's dispatch mode.
 */
package unnamed

abstract class Task2(@JvmField var submissionTime: Long = 0, @JvmField var taskContext : TaskContext = NonBlockingContext) : Runnable {
    internal val schedulerContext get() = taskContext.dispatchMode
}
