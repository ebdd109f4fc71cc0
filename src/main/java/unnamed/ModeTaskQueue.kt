/*
 * Extends the lock-free queue with a conditional take that removes the head task only when its
 * dispatch mode matches, leaving the queue unchanged otherwise.
 */
package unnamed

internal open class ModeTaskQueue : LockFreeQueue<Task>(false) {
    /**
     * Takes the first element only if it is for the given [mode] atomically
     */
    fun takeTaskForMode(mode: DispatchMode): Task? {
        while (true) { // lock-free loop on cur
            val cur = cur
            var result: Any?
            while (true) {
                // The packed state holds head in the low 30 bits, tail in the next 30 bits, and a
                // frozen flag above them.
                val state = cur._state.value
                result = null
                // closed segment: the caller moves on to the next one
                if (state and 0x1000000000000000L != 0L) {
                    result = Segment.REMOVE_FROZEN
                    break
                }
                val head = (state and 0x3fffffffL).toInt()
                val tail = ((state and 0xfffffffc0000000L) shr 30).toInt()
                // nothing queued
                if (cur.mask and tail == cur.mask and head) {
                    break
                }
                val element = cur.array[cur.mask and head]
                if (element == null) {
                    // slot not yet filled by a concurrent producer
                    if (!cur.singleConsumer) {
                        // With several consumers this spins on fresh state until the producer
                        // fills the slot, while a single consumer gives up and returns null.
                        continue
                    }
                } else if (element !is Segment.Placeholder) {
                    if ((element as Task).mode == mode) {
                        // The index wraps within 30 bits, so head 0x3fffffff advances to 0.
                        val newHead = (head + 1) and 0x3fffffff
                        // A failed compare-and-set means the state changed concurrently, and with
                        // several consumers the loop rereads it and retries.
                        if (!cur._state.compareAndSet(state, Segment.updateHead(state, newHead))) {
                            if (!cur.singleConsumer) {
                                continue
                            }
                            // A single consumer still owns the head, so it completes the removal
                            // through the slow path on this segment and on each following one.
                            var next = cur.removeSlowPath(head, newHead)
                            while (next != null) {
                                next = next.removeSlowPath(head, newHead)
                            }
                        } else {
                            // Clearing the slot keeps the queue from holding a reference to the
                            // removed task.
                            cur.array[cur.mask and head] = null
                        }
                        result = element
                    }
                }
                break
            }
            // Any result except the frozen marker is returned, including null for an empty queue
            // or a non-matching head.
            if (result !== Segment.REMOVE_FROZEN) return result as Task?
            _cur.compareAndSet(cur, cur.next()) // help freeze
        }
    }
}
