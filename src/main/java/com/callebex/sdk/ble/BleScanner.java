package com.callebex.sdk.ble;

import com.callebex.sdk.core.convert.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import static android.util.Log.DEBUG;
import static android.util.Log.INFO;
import static android.util.Log.VERBOSE;
import static android.util.Log.WARN;
import static com.callebex.sdk.core.tool.OtaLogger.log;

/**
 * This sub class of the APIs implementation is in charge of the scanning operations of objects (before performing any connection).
 */
public final class BleScanner extends ScanCallback implements Scanner
{
    /** The lock on the current state of the implementation. */
    public final Object lock      = new Object();
    /** The current state for the scan operation. */
    public       boolean  scanning      = false;
    /** Schedules the scan stop. */
    public       Timer    scanTimer;
    /**
     * While true, stopScanInternal refuses calls with internal false, so stopScan cannot end a
     * timed scan. Only the timer, a scan failure or a matching device end it.
     */
    public       boolean  limitedScan   = false;
    /**
     * Set only once a matching record is long enough to parse. onCycleEnded reads it to choose
     * between onDeviceNotFound and onScanStopped.
     */
    public       boolean  deviceFound   = false;
    /** The Bluetooth scanner; used to start and stop the scanning of the devices.  */
    public final BluetoothLeScannerCompat scanner;
    /** Used to send BLE event such as the result of the scan. */
    public final Scanner.ScanCallback listener;
    public       String           deviceName;

    /**
     * Constructor of {@link BleScanner} used to create an instance of the APIs implementation.
     * @param listener Define the listener that will receive the events.
     */
    public BleScanner(final Scanner.ScanCallback listener)
    {
        scanner      = BluetoothLeScannerCompat.getScanner();
        this.listener = listener;
    }

    /**
     * Stop the current scan if one is running. A scan started with limited time is not stopped.
     * @return `true` if the scan has been stopped, otherwise `false`.
     */
    @Override
    public boolean stopScan()
    {
        synchronized(lock)
        {
            if(!scanning)
            {
                // we can't stop scanning as scan already stopped
                log(WARN, "ScanImpl", "Can't stop scanning as scan already stopped");
                return false;
            }

            // A scan started with limitedTime set returns false here and keeps running.
            return stopScanInternal(false);
        }
    }

