package unnamed;

import android.app.Application;

import androidx.lifecycle.ViewModel;

/**
 * Base of the app's view models and use cases: holds the application they were created with.
 */
public class BaseViewModel extends ViewModel {
    private final Application application;

    public BaseViewModel(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
