/*
 * Wraps a Kotlin function taking Any? as an RxJava Consumer and passes each accepted value
 * straight to it.
 */
package unnamed

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: (t: Any?) -> Unit) : Consumer<Any?> {

    override fun accept(t: Any?) {
        function.invoke(t)
    }
}