    /**
     * Start scanning for a device.
     * @param name The name of the device to look for.
     * @param limitedTime Define if the scan is for a limited time or not.
     * @return `true` if the scan has been started, `false` if a scan is already running.
     */
    @Override
    public boolean startScan(final String name, final boolean limitedTime)
    {
        synchronized(lock)
        {
            // Only one scan at a time. A second request leaves the running scan's name and mode
            // unchanged.
            if(scanning)
            {
                log(WARN, "ScanImpl",  "Already scanning for device " + deviceName);
                return false;
            }
            log(VERBOSE, "ScanImpl", "scan for device " + name + " with " + (limitedTime ? "limited time" : "unlimited time"));

            scanning    = true;
            limitedScan = limitedTime;
            deviceName  = name;
            // Cleared for each new scan so a previous match cannot change how this cycle ends.
            deviceFound = false;

            if(limitedTime)
            {
                // The task runs on this Timer's own thread after 10000 ms (10 s), unless
                // stopScanInternal cancels it first.
                scanTimer = new Timer();
                scanTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Skips the stop if limitedScan has been cleared since the timer was
                        // scheduled.
                        synchronized(lock)
                        {
                            if(limitedScan && scanning) {
                                log(DEBUG, "ScanImpl", "Timer stop for scanning");
                                stopScanInternal(true);
                            }
                        }
                    }
                }, 10000);
            }

            updateScan(true);
            return true;
        }
    }

    /**
     * Callback when batch results are reported.
     * @param results List of scan results that are previously scanned.
     */
    @Override
    public void onBatchScanResults(final List<ScanResult> results)
    {
        log(DEBUG, "ScanImpl", "onBatchScanResults with " + results.size() + " result(s)");
        for(ScanResult result : results)
        {
            handleResult(result);
        }
    }

    /**
     * Stop scanning the devices.
     * @param internal Define if the scanning is stopped in an internal way. If `true`, the scanning is stopped without any condition check.
     * @return `true` if the processus succeeds, otherwise `false`.
     */
    private boolean stopScanInternal(final boolean internal)
    {
        // A limited scan ends only through calls with internal set to true.
        if(limitedScan && !internal)
        {
            log(WARN, "ScanImpl", "Can't stop scanning as scan is started with limited time");
            return false;
        }

        log(VERBOSE, "ScanImpl", "Stop scanning");
        // Cancelled here so an earlier timer cannot stop a later scan.
        if(scanTimer != null)
        {
            scanTimer.cancel();
            scanTimer = null;
        }

        // Cleared before updateScan so that onCycleEnded sees the scan as stopped.
        scanning = false;
        updateScan(false);
        return true;
    }


    /**
     * Callback when a BLE advertisement has been found.
     * @param result A Bluetooth LE scan result.
     */
    @Override
    public void onScanResult(final int callbackType, final ScanResult result)
    {
        log(DEBUG, "ScanImpl", "onScanResult with single result");

        // handle the result
        handleResult(result);
    }

    /**
     * Update the scan operation.
     * @param start   Start of the scanning, otherwise stop it.
     */
    private void updateScan(final boolean start)
    {
        log(INFO, "ScanImpl", (start ? "Start" : "Stop") + " scan");

        if(start)
        {
            scanning = true;

            final ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            builder.setUseHardwareBatchingIfSupported(false);
            final ScanSettings settings = builder.build();

            final List<ScanFilter> filters = new ArrayList<>();
            // Devices are matched by name in handleResult.
            filters.add(new ScanFilter.Builder().build());
            scanner.startScan(filters, settings, this);
            return;
        }

        scanning = false;
        scanner.stopScan(this);
        // Runs on every stop, including stops after a match or a scan failure.
        onCycleEnded();
    }



    /**
     * Callback when a BLE scan has been failed.
     * @param errorCode Error code to identify the error cause.
     */
    @Override
    public void onScanFailed(final int errorCode)
    {
        // Stops the scan and runs the end-of-cycle callback before the failure is reported.
        stopScanInternal(true);
        listener.onScanFailed(errorCode);
    }

    /**
     * Method called when a scanning cycle ended. If the scan was limited and the device was not found, the listener's onDeviceNotFound is
     * called; otherwise, if the scan is stopped, the listener's onScanStopped is called.
     */
    private void onCycleEnded()
    {
        // A limited scan that ends without a match reports onDeviceNotFound. limitedScan is cleared so
        // the next cycle end is not reported the same way.
        if(limitedScan && !scanning && !deviceFound)
        {
            log(DEBUG, "ScanImpl", "Limited scan cycle ended!");
            limitedScan = false;
            listener.onDeviceNotFound();
        }
        else if(!scanning)
        {
            log(DEBUG, "ScanImpl", "Unlimited scan cycle ended!");
            // After a match or an unlimited stop, deviceFound is reset and onScanStopped is
            // reported.
            deviceFound = false;
            listener.onScanStopped();
        }
        else
        {
            log(DEBUG, "ScanImpl", "Cycle ended but process still on!");
        }
    }

    /**
     * Handler for the first place received data is handled.
     * @param result Scan ScanResult to handle.
     */
    private void handleResult(final ScanResult result)
    {
        if(result == null)
        {
            return;
        }
        if(result.getScanRecord() == null)
        {
            // device returned has no scan record
            return;
        }
        if(result.getScanRecord().getDeviceName() == null)
        {
            // device returned has no scan record name
            return;
        }

        // The name comparison ignores case. If deviceName is null, no result matches.
        if(deviceName != null && deviceName.equalsIgnoreCase(result.getScanRecord().getDeviceName()))
        {
            final byte[] bytes = result.getScanRecord().getBytes();
            // Bytes up to index 29 are read below, so the record needs at least 30 bytes.
            if(bytes == null || bytes.length < 30)
            {
                // device returned a scan record too short to hold the device data
                return;
            }

            // Set before stopping so that onCycleEnded takes the onScanStopped branch. That
            // callback fires before onDeviceFound.
            synchronized(lock)
            {
                if(!scanning)
                {
                    return;
                }
                deviceFound = true;
                stopScanInternal(true);
            }

            final byte     shortPinInt   = bytes[29];
            // Bytes 25–26 give the integer part and bytes 27–28 the digits after the point. For
            // example, values 3 and 85 give "3.85". A fraction value of 5 reads as .5, not .05.
            final String vbatStr = ByteUtils.toInt(Arrays.copyOfRange(bytes, 25, 27)) + "." + ByteUtils.toInt(Arrays.copyOfRange(bytes, 27, 29));
            float          shortVbat     = Float.valueOf(vbatStr);
            // Parsed values above 10 are reported as 0.
            if(shortVbat > 10)
            {
                shortVbat = 0;
            }

            listener.onDeviceFound(result.getDevice(), result.getRssi(), shortPinInt, shortVbat);
        }
    }
}
