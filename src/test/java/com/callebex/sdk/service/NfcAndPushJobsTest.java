/*
 * Plays the vehicle's NFC reader against the SDK's card-emulation service, as well as the key
 * server's push messages, both sent to the service through the KeyServerSession rule. The NFC
 * tests build command APDUs by hand and check every response byte against the token the server
 * generated for a new key in use. They then check the event, the last NFC data and the mileage the
 * SDK keeps. The push tests feed data messages to the messaging service and forward the
 * CalleBexService intents it starts to the rule's service, which runs the key calls against the
 * server.
 */
package com.callebex.sdk.service;

import static com.callebex.sdk.service.KeyServerSession.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callebex.sdk.core.convert.ByteUtils;
import com.callebex.sdk.nfc.service.NfcHceService;
import com.callebex.sdk.push.GcmHelper;
import com.callebex.sdk.push.OtaGcmListenerService;
import com.callebex.sdk.push.RegistrationIntentService;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.nfc.callback.LastNfcDataCallback;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaPushData;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import com.callebex.sdk.service.push.callback.PushEventListener;
import com.callebex.sdk.service.push.enumerator.OtaPushEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.KeyServer;

/** The vehicle's NFC reader talking to the SDK's card service, and the key server's push messages. */
@RunWith(RobolectricTestRunner.class)
public class NfcAndPushJobsTest {
    /**
     * The ISO 7816 success status word that ends every accepted response.
     */
    private static final byte[] OK = {(byte) 0x90, 0x00};

    @Rule
    public final KeyServerSession sdk = new KeyServerSession();

    @Test
    public void theReaderAuthenticatesReadsATokenAndNotifiesTheApp() {
        // A new key of three tokens, switched to, with NFC enabled.
        OtaKey key = nfcCardOfANewKey(true);
        KeyServer.Token token = sdk.server.keys.get(key.getOtaId()).tokens.get(0);
        final AtomicReference<OtaEvent> event = new AtomicReference<>();
        sdk.service.registerNfcEvent(1, new NfcEventCallback() {
            // compareAndSet keeps only the first event, so the later engine event cannot replace
            // the lock event checked below.
            @Override public void onNfcEvent(OtaEvent otaEvent, OtaVehicleData vehicleData) { event.compareAndSet(null, otaEvent); }
        });
        NfcHceService card = Robolectric.setupService(NfcHceService.class);

        // 0xA4 with P1 4 is the ISO 7816 SELECT by name; it must be answered with the bare status
        // word.
        assertArrayEquals(OK, card.processCommandApdu(apdu(0xA4, 4), null));
        // The exchange reads the token's random, sends t2 back, and then reads the token's two
        // parts; each reply is the token's hex decoded to bytes, followed by OK.
        assertArrayEquals(join(ByteUtils.fromHexString(token.random), OK), card.processCommandApdu(apdu(0x7A, 0), null));
        assertArrayEquals(OK, card.processCommandApdu(apdu(0x7A, 1, ByteUtils.fromHexString(token.t2)), null));
        assertArrayEquals(join(ByteUtils.fromHexString(token.tokenPart1 + token.tokenPart2), OK),
                card.processCommandApdu(apdu(0x78, 0), null));
        // Reading one token uses it, so three become two.
        assertEquals(2, sdk.service.getRemainingTokenAmount(key));

        byte[] profile = card.processCommandApdu(apdu(0x40, 0), null);
        assertEquals(66, profile.length);
        // Bytes 2 and 3 of the 66-byte profile hold the key id, big-endian: for id 5 they are 0x00
        // and 0x05.
        assertEquals(key.getOtaId().longValue(), ((profile[2] & 0xff) << 8) | (profile[3] & 0xff));
        // This command is answered with 16 zero bytes and then OK.
        assertArrayEquals(join(new byte[16], OK), card.processCommandApdu(apdu(0x74, 0), null));

        byte[] synthesis = synthesis(12345, 50, true);
        byte[] lockDone = {0x00, 0x01, 0x04, 0x07}, engineStopped = {0x00, 0x05, 0x07, 0x08};
        // The reader writes a synthesis with mileage 12345, then two 4-byte events.
        assertArrayEquals(OK, card.processCommandApdu(apdu(0x5A, 0, synthesis), null));
        assertArrayEquals(OK, card.processCommandApdu(apdu(0x18, 0, lockDone), null));
        assertArrayEquals(OK, card.processCommandApdu(apdu(0x18, 0, engineStopped), null));
        assertArrayEquals(OK, card.processCommandApdu(apdu(0x44, 0), null));
        // After 0x44, 0x3A returns both events in the order they were written, followed by OK.
        assertArrayEquals(join(join(lockDone, engineStopped), OK), card.processCommandApdu(apdu(0x3A, 0), null));

        assertEquals(OtaOperation.LOCK_DOORS, await(event).getOtaOperation());
        final AtomicReference<Object[]> last = new AtomicReference<>();
        sdk.service.getLastNfcData(new LastNfcDataCallback() {
            @Override public void onNfcLastData(OtaState state, OtaVehicleData vehicleData) { last.set(new Object[] {state, vehicleData}); }
            @Override public void onNfcError(NfcError error) { last.set(new Object[] {error}); }
        });
        assertEquals(OtaState.OK, last.get()[0]);
        // The mileage written in the synthesis, 12345, is what the SDK stores as the key's last
        // vehicle data.
        assertEquals(Float.valueOf(12345), sdk.service.getLastVehicleData(key).getMileage());
    }

