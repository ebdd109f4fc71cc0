/*
 * Forwards to ViewModelProviders.of; the factory builds a view model only when the fragment's
 * store lacks one.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

/** The callers' name for ViewModelProviders. */
object ViewModelHelper {
    fun of(fragment: Fragment, factory: ViewModelProvider.Factory) = ViewModelProviders.of(fragment, factory)
}
