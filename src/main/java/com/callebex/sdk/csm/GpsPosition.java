package com.callebex.sdk.csm;

import com.callebex.sdk.core.convert.ByteUtils;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Represents the vehicle location.
 *
 */
public class GpsPosition {

    /**
     * Represent the absence of position as a byte array
     */
    public static final byte[] EMPTY_GPS = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    public Float latitude = null;
    public Float longitude = null;
    public DateTime captureDate;

    /**
     * Constructor which retrieve GPS from raw bytes
     *
     * @param gpsData
     */
    public GpsPosition(byte[] gpsData) {
        parseGpsData(gpsData);
    }

    /**
     * Parse a GPS byte data and store data in the current instance of
     * {@link GpsPosition}
     *
     * @param gpsData
     */
    private void parseGpsData(final byte[] gpsData) {
        // Null, empty or twelve zero bytes mean no position: both coordinates become 0 and
        // captureDate stays null.
        if (gpsData == null || gpsData.length <= 0 || Arrays.equals(gpsData, EMPTY_GPS)) { // if content is empty, do not parse it.
            this.longitude = 0f;
            this.latitude = 0f;
            this.captureDate = null;
            return;
        }

        // Bytes 0-3 hold longitude and 4-7 latitude, as float bits, then 8-11 epoch seconds.
        // Non-empty input under 4 bytes throws; 4 to 11 bytes are zero-padded by copyOfRange.
        this.latitude = Float.intBitsToFloat(ByteUtils.toInt(Arrays.copyOfRange(gpsData, 4, 8)));
        this.longitude = Float.intBitsToFloat(ByteUtils.toInt(Arrays.copyOfRange(gpsData, 0, 4)));
        // The 1000L multiply runs in long, so 1,700,000,000 seconds cannot overflow int.
        this.captureDate = new DateTime(ByteUtils.toInt(Arrays.copyOfRange(gpsData, 8, 12)) * 1000L, DateTimeZone.UTC);
    }

    public DateTime getCaptureDate() {
        return captureDate;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setCaptureDate(DateTime param) {
        this.captureDate = param;
    }

    public void setLatitude(Float param) {
        this.latitude = param;
    }

    public void setLongitude(Float param) {
        this.longitude = param;
    }

}