    @Test
    public void withNfcOffOrAWrongApduNothingIsRead() {
        // The same setup, but with NFC disabled in the service's settings.
        OtaKey key = nfcCardOfANewKey(false);
        KeyServer.Token token = sdk.server.keys.get(key.getOtaId()).tokens.get(0);
        NfcHceService card = Robolectric.setupService(NfcHceService.class);
        // With NFC off, each command gets an empty response and no token is used, so three remain.
        assertEquals(0, card.processCommandApdu(apdu(0x7A, 0), null).length);
        assertEquals(0, card.processCommandApdu(apdu(0x7A, 1, ByteUtils.fromHexString(token.t2)), null).length);
        assertEquals(0, card.processCommandApdu(apdu(0x78, 0), null).length);
        assertEquals(3, sdk.service.getRemainingTokenAmount(key));

        sdk.service.setNfcEnabled(true);
        // Even with NFC on, an unknown P1 and an unknown instruction both get empty responses.
        assertEquals(0, card.processCommandApdu(apdu(0x7A, 2), null).length);
        assertEquals(0, card.processCommandApdu(apdu(0x99, 0), null).length);
    }

    /** Push registration, started as GcmHelper starts it with only the sender id, hands on the device's token. */
    @Test
    public void pushRegistrationHandsOnTheDevicesToken() {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<String> id = new AtomicReference<>();
        // The helper only has to exist, holding the listener; the registration itself is run by
        // hand below.
        new GcmHelper(app, "sender-1", new GcmHelper.GcmRegistrationListener() {
            @Override public void onGcmId(String gcmId) { id.set(gcmId); }
            @Override public void onGcmNotSupported() { }
        });
        Intent intent = new Intent(app, RegistrationIntentService.class).putExtra(GcmHelper.SENDER_ID_KEY, "sender-1");
        // onHandleIntent is called directly with the intent carrying only the sender id, so the
        // work runs on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        // The token the listener receives is the one FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), await(id));
    }

