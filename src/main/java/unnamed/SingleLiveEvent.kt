/*
 * A LiveData that passes each setValue to observers at most once: the first wrapped observer to
 * fire clears a shared pending flag, and later observers and redeliveries skip the value.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val TAG = "SingleLiveEvent"
    private val pending = AtomicBoolean(false)

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        hasActiveObservers()

        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    /**
     * setPending(false) also pushes null through super.setValue, which leaves pending false, so
     * observers skip that null.
     */
    fun setPending(v:Boolean){
        pending.set(v)
        if (!v) super.setValue(null)
    }
}
