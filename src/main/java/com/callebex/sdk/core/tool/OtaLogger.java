package com.callebex.sdk.core.tool;

import android.util.Log;

/**
 * OTA Logger.
 *
 */
public class OtaLogger {

    /**
     * Set through setDebugMode; none of the log methods in this class read it.
     */
    public static boolean DEBUG;

    /**
     * Get Debug Mode value
     *
     * @return the debug mode flag
     */
    public static boolean isInDebugMode() {
        return DEBUG;
    }

    /**
     * Log Methods (classic). The level is clamped between
     * {@link Log#VERBOSE} and {@link Log#ASSERT}.
     *
     * @param level Level of the log
     * @param tag Tag of the log
     * @param msg Message which should be put in log
     */
    public static void log(int level, String tag, String msg) {
        // Clamps to the Android level range, so 0 becomes VERBOSE and 99 becomes ASSERT before
        // dispatch.
        if (level < Log.VERBOSE) {
            level = Log.VERBOSE;
        } else if (level > Log.ASSERT) {
            level = Log.ASSERT;
        }

        logClassic(level, tag, msg);
    }

    /**
     * Classic log mode (Using the classic simple log function of Android).
     * Only {@link Log#ASSERT} messages are written.
     *
     * @param level
     * @param tag
     * @param msg
     */
    public static void logClassic(int level, String tag, String msg) {
        // Every level other than ASSERT, DEBUG included, falls through without output.
        switch (level) {
            case Log.DEBUG:
                break;
            case Log.ASSERT:
                Log.wtf(tag, msg);
                break;
            default:
                break;
        }
    }

    public static void setDebugMode(boolean debugMode) {
        DEBUG = debugMode;
    }

    /**
     * Log a message at debug level.
     *
     * @param tag
     * @param msg
     */
    public static void log(String tag, String msg) {
        logClassic(Log.DEBUG, tag, msg);
    }

}
