/*
 * Wraps a string so that toString returns it unchanged.
 */
package unnamed

class Symbol(private val symbol: String) {

    override fun toString(): String {
        return symbol
    }
}
