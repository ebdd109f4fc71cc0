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
import android.content.ServiceConnection;
import android.os.IBinder;

import org.robolectric.Robolectric;

public final class ServiceHost {
    private ServiceHost() {
    }

    /**
     * Creates the service and makes bindService on the application reach it; connections the app
     * bound before (from its onCreate) get the binder now, as Android hands it over once the service
     * runs. Returns the service.
     */
    public static <T extends Service> T register(Application app, Class<T> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        ComponentName component = new ComponentName(app, serviceClass);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(component, binder);
        }
        return service;
    }
}
