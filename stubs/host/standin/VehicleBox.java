package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import com.callebex.sdk.ble.uuid.BleUuids;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the vehicle box (the "CSM") that the key SDK drives over Bluetooth LE. It is a plain peripheral under
 * Robolectric's Bluetooth shadows: it advertises the key's Bluetooth name, offers one GATT service with the
 * characteristics whose UUIDs {@link BleUuids} computes, and answers from its own radio thread as a device would:
 * notification set-up, version read, the two token writes (acknowledge, then operation done on the event
 * characteristic), synthesis and GPS reads, the clock challenge, RSSI. It keeps doors, engine, mileage, energy and
 * position state.
 */
public final class VehicleBox {

    private static final int LATENCY_MS = 20;

    // Event statuses and operations of the box's event characteristic
    private static final int OK = 0x04, REVOKED = 0x03, INVALID_KEY = 0x02, DONE = 0x07, NO_TIME_SET = 0x0D;
    private static final int OP_LOCK = 1, OP_UNLOCK = 2, OP_ENGINE_READY = 4, OP_ENGINE_STOPPED = 5, OP_ENGINE_STARTED = 6;

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "vehicle-box-radio");
        thread.setDaemon(true);
        return thread;
    });
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic event, rtc;
    private final String name;

    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private final List<UUID> notifying = new CopyOnWriteArrayList<>();
    private byte[] tokenPart1;
    private int actionId;
    private byte[] challenge;

    // Vehicle state, read by the tests through the accessors below
    public volatile boolean doorsLocked = true;
    public volatile boolean engineEnabled = true;
    public volatile boolean engineRunning;
    public volatile int mileage = 12345;
    public volatile int energy = 80;
    public volatile float latitude = 1.3521f, longitude = 103.8198f;
    /** The box's clock: without time it answers NO_TIME_SET; when it has drifted, INVALID_KEY, until a challenge. */
    public volatile boolean timeSet = true;
    public volatile boolean clockDrifted;
    /** Out of range: nothing the phone sends reaches the box and nothing comes back. */
    public volatile boolean inRange = true;
    public volatile byte[] secureTime;
    /** The action code of the last token pair received. */
    public volatile int lastAction;
    public final List<byte[]> tokensReceived = new CopyOnWriteArrayList<>();
    /** Tokens (part 1, hex) of keys the key server has ended, as the box hears of them: it answers them INVALID_KEY. */
    public final Set<String> refusedTokens = ConcurrentHashMap.newKeySet();

    public VehicleBox(String bluetoothName, String address) {
        this.name = bluetoothName;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(bluetoothName);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);

        service = new BluetoothGattService(BleUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
        int perms = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        add(BleUuids.tokenPart1Uuid, rw, perms);
        add(BleUuids.tokenPart2Uuid, rw, perms);
        event = add(BleUuids.eventCharacteristicUuid, rw | BluetoothGattCharacteristic.PROPERTY_NOTIFY, perms);
        rtc = add(BleUuids.rtcCharacteristicUuid, rw | BluetoothGattCharacteristic.PROPERTY_NOTIFY, perms);
        add(BleUuids.synthesisUuid, rw, perms);
        add(BleUuids.secondSynthesisUuid, rw, perms);
        add(BleUuids.gpsPositionUuid, rw, perms);
        add(BleUuids.softwareVersionUuid, rw, perms);
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[]{event, rtc}) {
            c.addDescriptor(new BluetoothGattDescriptor(BleUuids.clientConfigUuid, perms));
        }
    }

    private BluetoothGattCharacteristic add(UUID uuid, int properties, int permissions) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, permissions);
        c.setValue(new byte[]{0});
        service.addCharacteristic(c);
        return c;
    }

    /** Advertises once to the scans running now and to those started later. */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // Manufacturer data first, so that bytes 25-29 of the record hold the firmware version (8.5) and the tx power
        byte[] maker = new byte[30];
        maker[0] = 29;
        maker[1] = (byte) 0xFF;
        maker[26] = 8;
        maker[28] = 5;
        maker[29] = (byte) -59;
        record.write(maker, 0, maker.length);
        byte[] label = name.getBytes(StandardCharsets.UTF_8);
        record.write(label.length + 1);
        record.write(0x09);
        record.write(label, 0, label.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -55,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        Set<ScanCallback> running = scanner.getScanCallbacks();
        for (ScanCallback callback : running) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        scanner.addScanResult(result);
    }

    /** The engine is started or stopped at the vehicle: the box notifies the event on its own. */
    public void turnEngine(final boolean running) {
        radio.schedule(() -> {
            engineRunning = running;
            notifyPhone(event, new byte[]{0, (byte) (running ? OP_ENGINE_STARTED : OP_ENGINE_STOPPED), OK, 0});
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    public boolean isConnected() {
        return gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected();
    }

    public void shutdown() {
        radio.shutdownNow();
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        gatt = newGatt;
        phone = shadowGatt.getGattCallback();
        notifying.clear();
        shadowGatt.setGattCallback(new Link(phone));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(event);
        shadowGatt.allowCharacteristicNotification(rtc);
        shadowGatt.setRssi(-58);
        if (inRange) {
            // The shadow connects at once; its callback reaches the phone through the radio thread.
            newGatt.connect();
        }
    }

    private void later(Runnable runnable) {
        if (inRange) {
            radio.schedule(runnable, LATENCY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void notifyPhone(BluetoothGattCharacteristic c, byte[] value) {
        if (inRange && gatt != null && notifying.contains(c.getUuid())) {
            c.setValue(value);
            phone.onCharacteristicChanged(gatt, c);
        }
    }

    /** What the box answers to a read, computed from its state when the read arrives. */
    private byte[] read(UUID uuid) {
        if (uuid.equals(BleUuids.softwareVersionUuid)) {
            return new byte[]{12, 1, 3, 4};
        }
        if (uuid.equals(BleUuids.gpsPositionUuid)) {
            return ByteBuffer.allocate(12).putFloat(longitude).putFloat(latitude)
                    .putInt((int) (System.currentTimeMillis() / 1000)).array();
        }
        if (uuid.equals(BleUuids.synthesisUuid)) {
            return synthesis();
        }
        return new byte[]{0};
    }

    /** 20 bytes (checksum, mileage, energy, date, flags, battery...) and a last byte 0: no second part follows. */
    private byte[] synthesis() {
        ByteBuffer b = ByteBuffer.allocate(21);
        b.put((byte) 0).put((byte) (mileage >> 16)).put((byte) (mileage >> 8)).put((byte) mileage);
        b.put((byte) energy).put(new byte[]{0, 0, 0}).put((byte) 100);
        b.putInt((int) (System.currentTimeMillis() / 1000));
        b.put((byte) ((doorsLocked ? 0x10 : 0) | (engineRunning ? 0x08 : 0)));
        b.put(new byte[]{0, 124, 0, 1, 0, 0, 0});
        byte[] bytes = b.array();
        for (int i = 1; i < 20; i++) {
            bytes[0] ^= bytes[i];
        }
        return bytes;
    }

    private void onWrite(UUID uuid, byte[] value) {
        if (uuid.equals(BleUuids.tokenPart1Uuid)) {
            tokenPart1 = value;
        } else if (uuid.equals(BleUuids.tokenPart2Uuid)) {
            onTokens(tokenPart1, value);
        } else if (uuid.equals(BleUuids.rtcCharacteristicUuid) && value.length > 0) {
            onClock(value);
        }
    }

    private void onClock(byte[] value) {
        if (value[0] == 0x01) {
            // ASK_CHALLENGE: a new random, and whether the clock is set
            challenge = ByteBuffer.allocate(4).putInt((int) System.nanoTime()).array();
            byte[] answer = new byte[6];
            answer[0] = 0x02;
            System.arraycopy(challenge, 0, answer, 1, 4);
            answer[5] = (byte) (timeSet && !clockDrifted ? 1 : 0);
            later(() -> notifyPhone(rtc, answer));
        } else if (value[0] == 0x03 && challenge != null && value.length == 9
                && Arrays.equals(challenge, Arrays.copyOfRange(value, 5, 9))) {
            // SET_CHALLENGE: the key server's secure time, its epoch seconds then this random
            secureTime = Arrays.copyOfRange(value, 1, 5);
            challenge = null;
            timeSet = true;
            clockDrifted = false;
        }
    }

    private void onTokens(byte[] part1, byte[] part2) {
        if (part1 == null || part1.length != 19 || part2.length != 19 || part1[0] != part2[0]) {
            return;
        }
        final byte[] token1 = Arrays.copyOfRange(part1, 1, 17);
        tokensReceived.add(token1);
        tokensReceived.add(Arrays.copyOfRange(part2, 1, 17));
        tokenPart1 = null;
        final int action = part2[0] & 0xFF;
        lastAction = action;
        final int id = ++actionId;
        int operation = action;
        int status = OK;
        boolean done = false;
        switch (action) {
            case 1:
                operation = OP_LOCK;
                done = true;
                break;
            case 2:
            case 6:
                operation = OP_UNLOCK;
                done = true;
                break;
            case 3:
                operation = OP_ENGINE_READY;
                break;
            case 4:
                // A disabled engine is acknowledged as a revoked engine-ready
                operation = OP_ENGINE_READY;
                status = REVOKED;
                break;
            default:
                break;
        }
        if (!timeSet) {
            status = NO_TIME_SET;
        } else if (clockDrifted || refusedTokens.contains(String.format("%032x", new BigInteger(1, token1)))) {
            status = INVALID_KEY;
        }
        final byte[] acknowledge = {0, (byte) operation, (byte) status, (byte) id};
        later(() -> notifyPhone(event, acknowledge));
        if (status != OK && status != REVOKED) {
            return;
        }
        apply(action);
        if (done) {
            final byte[] performed = {0, (byte) operation, DONE, (byte) id};
            radio.schedule(() -> notifyPhone(event, performed), 10 * LATENCY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void apply(int action) {
        if (action == 1) {
            doorsLocked = true;
        } else if (action == 2 || action == 6) {
            doorsLocked = false;
        } else if (action == 3) {
            engineEnabled = true;
        } else if (action == 4) {
            engineEnabled = false;
            engineRunning = false;
        }
    }

    /**
     * The air between the phone's GATT client and the box: whatever the shadow reports at once is handed to the
     * phone later, from the box's radio thread, as a real link would; writes and reads reach the box on the way.
     */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying.clear();
                radio.schedule(() -> phone.onConnectionStateChange(g, status, newState), LATENCY_MS, TimeUnit.MILLISECONDS);
                return;
            }
            later(() -> phone.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> phone.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (!inRange) {
                return;
            }
            notifying.add(d.getCharacteristic().getUuid());
            later(() -> phone.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (!inRange) {
                return;
            }
            final byte[] value = c.getValue().clone();
            later(() -> {
                phone.onCharacteristicWrite(g, c, status);
                onWrite(c.getUuid(), value);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] ignored, int status) {
            later(() -> {
                c.setValue(read(c.getUuid()));
                phone.onCharacteristicRead(g, c, status);
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            later(() -> phone.onReadRemoteRssi(g, rssi, status));
        }
    }
}
