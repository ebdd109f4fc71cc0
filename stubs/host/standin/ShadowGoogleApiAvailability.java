/*
 * Stand-in for the Google Play services app's answer to "is Play services available" (play-services-base): no Play
 * services app is installed here, so it answers SERVICE_MISSING, as a phone without it does; GoogleApiClient then
 * reports a failed connection to its listener instead of reading the app's manifest from a background thread.
 * Registered for every run in src/test/resources/robolectric.properties (shadows=).
 */
package standin;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
