package com.callebex.sdk;

import unnamed.DrawableResources;
import unnamed.IntegerResources;
import unnamed.StringResources;
import unnamed.XmlResources;

/**
 * Resource ids of the SDK, taken from the resource classes.
 */
public final class R
{
    public static final class drawable
    {
        public static  int ic_launcher = DrawableResources.ic_launcher;
    }

    public static final class xml
    {
        public static  int apdu_service = XmlResources.apdu_service;
    }

    public static final class string
    {
        public static  int aiddescription = StringResources.aiddescription;
        public static  int foreground_service_started = StringResources.foreground_service_started;

        public static  int servicedesc = StringResources.servicedesc;
        public static  int sdk_version = StringResources.sdk_version;
    }

    public static final class integer
    {
        public static  int default_scanner_time = IntegerResources.default_scanner_time;
        public static  int default_gps_recurrency_time = IntegerResources.default_gps_recurrency_time;
        public static  int default_scan_interval_time = IntegerResources.default_scan_interval_time;
        public static  int default_ble_timeout_time = IntegerResources.default_ble_timeout_time;
        public static  int default_ble_timeout_connect_time = IntegerResources.default_ble_timeout_connect_time;
        public static  int default_scan_distance_from_car = IntegerResources.default_scan_distance_from_car;
        public static  int default_inactivity_time = IntegerResources.default_inactivity_time;
    }

}
