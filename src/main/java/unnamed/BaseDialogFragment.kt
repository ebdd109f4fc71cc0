package unnamed

import androidx.fragment.app.DialogFragment

/**
 * Base of the app's dialog fragments; each builds its own dialog and view.
 */
abstract class BaseDialogFragment : DialogFragment()
