/*
 * An abstract el subclass bound to the thread that o returns. Its a passes delayed tasks to uk.j,
 * and p, when called from another thread, wakes that thread through om.a() or LockSupport.unpark.
 */
package unnamed

import java.util.concurrent.locks.LockSupport

internal abstract class gl : el() {

    abstract fun o(): Thread

    fun a(delay: Long, delayedTask: fl.a) {
        if (sk.a() && this === uk.j) throw AssertionError()
        uk.j.b(delay, delayedTask)
    }

    fun p() {
        val thread = o()
        if (Thread.currentThread() !== thread) {

            val timeSource = om.a()
            if (timeSource != null) {
                timeSource.a(thread)
            } else {
                LockSupport.unpark(thread)
            }
        }
    }

}
