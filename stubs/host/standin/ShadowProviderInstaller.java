/*
 * Stand-in for the Google Play services app behind ProviderInstaller.installIfNeeded, which these
 * machines lack: the app would patch the security provider; the JVM's own provider is already the
 * current one, so there is nothing to install. Registered in src/test/resources/robolectric.properties.
 */
package standin;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {
    @Implementation
    protected static void installIfNeeded(Context context) {
    }
}
