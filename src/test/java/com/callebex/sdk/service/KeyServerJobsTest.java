/*
 * Drives the SDK service's key-server jobs end to end against a KeyServer run by the
 * KeyServerSession rule. Each test opens a session, asks the server or the service for keys,
 * vehicles, tokens or uploads, and awaits the callback by running the main looper. The server's
 * own records (keys, tokens, syntheses, logs) are then compared with what the SDK stored locally.
 * Callbacks write into AtomicReference or list holders that await or the polling loops read. Error
 * callbacks either record the ApiCode for assertion or throw AssertionError from the looper to
 * fail the test.
 */
package com.callebex.sdk.service;

import static com.callebex.sdk.service.KeyServerSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.core.callback.UseKeyCallback;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaVehicleRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicle;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.KeyServer;

/** The SDK's key-server jobs through its service, against the key-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KeyServerJobsTest {
    /**
     * A new rule instance per test starts a fresh server with one vehicle and a freshly created
     * service, then tears both down afterwards.
     */
    @Rule
    public final KeyServerSession sdk = new KeyServerSession();
    private KeyServer server;
    private KeyServer.Vehicle vehicle;
    private CalleBexService service;

    @Before
    public void setUp() {
        // These are copied into fields only so the tests can use shorter names.
        server = sdk.server;
        vehicle = sdk.vehicle;
        service = sdk.service;
    }

    @Test
    public void openSessionAuthenticatesAndCloseSessionEndsIt() {
        assertFalse(service.isAuthenticated());
        // session() registers the SDK's credentials on the server and asserts that openSession
        // answered "ok".
        sdk.session();
        assertTrue(service.isAuthenticated());
        service.closeSession();
        assertFalse(service.isAuthenticated());
    }

    @Test
    public void apiErrorsReachTheCallerWithTheirCode() {
        // a device token the server never gave: access denied, and the SDK makes new credentials
        String credentials = service.getAccessDeviceToken();
        // The server never issued this device token, so openSession reports ACCESS_DENIED and the
        // SDK renews its credentials.
        assertEquals(ApiCode.ACCESS_DENIED, sdk.openSession("0123456789abcdef"));
        assertNotEquals(credentials, service.getAccessDeviceToken());

        KeyServer.Device device = sdk.session();
        final AtomicReference<Object> result = new AtomicReference<>();
        // Id 999 is never issued by the server, so the service passes on the server's
        // ERROR_KEY_INVALID_ID code.
        service.getKey(new OtaKeyRequest.GetKeyBuilder().setOtaId(999L).create(), new GetKeyCallback() {
            @Override public void onGetKey(OtaKey otaKey) { result.set(otaKey); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { result.set(apiCode); }
        });
        assertEquals(ApiCode.ERROR_KEY_INVALID_ID, await(result));

        // the session the SDK signs with is no longer the server's: wrong signature
        device.sessionToken = "another session";
        assertEquals(ApiCode.ERROR_INVALID_AUTH_SIGNATURE, getKeys());
    }

    @Test
    public void configureEnvironmentResetsTheSdkAndKeepsTheSetting() {
        sdk.session();
        String credentials = service.getAccessDeviceToken();
        // Switching environment logs the service out and renews its credentials; a new session can
        // still be opened afterwards.
        service.configureEnvironment(Url.SANDBOX);
        assertFalse(service.isAuthenticated());
        assertNotEquals(credentials, service.getAccessDeviceToken());
        sdk.session();
        assertTrue(service.isAuthenticated());
    }

    @Test
    public void createKeyThenSwitchUseCountAndCleanItsTokens() {
        sdk.session();
        // createKey asks for three tokens and the extId "booking-1"; both must reach the server's
        // record of the key.
        OtaKey key = sdk.createKey(3);
        KeyServer.Key onServer = server.keys.get(key.getOtaId());
        assertEquals("booking-1", onServer.extId);
        assertEquals(3, onServer.tokens.size());
        // The SDK's local count of tokens matches the three the server generated.
        assertEquals(3, service.getRemainingTokenAmount(key));

        // Switching makes this key the used key, which useKey then acts on through its callback.
        assertEquals(key.getOtaId(), sdk.switchToKey(key).getOtaId());
        assertEquals(key.getOtaId(), service.getUsedKey().getOtaId());
        final AtomicReference<OtaKey> used = new AtomicReference<>();
        service.useKey(key, new UseKeyCallback() {
            @Override public void onKeyUsed(OtaKey otaKey) { used.set(otaKey); }
        });
        assertEquals(key.getOtaId(), await(used).getOtaId());

        // cleanTokens returns true and leaves no local tokens for the key.
        assertTrue(service.cleanTokens(key));
        assertEquals(0, service.getRemainingTokenAmount(key));
    }

    @Test
    public void getKeysSyncsLocalKeysAndDropsThoseGoneOnTheServer() {
        KeyServer.Device device = sdk.session();
        // Both keys are issued on the server only, so nothing is stored locally until getKeys
        // runs.
        KeyServer.Key first = sdk.issue(device), second = sdk.issue(device);
        List<?> keys = (List<?>) getKeys();
        assertEquals(2, keys.size());
        assertEquals(2, service.getLocalKeys().size());

        // Closing a key on the server makes the next getKeys return one key and remove the closed
        // key's local row.
        server.closeKey(first.id);
        assertEquals(1, ((List<?>) getKeys()).size());
        // Only the second key's id remains in the local list.
        assertEquals(Arrays.asList(second.id), otaIds(service.getLocalKeys()));
    }

    @Test
    public void enableUpdateAndGenerateTokensOfAnIssuedKey() {
        KeyServer.Device device = sdk.session();
        KeyServer.Key issued = sdk.issue(device);
        // getKeys stores the issued key locally; this local copy is not enabled until enableKey
        // succeeds.
        getKeys();
        assertFalse(service.getLocalKeys().get(0).isEnabled());

        final AtomicReference<OtaKey> enabled = new AtomicReference<>();
        service.enableKey(new OtaKeyRequest.EnableKeyBuilder(issued.id).create(), new EnableKeyCallback() {
            @Override public void onEnableKey(OtaKey otaKey) { enabled.set(otaKey); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { throw new AssertionError(apiCode); }
        });
        // The callback's key and the server's record are both enabled afterwards.
        assertTrue(await(enabled).isEnabled());
        assertTrue(issued.isEnabled());

        // The end moves one day past the issued end, and the begin date is carried over unchanged;
        // both are converted from Instant through epoch milliseconds.
        DateTime end = new DateTime(issued.endDate.toEpochMilli()).plusDays(1);
        final AtomicReference<OtaKey> updated = new AtomicReference<>();
        service.updateKey(new OtaKeyRequest.UpdateKeyBuilder(issued.id, new DateTime(issued.beginDate.toEpochMilli()), end).create(),
                new UpdateKeyCallback() {
                    @Override public void onUpdateKey(OtaKey otaKey) { updated.set(otaKey); }
                    @Override public void onApiError(HttpStatus status, ApiCode apiCode) { throw new AssertionError(apiCode); }
                });
        // The new end date shows in both the callback's key and the server's record, compared to
        // the millisecond.
        assertEquals(end.getMillis(), await(updated).getEndDate().getMillis());
        assertEquals(end.getMillis(), issued.endDate.toEpochMilli());

        final AtomicReference<OtaKey> refreshed = new AtomicReference<>();
        // The token count is taken before generating; asking for 4 virtual keys must raise it by
        // exactly 4.
        int before = service.getRemainingTokenAmount(await(updated));
        service.generateVirtualKeys(new OtaKeyRequest.GenerateVirtualKeys(issued.id, 4).create(), new GenerateTokensCallback() {
            @Override public void onTokensUpdated(OtaKey otaKey) { refreshed.set(otaKey); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { throw new AssertionError(apiCode); }
        });
        assertEquals(before + 4, service.getRemainingTokenAmount(await(refreshed)));
    }

    @Test
    public void getKeyThenEndKey() {
        KeyServer.Device device = sdk.session();
        KeyServer.Key issued = sdk.issue(device);
        final AtomicReference<OtaKey> fetched = new AtomicReference<>();
        service.getKey(new OtaKeyRequest.GetKeyBuilder().setOtaId(issued.id).create(), new GetKeyCallback() {
            @Override public void onGetKey(OtaKey otaKey) { fetched.set(otaKey); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { throw new AssertionError(apiCode); }
        });
        // The fetched key carries its vehicle, whose VIN is the one the rule's server was given.
        assertEquals(vehicle.vin, await(fetched).getVehicle().getVin());
        // getKey alone stores the key locally, without any getKeys call.
        assertEquals(1, service.getLocalKeys().size());

        final AtomicReference<OtaKey> ended = new AtomicReference<>();
        service.endKey(new OtaKeyRequest.EndKeyBuilder(issued.id).create(), new EndKeyCallback() {
            @Override public void onEndKey(OtaKey otaKey) { ended.set(otaKey); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { throw new AssertionError(apiCode); }
        });
        // endKey marks the key ended on the server and removes its local row.
        assertEquals(issued.id, (long) await(ended).getOtaId());
        assertTrue(issued.ended);
        assertTrue(service.getLocalKeys().isEmpty());
    }

    @Test
    public void getVehiclesGivesTheVehiclesAndTheIdsInUse() {
        KeyServer.Device device = sdk.session();
        // A second vehicle with no key, so only the rule's vehicle counts as in use.
        KeyServer.Vehicle free = server.addVehicle("VF1KEYSERVER00002", "BOX-0002", "00:11:22:33:44:56");
        sdk.issue(device);
        final AtomicReference<List<OtaVehicle>> all = new AtomicReference<>();
        final AtomicReference<List<Long>> inUse = new AtomicReference<>();
        service.getVehicles(new OtaVehicleRequest.GetVehiclesBuilder(10).create(), new GetVehiclesCallback() {
            @Override public void onGetVehicles(List<OtaVehicle> vehicles) { all.set(vehicles); }
            // The second list is the ids in use; only it is kept here, while onGetVehicles gives
            // every vehicle.
            @Override public void onGetFreeVehicles(List<OtaVehicle> vehicles, List<Long> used) { inUse.set(used); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { throw new AssertionError(apiCode); }
        });
        // All vehicles come in the order the server added them: the rule's vehicle first, then the
        // free one.
        assertEquals(Arrays.asList(vehicle.id, free.id), otaIdsOfVehicles(await(all)));
        assertEquals(Arrays.asList(vehicle.id), await(inUse));
    }

    @Test
    public void syncVehicleDataUploadsNewSynthesesAndTheLastStateComesBack() {
        KeyServer.Device device = sdk.session();
        KeyServer.Key issued = sdk.issue(device);
        getKeys();
        // A NEW synthesis row tied to the now-stored key is what syncVehicleData uploads.
        saveNewSynthesis(KeyDao.findById(issued.id));

        final AtomicReference<Object> synced = new AtomicReference<>();
        service.syncVehicleData(new SyncVehicleDataCallback() {
            @Override public void onVehicleDataSync() { synced.set("ok"); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { synced.set(apiCode); }
        });
        assertEquals("ok", await(synced));
        // The server received one synthesis for the key, and the local row is marked SYNCHRONIZED.
        assertEquals(1, server.synthesesOf(issued.id).size());
        assertEquals(SyncState.SYNCHRONIZED, new Select().from(VehicleSynthesis.class).<VehicleSynthesis>executeSingle().getSyncState());
        assertEquals(1, service.getVehicleDataHistory(service.getLocalKeys().get(0)).size());

        // Refreshing keys brings back the key's latest vehicle data, whose mileage the test
        // expects as 0x3039.
        getKeys();
        assertEquals(Float.valueOf(0x3039), service.getLastVehicleData(service.getLocalKeys().get(0)).getMileage());
    }

    /** Each key's syntheses go up in a request of their own, and the callback hears once, when both have answered. */
    @Test
    public void syncVehicleDataAnswersOnceForSeveralKeys() throws InterruptedException {
        KeyServer.Device device = sdk.session();
        // Two keys, each with one NEW synthesis, so the sync sends two requests.
        KeyServer.Key first = sdk.issue(device), second = sdk.issue(device);
        getKeys();
        saveNewSynthesis(KeyDao.findById(first.id));
        saveNewSynthesis(KeyDao.findById(second.id));

        final List<Object> answers = new CopyOnWriteArrayList<>();
        service.syncVehicleData(new SyncVehicleDataCallback() {
            @Override public void onVehicleDataSync() { answers.add("ok"); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { answers.add(apiCode); }
        });
        // Each response marks its key's row SYNCHRONIZED, then answers.
        for (int i = 0; i < 100 && new Select().from(VehicleSynthesis.class).where("SyncState = ?", SyncState.SYNCHRONIZED.name()).execute().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs anything still posted after the last row was marked, so a second
        // answer would show up in the list.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one "ok" and no ApiCode, although two requests were made.
        assertEquals(Arrays.asList("ok"), answers);
    }

    @Test
    public void theActionLogArrivesAtTheServer() {
        sdk.session();
        // The log call does not wait for the server, so the test has to poll for the entry to
        // arrive.
        service.log("getVehicleData", null, CalleBexService2.LogSource.EXTERNAL, "onCsmData::x", null, true);
        // Awaiting a reference that no one sets is a long idle of up to 10 s of looper runs; the
        // outer loop repeats it until the server holds a log.
        for (int i = 0; i < 500 && server.logs.isEmpty(); i++) await(new AtomicReference<>());
        assertEquals("getVehicleData", server.logs.get(0).get("method").getAsString());
    }

    // ---- helpers ----

    private static void saveNewSynthesis(Key key) {
        // The row is tied to both the key and the key's vehicle, and is marked NEW so the next
        // sync picks it up.
        VehicleSynthesis synthesis = new VehicleSynthesis();
        synthesis.setKey(key);
        synthesis.setVehicle(key.getVehicle());
        synthesis.setRawSynthesis("0000303980" + "0000000000000000000000000000000000000000");
        synthesis.setOperationCode(OtaOperation.LOCK_DOORS);
        synthesis.setOperationState(OtaState.OK);
        synthesis.setDoorsState(DoorsState.LOCKED);
        synthesis.setSyncState(SyncState.NEW);
        synthesis.save();
    }

    /**
     * Returns either the list of keys or the ApiCode, so callers cast or compare the result as
     * they need.
     */
    private Object getKeys() {
        final AtomicReference<Object> result = new AtomicReference<>();
        service.getKeys(new GetKeysCallback() {
            @Override public void onGetKeys(List<OtaKey> otaKeys) { result.set(otaKeys); }
            @Override public void onApiError(HttpStatus status, ApiCode apiCode) { result.set(apiCode); }
        });
        return await(result);
    }

    /**
     * Keeps the list order, so the ids can be compared with Arrays.asList.
     */
    private static List<Long> otaIds(List<OtaKey> keys) {
        Long[] ids = new Long[keys.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = keys.get(i).getOtaId();
        return Arrays.asList(ids);
    }

    private static List<Long> otaIdsOfVehicles(List<OtaVehicle> vehicles) {
        Long[] ids = new Long[vehicles.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = vehicles.get(i).getOtaId();
        return Arrays.asList(ids);
    }
}
