/*
 * Runs the SDK's service under Robolectric the way an app receives it. A test application
 * registers the service before it binds, and each test starts from the instance handed to the bind
 * listener. The tests cover the device credentials on a fresh install and their renewal. They also
 * check that the service's setters land in the PrefStore fields read back. Finally, local keys are
 * read from the database once a session has opened against a KeyServer reached through the
 * callebex.api.url system property.
 */
package com.callebex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.callebex.sdk.CalleBexApplication;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.prefs.PrefStore;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.KeyServer;
import standin.ServiceHost;

/** The SDK service as an app binds it: its start, the device credentials and the local settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalleBexServiceTest.App.class)
public class CalleBexServiceTest {
    /** The app binds the service from onCreate, so the host registers it first. */
    public static class App extends CalleBexApplication {
        /**
         * The instance the host registered; bind() checks that the listener hands over this same
         * object.
         */
        CalleBexService created;

        @Override
        public void onCreate() {
            // Registration comes before super.onCreate(), which starts the bind, so the service is
            // known to the host when the bind begins.
            created = ServiceHost.register(this, CalleBexService.class);
            super.onCreate();
        }
    }

    private CalleBexService service;

    @Before
    public void bind() {
        // The @Config on the class makes Robolectric create App, so this cast holds.
        App app = (App) RuntimeEnvironment.getApplication();
        final List<CalleBexService> ready = new ArrayList<>();
        // The connection is expected to arrive through the main looper, so the listener only fires
        // once the next line drains it.
        app.setOnListenService(ready::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one delivery, and of the very instance registered in onCreate.
        assertEquals(1, ready.size());
        assertSame(app.created, ready.get(0));
        service = ready.get(0);
    }

    @Test
    public void freshInstallHasCredentialsAndNoSession() {
        // A fresh install has credentials at once but no session.
        assertFalse(service.isAuthenticated());
        String appId = service.getAppId();
        String credentials = service.getAccessDeviceToken();
        // The credentials are Base64 without line wraps, and their decoded text begins with the
        // app id.
        assertTrue(new String(Base64.decode(credentials, Base64.NO_WRAP)).startsWith(appId));
        // Passing false asks for no renewal, so the stored credentials come back unchanged.
        assertEquals(credentials, service.getAccessDeviceToken(false));
        assertNull(service.getUsedKey());
        try {
            // Without an open session, reading local keys throws CoreException rather than
            // returning an empty list.
            service.getLocalKeys();
            fail("local keys need a session");
        } catch (CoreException expected) {
        }

        // Renewal replaces both the credentials and the app id, and the plain getter returns the
        // renewed value from then on.
        String renewed = service.getAccessDeviceToken(true);
        assertNotEquals(credentials, renewed);
        assertNotEquals(appId, service.getAppId());
        assertEquals(renewed, service.getAccessDeviceToken());
    }

    @Test
    public void settingsAreStoredWhereTheyAreRead() {
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
        // The PrefStore is built on the same application context, so it reads what the service
        // wrote: NFC maps to isEnabled and GPS position to isAutoRenew.
        service.setNfcEnabled(true);
        service.enablePhoneGpsPosition(true);
        assertTrue(prefs.isEnabled());
        assertTrue(prefs.isAutoRenew());

        // An accepted pair is stored in slot 0, with the first value as the counter and the second
        // as the expiry.
        assertTrue(service.configureNetworkTimeouts(8, 60));
        assertEquals(8, prefs.getCounter(0));
        assertEquals(60, prefs.getExpiresAt(0));
        assertTrue(service.configureNetworkTimeouts(8, 60));
        // Both of these pairs are refused and change nothing, so slot 0 still holds 8 and 60
        // below.
        assertFalse(service.configureNetworkTimeouts(7, 30));
        assertFalse(service.configureNetworkTimeouts(30, 61));
        assertEquals(8, prefs.getCounter(0));
        assertEquals(60, prefs.getExpiresAt(0));
    }

    @Test
    public void localKeysAreReadOnceASessionIsOpen() throws Exception {
        // Port 0 lets the server take a free port; baseUrl() then tells the SDK where it is.
        KeyServer server = KeyServer.start(0);
        System.setProperty("callebex.api.url", server.baseUrl());
        try {
            // The SDK's credentials are registered as the app's back end would register them,
            // which yields the device token openSession needs.
            String deviceToken = server.registerDevice(service.getAccessDeviceToken()).deviceToken;
            final List<Object> result = new ArrayList<>();
            service.openSession(new OtaSessionRequest.AccessDeviceBuilder(deviceToken).create(), new AuthenticateCallback() {
                @Override
                public void onAuthenticated() {
                    result.add("ok");
                }

                @Override
                public void onApiError(HttpStatus status, ApiCode apiCode) {
                    result.add(apiCode);
                }
            });
            // Polls at most 500 times, idling the main looper and sleeping 10 ms each time (about
            // 5 s), until either callback has answered.
            for (int i = 0; i < 500 && result.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // An ApiCode at index 0 would mean the server refused the session.
            assertEquals("ok", result.get(0));
        } finally {
            // The server is stopped before the local reads below, so those reads are served from
            // the database alone.
            server.stop();
            System.clearProperty("callebex.api.url");
        }
        // With a session open but no rows stored, the result is an empty list rather than an
        // exception.
        assertTrue(service.getLocalKeys().isEmpty());

        // a key the SDK stored earlier for vehicle 77, in use
        Vehicle vehicle = new Vehicle();
        vehicle.setOtaId(77L);
        // The vehicle row is saved first so the key row can refer to it.
        vehicle.save();
        Key key = new Key();
        key.setOtaId(5L);
        key.setVehicle(vehicle);
        key.enable();
        key.setUsed(true);
        key.save();

        // Each stored key row comes back as an OtaKey carrying its vehicle, and the used flag
        // makes it getUsedKey's result.
        List<OtaKey> keys = service.getLocalKeys();
        assertEquals(1, keys.size());
        assertEquals(Long.valueOf(5), keys.get(0).getOtaId());
        assertEquals(Long.valueOf(77), keys.get(0).getVehicle().getOtaId());
        assertEquals(Long.valueOf(5), service.getUsedKey().getOtaId());
    }
}
