/*
 * CoroutineImpl subclass that only fixes its arity at three and passes the context and
 * continuation through.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal class ThreeArgSuspendLambda<T> : CoroutineImpl<T>{
    constructor(context: CoroutineContext, uCont: Continuation<T>) : super(context, uCont) {}

    override val arity: Int
        get() = 3
}
