package com.callebex.sdk.ble;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import static android.util.Log.VERBOSE;
import static android.util.Log.WARN;
import static com.callebex.sdk.core.tool.OtaLogger.log;

/**
 * Keeps at most one Timer per request ID. Subclasses receive expiries through onTimeout.
 */
public abstract class BleTimerManager
{
    /** Logger's tag used to log in the Android console the different information returned during the process of the SDK code. */
    public String          logTag  = "SdkBleTimer";
    /** Map or HashMap containing the Timer indexed by a reference, identifying the request associated with the Timer. */
    public HashMap<Integer, Timer> timers = new HashMap<>();

    /**
     * Constructor of {@link BleTimerManager} used to create an instance of a timer manager used to start and stop Timer.
     * @param tag Logger's tag used to log in the Android console the different information returned during the process of the SDK code.
     */
    public BleTimerManager(final String tag) { this.logTag = tag; }

    /**
     * Stop a Timer based on the unique identity of the request stored in the Timer manager.
     * @param id {@link Integer} value which is the unique identity of the request stored in the Timer manager.
     **/
    public final synchronized void stopTimer(final int id)
    {
        // An unknown ID only logs a warning.
        if(!timers.containsKey(id))
        {
            log(WARN, logTag, "Cannot stop timer because ID#" + id + " has not been registered");
            return;
        }

        // An ID mapped to null stays in the map, so startTimer keeps refusing that ID.
        if(timers.get(id) != null)
        {
            log(VERBOSE, logTag, "Stop timer with ID#" + id);
            timers.get(id).cancel();
            timers.remove(id);
            return;
        }

        log(WARN, logTag, "Cannot stop timer because ID#" + id + " is null");
     }

    /**
     * Stop all the Timer stored in the Timer manager.
     */
    public final synchronized void stopAllTimers()
    {
        log(VERBOSE, logTag, "Stop all timers");
        // Null entries are skipped. clear then frees every ID for reuse.
        for (Timer t : timers.values())
        {
            if (t != null)
            {
                t.cancel();
            }
        }
        timers.clear();
    }

    /**
     * This method starts a Timer with specified duration (timeInMs). If the Timer associated with the request reaches the maximum time defined by timeInMs,
     * {@link #onTimeout(int)} is called and the Timer is removed from the manager.
     * @param id Identity of the request started with a Timer.
     * @param timeInMs Indicate for how long the Timer should run before triggering a timeout (in milliseconds).
     */
    public final synchronized void startTimer(final int id, final int timeInMs)
    {
        // A duplicate ID is ignored, and the running timer keeps its original deadline. Call
        // stopTimer first to restart it.
        if(timers.containsKey(id))
        {
            log(WARN, logTag, "Timer already started with this ID");
            return;
        }
        log(VERBOSE, logTag, "Start timer with ID#" + id);
        // Each ID gets its own Timer, and so its own thread.
        final Timer timer = new Timer();
        timers.put(id, timer);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                log(WARN, logTag, "Timeout reached for ID#" + id);
                // Runs on the Timer's thread before the ID is removed. A startTimer call for the
                // same ID from inside onTimeout is therefore ignored.
                onTimeout(id);
                synchronized (BleTimerManager.this)
                {
                    if (timers.get(id) == timer)
                    {
                        timers.remove(id);
                    }
                }
                timer.cancel();
            }
        }, timeInMs);
    }

    /**
     * Called when a Timer times out. The Timer identified by the id parameter is removed from the manager after this method returns.
     * @param id Identity (request) of the Timer who timed out.
     **/
    public abstract void onTimeout(final int id);
}
