/*
 * Adapts a Kotlin function into an RxJava Consumer that forwards each value.
 */
package unnamed

import io.reactivex.functions.Consumer

class Function1Consumer(private val function: (Any) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        this.function.invoke(t)
    }
}
