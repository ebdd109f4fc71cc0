/*
 * Stand-in for Android's part in giving the app its device identity: a phone has Settings.Secure.ANDROID_ID (a random
 * 64-bit hex number per device and signing key) before any app starts; Robolectric has none. Each run's device gets a
 * random one before the Application is created (a Robolectric plugin, listed in
 * src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
package standin;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.security.SecureRandom;

public class DeviceIdentity implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, String.format("%016x", new SecureRandom().nextLong()));
    }
}
