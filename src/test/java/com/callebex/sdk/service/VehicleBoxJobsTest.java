/*
 * Runs the service's Bluetooth vehicle jobs end to end under Robolectric. For each test, setUp
 * enables Bluetooth, starts a local key server and points the SDK at it through a system property.
 * It then opens a session and enables a key with ten tokens, and creates a vehicle box with the
 * same name and address as the server's vehicle. Tests make the box advertise, connect through the
 * private connect helper, and issue actions whose callbacks append strings to the shared seen
 * list. The await helpers pump the main looper and poll that list until the expected string
 * appears or 15 seconds pass.
 */
package com.callebex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.callebex.sdk.ble.gatt.operation.CharacteristicWriteOperation;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleReadRssiCallback;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.KeyServer;
import standin.VehicleBox;

/** The SDK's vehicle jobs through the service, against the vehicle box and key server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VehicleBoxJobsTest {
    /**
     * The same name and address are given to the server's vehicle in setUp and to the box, so the
     * key issued on the server and the box the phone finds describe one vehicle.
     */
    private static final String BOX_NAME = "CSM-0042", BOX_ADDRESS = "C0:FF:EE:00:00:42";

    private KeyServer server;
    /**
     * Kept so the lock test can check the token the box received against the tokens the server
     * issued for this key.
     */
    private KeyServer.Key serverKey;
    private VehicleBox box;
    private CalleBexService service;
    /**
     * Callback log written from callback threads and polled by await on the test thread; the
     * copy-on-write list allows both without locking, and each test instance starts with an empty
     * one.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, the LE feature and an enabled adapter are set before the service is
        // created, so the later scan and connect calls meet a phone where Bluetooth is on and
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        server = KeyServer.start(0);
        // Set before the service is created and cleared in tearDown, so the next test does not
        // inherit this server's URL.
        System.setProperty("callebex.api.url", server.baseUrl());
        service = Robolectric.setupService(CalleBexService.class);
        // The server registers the service's access device token and hands back the device whose
        // deviceToken opens the session.
        KeyServer.Device device = server.registerDevice(service.getAccessDeviceToken());
        service.openSession(new OtaSessionRequest.AccessDeviceBuilder(device.deviceToken).create(), new AuthenticateCallback() {
            @Override public void onAuthenticated() { seen.add("authenticated"); }
            @Override public void onApiError(HttpStatus status, ApiCode code) { seen.add("api " + code); }
        });
        // openSession answers through its callback; an "api <code>" entry instead of
        // "authenticated" makes this wait run to its limit and fail with the log in the message.
        await("authenticated");
        KeyServer.Vehicle vehicle = server.addVehicle("VF1CSM000000042", BOX_NAME, BOX_ADDRESS);
        // Validity runs from an hour ago to a day ahead, so the key is in force while the test
        // runs.
        serverKey = server.issueKey(device.id, vehicle.id, Instant.now().minusSeconds(3600), Instant.now().plusSeconds(86400), true);
        // The key must be enabled before any action; the lock test later reads its remaining token
        // count through getUsedKey.
        service.enableKey(new OtaKeyRequest.EnableKeyBuilder(serverKey.id).setTokenNumber(10).create(), new EnableKeyCallback() {
            @Override public void onEnableKey(OtaKey key) { seen.add("enabled"); }
            @Override public void onApiError(HttpStatus status, ApiCode code) { seen.add("api " + code); }
        });
        await("enabled");
        // The box is created last and stays silent until a test calls advertise.
        box = new VehicleBox(BOX_NAME, BOX_ADDRESS);
    }

    @After
    public void tearDown() {
        box.shutdown();
        server.stop();
        System.clearProperty("callebex.api.url");
    }

    @Test
    public void scanConnectLockUnlockDisconnect() {
        // The box has not advertised yet, so after a pause the service is expected still to be
        // SCANNING, and stopScanning returns it to DISCONNECTED.
        service.scan(new BleScanCallback() {
            @Override public void onDeviceFound() { seen.add("found too early"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        idle();
        assertEquals(BluetoothState.SCANNING, service.getBluetoothState());
        service.stopScanning();
        idle();
        assertEquals(BluetoothState.DISCONNECTED, service.getBluetoothState());

        box.advertise();
        connect();
        assertTrue(service.isConnectedToVehicle());
        assertEquals(BluetoothState.CONNECTED, service.getBluetoothState());
        // Versions learned on connection are read from the service's fields, compared as floats
        // within 0.01.
        assertEquals(12.1f, service.csmVersion, 0.01f);
        assertEquals(3.4f, service.bleVersion, 0.01f);

        // The box starts unlocked so that the lock's effect is visible on it.
        box.doorsLocked = false;
        // Count taken before the lock; one lock spends one token, e.g. 10 before gives 9 after.
        int tokens = service.getRemainingTokenAmount(service.getUsedKey());
        service.lockDoors(false, new BleLockDoorsCallback() {
            // Reading isOperationInProgress inside onLockingDoors records that the flag is set
            // while the action runs; the check after "locked true" shows it is cleared once the
            // result arrives.
            @Override public void onLockingDoors() { seen.add("locking " + service.isOperationInProgress()); }
            @Override public void onLockPerformed(boolean locked) { seen.add("locked " + locked); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("locked true");
        assertTrue(seen.contains("locking true"));
        assertFalse(service.isOperationInProgress());
        assertTrue(box.doorsLocked);
        assertEquals(tokens - 1, service.getRemainingTokenAmount(service.getUsedKey()));
        // The box got one of the tokens the key server issued for the key
        String written = String.format("%032x", new java.math.BigInteger(1, box.tokensReceived.get(0)));
        assertTrue(serverKey.tokens.stream().anyMatch(t -> t.tokenPart1.equals(written)));

        service.unlockDoors(false, new BleUnlockDoorsCallback() {
            @Override public void onUnlockPerformed(boolean unlocked) { seen.add("unlocked " + unlocked); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("unlocked true");
        assertFalse(box.doorsLocked);
        // The box records the code of the last command it ran; this unlock records 2, while the
        // unlock below with the extra false argument records 6.
        assertEquals(2, box.lastAction);

        // A box of version 12 or later unlocks without authorising the engine start
        box.doorsLocked = true;
        service.unlockDoors(false, false, new BleUnlockDoorsCallback() {
            @Override public void onUnlockPerformed(boolean unlocked) { seen.add("unlocked again " + unlocked); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("unlocked again true");
        assertEquals(6, box.lastAction);
        assertFalse(box.doorsLocked);

        service.disconnect(new BleDisconnectionCallback() {
            @Override public void onDisconnected() { seen.add("disconnected"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("disconnected");
        assertFalse(service.isConnectedToVehicle());
        assertFalse(box.isConnected());

        // A second disconnect finds no box and says so.
        service.disconnect(new BleDisconnectionCallback() {
            @Override public void onDisconnected() { seen.add("disconnected again"); }
            @Override public void onBleError(BleError error) { seen.add("disconnect error " + error); }
        });
        // The second disconnect reports through onBleError, so the wait is on NOT_CONNECTED and
        // not on "disconnected again".
        await("disconnect error " + BleError.NOT_CONNECTED);
    }

    @Test
    public void engineAndUnnamedActions() {
        box.advertise();
        connect();
        // Engine disable and enable each wait for their callback before the box's flag is checked,
        // so the flag reflects a finished command.
        service.disableEngine(false, new BleDisableEngineCallback() {
            @Override public void onDisableEngine() { seen.add("disabled"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("disabled");
        assertFalse(box.engineEnabled);
        service.enableEngine(false, new BleEnableEngineCallback() {
            @Override public void onEnableEngine() { seen.add("enabled engine"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("enabled engine");
        assertTrue(box.engineEnabled);

        // Each unnamed action is awaited before the next is sent, so the box handles them one at a
        // time; only the code of the last one is checked at the end.
        service.unnamedActionOne(false, new BleUnnamedActionOneCallback() {
            @Override public void onUnnamedActionOne() { seen.add("one"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("one");
        service.unnamedActionTwo(false, new BleUnnamedActionTwoCallback() {
            @Override public void onUnnamedActionTwo() { seen.add("two"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("two");
        service.unnamedActionThree(false, new BleUnnamedActionThreeCallback() {
            @Override public void onUnnamedActionThree() { seen.add("three"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("three");
        service.unnamedActionFour(false, new BleUnnamedActionFourCallback() {
            @Override public void onUnnamedActionFour() { seen.add("four"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("four");
        service.unnamedActionFive(false, new BleUnnamedActionFiveCallback() {
            @Override public void onUnnamedActionFive() { seen.add("five"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("five");
        service.unnamedActionSix(false, new BleUnnamedActionSixCallback() {
            @Override public void onUnnamedActionSix() { seen.add("six"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("six");
        assertEquals(14, box.lastAction);
    }

    @Test
    public void vehicleDataRssiAndEvents() {
        box.advertise();
        connect();
        // Box values are changed after connecting and before the request, so the data read must
        // come from this request.
        box.mileage = 23456;
        box.energy = 55;
        box.doorsLocked = true;
        // A one-element array holds the result because the anonymous callback cannot assign a
        // local variable.
        final OtaVehicleData[] data = new OtaVehicleData[1];
        service.getVehicleData(new BleVehicleDataCallback() {
            @Override public void onVehicleDataUpdated(OtaVehicleData vehicleData) { data[0] = vehicleData; seen.add("data"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("data");
        assertEquals(23456f, data[0].getMileageCurrent(), 0.01f);
        assertEquals(55f, data[0].getEnergyCurrent(), 0.01f);
        assertEquals(DoorsState.LOCKED, data[0].getDoorsState());
        // GPS values are compared as floats within 0.0001 of the box's position.
        assertEquals(box.latitude, data[0].getGpsLatitude(), 0.0001f);
        assertEquals(box.longitude, data[0].getGpsLongitude(), 0.0001f);

        BleReadRssiCallback rssi = new BleReadRssiCallback() {
            @Override public void onRssiRead(int rssi, int txPower) { seen.add("rssi " + rssi + " " + txPower); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        };
        service.readRssi(rssi);
        // The callback logs rssi and txPower together, so this waits for a reading of -58 with a
        // tx power of -59.
        await("rssi -58 -59");
        // After stopping, one pause lets any reading already under way arrive; the count taken
        // then must not grow during a second pause, showing polling has ended.
        service.stopReadRssi();
        idle();
        int reads = seen.size();
        idle();
        assertEquals(reads, seen.size());
        // Polling starts again straight after a stop.
        service.readRssi(rssi);
        service.stopReadRssi();
        // Clearing the log removes the earlier reading, so the wait below can only be met by a
        // reading from the poll started next.
        seen.clear();
        service.readRssi(rssi);
        await("rssi -58 -59");
        service.stopReadRssi();

        // The listener logs state changes and performed actions; it must be registered before the
        // engine turn and the Bluetooth shutdown below, whose effects it reports.
        service.registerBleEvents(7, new BleListener() {
            @Override public void onBluetoothStateChanged(BluetoothState oldState, BluetoothState newState) {
                seen.add("state " + newState);
            }
            @Override public void onActionPerformed(OtaOperation operation, OtaState state) {
                seen.add(operation + " " + state);
            }
        });
        box.turnEngine(true);
        await(OtaOperation.ENGINE_START + " " + OtaState.OK);

        // Bluetooth turned off on the phone drops the vehicle
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The adapter is switched off first, then the state broadcast is sent, and the service's
        // reaction arrives through the listener as a DISCONNECTED state.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        await("state " + BluetoothState.DISCONNECTED);
        assertFalse(service.isConnectedToVehicle());
        assertFalse(box.isConnected());
    }

    @Test
    public void clockChallengeThenTheActionAgain() {
        // With the box's clock unset, the first lock meets a clock challenge; one lockDoors call
        // still ends in "locked true" after the service sets the box's time.
        box.timeSet = false;
        box.advertise();
        connect();
        service.lockDoors(false, new BleLockDoorsCallback() {
            @Override public void onLockPerformed(boolean locked) { seen.add("locked " + locked); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("locked true");
        assertTrue(box.timeSet);
        assertNotNull(box.secureTime);
        assertTrue(box.doorsLocked);
    }

    @Test
    public void actionWithTheBoxOutOfRangeTimesOut() {
        box.advertise();
        connect();
        // The box stops answering after the connection, so the lock gets no reply and must end in
        // TIME_OUT_ACTION within the await's 15 seconds.
        box.inRange = false;
        service.lockDoors(false, new BleLockDoorsCallback() {
            @Override public void onLockPerformed(boolean locked) { seen.add("locked " + locked); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("error " + BleError.TIME_OUT_ACTION);
    }

    /** A write to a service that the device's GATT lacks is dropped, as a read is. */
    @Test
    public void aWriteToAMissingServiceIsDropped() {
        // The GATT instance is fresh and knows no services, and the service UUID is random, so the
        // test passes if execute returns without throwing; the callback is null.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BOX_ADDRESS);
        new CharacteristicWriteOperation(device, UUID.randomUUID(), UUID.randomUUID(), new byte[] {1}, null)
                .execute(ShadowBluetoothGatt.newInstance(device));
    }

    /**
     * Scans until the box is found, then connects; the box must already be advertising or the
     * first wait fails.
     */
    private void connect() {
        service.scan(new BleScanCallback() {
            @Override public void onDeviceFound() { seen.add("found"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("found");
        service.connect(new BleConnectionCallback() {
            @Override public void onConnected() { seen.add("connected"); }
            @Override public void onBleError(BleError error) { seen.add("error " + error); }
        });
        await("connected");
    }

    private void idle() {
        // The condition depends only on the clock, so this pumps the main looper for about 600 ms
        // of real time and always passes.
        long end = System.currentTimeMillis() + 600;
        await(() -> System.currentTimeMillis() > end, "a moment");
    }

    private void await(String event) {
        await(() -> seen.contains(event), event);
    }

    private void await(BooleanSupplier condition, String what) {
        // Each round runs main-looper work due within 10 ms, then sleeps 10 ms so the server's and
        // box's threads can progress; after 15 seconds the assertion reports what was awaited and
        // the whole log.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait is turned into a test failure.
                throw new AssertionError(e);
            }
        }
        assertTrue("waited for " + what + ", saw " + seen, condition.getAsBoolean());
    }
}
