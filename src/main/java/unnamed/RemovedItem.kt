/*
 * Marks an ItemRef as removed and prints it as Removed[ref].
 */
package unnamed

import kotlin.jvm.JvmField

class RemovedItem(@JvmField val ref: ItemRef) {
    override fun toString(): String = "Removed[$ref]"
}
