package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class SafeContinuation<T>(context: CoroutineContext, uCont: Continuation<T>) : mn<T>(context, uCont) {

    // 0: undecided, 1: suspended, 2: resumed
    @JvmField
    @Volatile
    var _decision: Int = 0

    /**
     * The updater targets the field by its name, so _decision must stay a volatile Int named
     * exactly that.
     */
    companion object {
        @JvmField
        val decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(SafeContinuation::class.java, "_decision")
    }

    override fun m(): Int = 1

    /**
     * A resume that arrives before getResult has suspended only marks the state as resumed, so
     * getResult returns the value directly; once getResult has suspended, super handles the
     * resume.
     */
    override fun a(state: Any?, mode: Int) {
        if (tryResume()) {
            return
        }
        super.a(state, mode)
    }

    fun getResult(): Any? {
        if (trySuspend()) {
            return COROUTINE_SUSPENDED
        }

        // unwrap the completed state and rethrow a failure
        return when (val result = cm.b(g())) {
            is ak -> throw result.a
            else -> result
        }
    }

    // returns true if resumed before getResult, false if getResult has already suspended
    fun tryResume(): Boolean {
        while (true) { // lock-free loop on state
            val decision = _decision // atomic read
            when (decision) {
                // The compare-and-set fails if trySuspend changes the state first, so the loop
                // reads it again.
                0 -> if (decisionUpdater.compareAndSet(this, 0, 2)) return true
                1 -> return false
                else -> throw IllegalStateException("Already resumed")
            }
        }
    }

    // returns true if getResult suspends before a resume, false if already resumed
    fun trySuspend(): Boolean {
        while (true) { // lock-free loop on state
            val decision = _decision // atomic read
            when (decision) {
                0 -> if (decisionUpdater.compareAndSet(this, 0, 1)) return true
                2 -> return false
                else -> throw IllegalStateException("Already suspended")
            }
        }
    }
}
