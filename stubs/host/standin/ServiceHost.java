/*
 * Stand-in for Android's part in binding an app to its own service: Robolectric does not start a
 * bound service by itself, so the host creates the service (onCreate) and answers bindService for
 * its component with the binder the service returns from onBind.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

public final class ServiceHost {
    private ServiceHost() {
    }

    /** Creates the service and makes bindService on the application reach it; returns the service. */
    public static <T extends Service> T register(Application app, Class<T> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }
}
