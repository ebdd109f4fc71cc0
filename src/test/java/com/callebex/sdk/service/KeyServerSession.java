package com.callebex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.joda.time.DateTime;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;

import standin.KeyServer;

/** The key-server stand-in with one vehicle, the SDK's service pointed at it, and the steps the jobs start from. */
public class KeyServerSession extends ExternalResource {
    public KeyServer server;
    public KeyServer.Vehicle vehicle;
    public CalleBexService service;
    private ServiceController<CalleBexService> controller;

    @Override
    protected void before() throws Exception {
        // A test is a fresh process on Android: no receiver of an earlier test's service may hear
        // this one's local broadcasts (LocalBroadcastManager is a process-wide singleton).
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = KeyServer.start(0);
        System.setProperty("callebex.api.url", server.baseUrl());
        vehicle = server.addVehicle("VF1KEYSERVER00001", "BOX-0001", "00:11:22:33:44:55");
        controller = Robolectric.buildService(CalleBexService.class).create();
        service = controller.get();
    }

    /** Destroyed as Android would: its receivers leave the process-wide LocalBroadcastManager. */
    @Override
    protected void after() {
        controller.destroy();
        server.stop();
        System.clearProperty("callebex.api.url");
    }

    public Object openSession(String deviceToken) {
        final AtomicReference<Object> result = new AtomicReference<>();
        service.openSession(new OtaSessionRequest.AccessDeviceBuilder(deviceToken).create(), new AuthenticateCallback() {
            @Override public void onAuthenticated() { result.set("ok"); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { result.set(apiCode); }
        });
        return await(result);
    }

    /** The app's back end registers the SDK's credentials and hands the device token to openSession. */
    public KeyServer.Device session() {
        KeyServer.Device device = server.registerDevice(service.getAccessDeviceToken());
        assertEquals("ok", openSession(device.deviceToken));
        return device;
    }

    /** A key the integrator gives the device on the server, for a day. */
    public KeyServer.Key issue(KeyServer.Device device) {
        Instant now = Instant.ofEpochSecond(System.currentTimeMillis() / 1000);
        return server.issueKey(device.id, vehicle.id, now, now.plusSeconds(86400), true);
    }

    /** createKey for the vehicle, enabled at once with single-shot tokens. */
    public OtaKey createKey(int tokens) {
        final AtomicReference<Object> created = new AtomicReference<>();
        service.createKey(new OtaKeyRequest.CreateKeyBuilder(DateTime.now().plusDays(2)).setVehicleId(vehicle.id)
                .setEnableNow(true).setTokenNumber(tokens).setExtId("booking-1").create(), new CreateKeyCallback() {
            @Override public void onCreateKey(OtaKey otaKey) { created.set(otaKey); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { created.set(apiCode); }
        });
        return (OtaKey) await(created);
    }

    public OtaKey switchToKey(OtaKey key) {
        final AtomicReference<OtaKey> switched = new AtomicReference<>();
        service.switchToKey(key, new SwitchToKeyCallback() {
            @Override public void onKeySwitched(OtaKey otaKey) { switched.set(otaKey); }
        });
        return await(switched);
    }

    /** Runs the main looper until a callback has set the reference (up to 10 s). */
    public static <T> T await(AtomicReference<T> ref) {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return ref.get();
    }
}
