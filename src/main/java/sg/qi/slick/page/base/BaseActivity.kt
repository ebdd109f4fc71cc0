/*
 * Gives each subclass one shared place to register Rx subscriptions, all disposed together when
 * the activity is destroyed.
 */
package sg.qi.slick.page.base

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {
    private var disposables: CompositeDisposable? = null

    fun addDisposable(disposable: Disposable) {
        // A disposed CompositeDisposable disposes anything added to it, so a fresh one is created
        // lazily.
        if (disposables == null || disposables!!.isDisposed) {
            disposables = CompositeDisposable()
        }
        disposables!!.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.also {
            it.dispose()
            it.clear()
        }
        disposables = null
    }
}
