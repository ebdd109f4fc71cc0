/*
 * A singleton whose dispose does nothing and whose a returns false.
 */
package unnamed

object NonDisposableHandle : cl, vj {
    override fun dispose() {}
    override fun a(cause: Throwable) = false
    override fun toString(): String = "NonDisposableHandle"
}
