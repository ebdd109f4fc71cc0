/*
 * Copies seven R.integer ids into static final fields of one class.
 */
package unnamed;

import sg.qi.slick.R;

/**
 * Integer ids of the key SDK, taken from the generated R of the app.
 */
public final class IntegerResources {
    /**
     * Each field holds a resource id, not the configured number; the value comes from
     * Resources.getInteger with this id.
     */
    public static final int default_scanner_time = R.integer.default_scanner_time;
    public static final int default_gps_recurrency_time = R.integer.default_gps_recurrency_time;
    public static final int default_scan_interval_time = R.integer.default_scan_interval_time;
    public static final int default_ble_timeout_time = R.integer.default_ble_timeout_time;
    public static final int default_ble_timeout_connect_time = R.integer.default_ble_timeout_connect_time;
    public static final int default_scan_distance_from_car = R.integer.default_scan_distance_from_car;
    public static final int default_inactivity_time = R.integer.default_inactivity_time;
}
