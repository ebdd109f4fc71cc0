/*
 * A lazily started coroutine that runs its block once when started; the block reference is
 * cleared, so a second start fails.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal class ScopedBlockCoroutine(
    parentContext: CoroutineContext,
    block: suspend ActorScope.() -> Unit
) : UnitCoroutine(parentContext, active = false) {

    private var block: (suspend ActorScope.() -> Unit)? = block

    override fun onStart() {
        val block = this.block ?: error("Already started")
        this.block = null
        block.startCoroutineCancellable(this, this)
    }
}