    @Test
    public void pushMessagesRunTheirKeyCallsAgainstTheKeyServer() {
        KeyServer.Device device = sdk.session();
        KeyServer.Key issued = sdk.issue(device);
        final AtomicReference<OtaPushData> heard = new AtomicReference<>();
        final AtomicReference<ApiCode> failed = new AtomicReference<>();
        sdk.service.registerPushEvent(1, new PushEventListener() {
            @Override public void onPushEvent(OtaPushData pushData) { heard.set(pushData); }
            @Override public void onPushError(OtaPushData pushData, HttpStatus status, ApiCode apiCode) { failed.set(apiCode); }
        });
        // The messaging service is set up as Android would create it, and its started intents are
        // read back in push().
        OtaGcmListenerService messaging = Robolectric.setupService(OtaGcmListenerService.class);

        // CREATE_KEY makes the SDK fetch the issued key and store it, so one local key exists
        // afterwards.
        push(messaging, sdk.server.pushData("CREATE_KEY", issued.id));
        assertEquals(issued.id, (long) await(heard).getOtaKey().getOtaId());
        assertEquals(1, sdk.service.getLocalKeys().size());

        // The holder is cleared so that await waits for the next push's answer, not the previous
        // one.
        heard.set(null);
        sdk.issue(device);
        push(messaging, sdk.server.pushData("GET_KEYS", null));
        assertEquals(OtaPushEvent.GET_KEYS, await(heard).getOtaPushEvent());
        // GET_KEYS lists both keys issued on the server.
        assertEquals(2, heard.get().getOtaKeyList().size());

        heard.set(null);
        push(messaging, sdk.server.pushData("CANCEL_KEY", issued.id));
        // A CANCEL_KEY push is reported as RESTITUTE_KEY, and the key ends on the server.
        assertEquals(OtaPushEvent.RESTITUTE_KEY, await(heard).getOtaPushEvent());
        assertTrue(issued.ended);

        push(messaging, sdk.server.pushData("NEW_ACTION", issued.id));
        push(messaging, sdk.server.pushData("RESTITUTE_KEY", issued.id));
        // The later pushes for the ended key end in ERROR_SDK_OBJECT_NOT_FOUND through
        // onPushError.
        assertEquals(ApiCode.ERROR_SDK_OBJECT_NOT_FOUND, await(failed));
    }

    /** A session, a new single-shot key of three tokens in use, NFC allowed or not, a device with NFC. */
    private OtaKey nfcCardOfANewKey(boolean nfcEnabled) {
        // The package manager has to report NFC hardware, or the card service would not see a
        // device with NFC.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        sdk.session();
        OtaKey key = sdk.createKey(3);
        sdk.switchToKey(key);
        sdk.service.setNfcEnabled(nfcEnabled);
        return key;
    }

    /** FCM delivers the data message; Android hands the service the intents it was started with. */
    private void push(OtaGcmListenerService messaging, Map<String, String> data) {
        Bundle bundle = new Bundle();
        // Each data entry becomes a string extra, the form in which a RemoteMessage carries FCM
        // data.
        for (Map.Entry<String, String> entry : data.entrySet()) bundle.putString(entry.getKey(), entry.getValue());
        messaging.onMessageReceived(new RemoteMessage(bundle));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the services started by onMessageReceived, so the intents are
        // drained here and the CalleBexService ones are passed to the rule's service by hand.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(CalleBexService.class.getName())) {
                sdk.service.onStartCommand(started, 0, 1);
            }
        }
    }

    /** A valid 20-byte synthesis as the vehicle writes it: mileage, energy, now, doors locked or not. */
    private static byte[] synthesis(int mileage, int energy, boolean doorsLocked) {
        // The time goes into bytes 9–12 as big-endian seconds.
        long now = System.currentTimeMillis() / 1000;
        // Mileage fills bytes 1–3 big-endian (12345 becomes 0x00 0x30 0x39), energy byte 4, and
        // byte 13 is 0x10 when the doors are locked.
        byte[] s = {0, (byte) (mileage >> 16), (byte) (mileage >> 8), (byte) mileage, (byte) energy, 0, 0, 0, 0,
                (byte) (now >> 24), (byte) (now >> 16), (byte) (now >> 8), (byte) now, (byte) (doorsLocked ? 0x10 : 0), 0, 120, 0, 1, 0, 0};
        // Byte 0 becomes the XOR of bytes 1 to 19 and works as a check byte over the rest.
        for (int i = 1; i < s.length; i++) s[0] ^= s[i];
        return s;
    }

    private static byte[] apdu(int instruction, int p1, byte... data) {
        // ISO 7816 short header: class 0, the instruction, P1, P2 0, and a one-byte length, so
        // data must stay within 255 bytes.
        byte[] apdu = join(new byte[] {0x00, (byte) instruction, (byte) p1, 0x00, (byte) data.length}, data);
        return apdu;
    }

    private static byte[] join(byte[] a, byte[] b) {
        // copyOf makes room for b and keeps a in front; arraycopy then fills in b after it.
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
