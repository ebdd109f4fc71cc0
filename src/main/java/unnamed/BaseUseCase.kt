package unnamed

import android.app.Application

/**
 * A single-action view model created by the app's factory.
 */
abstract class BaseUseCase(app: Application) : BaseViewModel(app)
