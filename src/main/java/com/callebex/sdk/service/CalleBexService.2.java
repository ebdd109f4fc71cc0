package com.callebex.sdk.service;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.api.KeyManager;
import com.callebex.sdk.ble.BleManager;
import com.callebex.sdk.core.event.BleStateReceiver;
import com.callebex.sdk.core.event.BluetoothOffListener;
import com.callebex.sdk.core.event.NfcActionListener;
import com.callebex.sdk.core.event.NfcActionReceiver;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.keys.KeyDaoHolder;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.keys.KeyRepository;
import com.callebex.sdk.database.keys.LogActionRepository;
import com.callebex.sdk.database.keys.SynthesisWriter;
import com.callebex.sdk.security.OtaSecurityManager;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.push.callback.PushEventListener;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CalleBexService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, BluetoothOffListener, NfcActionListener {

    public abstract static class CsmTimeCallback {
        public abstract void onTimeConfigured();
    }

    public enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    public static Context mContext;
    public static int sequenceOffset;
    public static final int LOADER_OTA_KEYS_ID;
    public static int sequenceIndex;
    public BleStateReceiver bleStateReceiver;
    public Float bleVersion;
    public Float csmVersion;
    public GoogleApiClient googleApiClient;
    public KeyManager mApi;
    public BleManager mBleManager;
    public OtaSecurityManager mOtaSecurityManager;
    public Key mUsedKey;
    public NfcActionReceiver nfcReceiver;
    public final Object locker = new Object();
    public HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();
    public boolean endingBooking = false;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    public Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so database tasks run one at a time in the order submitted.
     */
    public Executor databaseExecutor = Executors.newSingleThreadExecutor();
    public HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();
    public HashMap<Integer, PushEventListener> mPushEventCallback = new HashMap<>();
    public boolean isTimeSet = false;
    public final LogActionRepository logActionService = new LogActionRepository();
    public final KeyRepository apiKeyService = new KeyRepository();
    public final KeyHelper keyService = new KeyHelper();
    public final SynthesisWriter vehicleSynthesisService = new SynthesisWriter();
    public final KeyDaoHolder lastVehicleSynthesisService = new KeyDaoHolder();

    static {
        sequenceIndex = 1;
        // Class does not override hashCode, so this identity value holds only within the running
        // process.
        LOADER_OTA_KEYS_ID = CalleBexService.class.hashCode();
        // Counter bookkeeping with a branch that is meant never to be taken
        int offset = sequenceOffset;
        int xorPart = offset ^ 5;
        int carryPart = (offset & 5) << 1;
        // Adds 5 to offset using xor for the sum bits plus the shifted and for the carries; with
        // offset 0 this gives 5 + 0 = 5.
        int sum = (xorPart ^ carryPart) + ((carryPart & xorPart) << 1);
        // The remainder keeps the index in the range 0 to 127 for a non-negative sum, so offset 0
        // leaves sequenceIndex at 5.
        sequenceIndex = sum % 128;
        // An odd sum selects 19, so for offset 0 (sum 5) the branch is skipped.
        if ((sum % 2 == 0 ? 63 : 19) != 19) {
            int length = ((Object[]) null).length;
        }
    }
}
