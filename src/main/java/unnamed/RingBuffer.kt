/*
 * A growable FIFO queue over a circular array. addLast writes at tail, removeFirst reads at head,
 * and grow doubles the array when the two indices meet.
 */
package unnamed

internal open class RingBuffer<T : Any> {
    private var elements = arrayOfNulls<Any>(16)
    private var head = 0
    private var tail = 0

    // The capacity is always a power of two, so masking wraps the index around.
    fun addLast(element: T) {
        elements.let { a ->
            a[tail] = element
            tail = tail + 1 and a.size - 1
            // After an add, equal indices mean the buffer is full; at any other time they mean it
            // is empty.
            if (tail == head) grow()
        }
    }

    fun isEmpty() = head == tail

    @Suppress("UNCHECKED_CAST")
    fun removeFirst(): T? {
        if (isEmpty()) return null
        elements.let { a ->
            val element = a[head] as T
            a[head] = null
            head = head + 1 and a.size - 1
            return element
        }
    }

    private fun grow() {
        elements.let { a ->
            val n = a.size
            val na = arrayOfNulls<Any>(n shl 1)
            // With size 16 and head 5, slots 5..15 go to 0..10 and slots 0..4 to 11..15, and tail
            // becomes 16.
            a.copyInto(na, 0, head, n)
            a.copyInto(na, n - head, 0, head)
            elements = na
            head = 0
            tail = n
        }
    }
}
