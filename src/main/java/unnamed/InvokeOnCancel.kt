/*
 * Adapts a plain lambda so that it receives the Throwable passed to a.
 */
package unnamed

internal class InvokeOnCancel(private val handler: (Throwable?) -> Unit) : pj() {
    override fun a(cause: Throwable?) {
        handler.invoke(cause)
    }

    override fun toString(): String = "InvokeOnCancel[${tk.a(handler)}@${tk.b(this)}]"
}
