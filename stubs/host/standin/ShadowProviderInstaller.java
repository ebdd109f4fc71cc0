/*
 * Stand-in for the Google Play services app's part of ProviderInstaller (play-services-basement): on a phone it
 * installs Play services' up-to-date security provider; here no Play services app is installed, so the call leaves
 * the JVM's own providers in place and returns, as it does when the provider is already current. Registered for
 * every run in src/test/resources/robolectric.properties (shadows=).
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
