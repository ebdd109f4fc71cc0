/*
 * Decodes a hex-encoded vehicle status frame into public fields and records whether it passed its
 * checksum. The constructor and setRawSynthesis both store the string and run createFromRawString.
 * That method XORs every byte after the first and compares the result to that first byte. Only on
 * a match does it slice fixed hex character ranges into mileage, energy, units, flags, voltage and
 * time. Values that hit their all-ones maximum are replaced by UNAVAILABLE_VALUE after the
 * fractional readings are built.
 */
package com.callebex.sdk.csm;

import org.joda.time.DateTime;

/**
 * Representation of the Vehicle data (appointment date, battery voltage, etc.).
 *
 */
public class Synthesis {

    /**
     * All-ones 24-bit and 7-bit field values mark a reading as unavailable; UNAVAILABLE_VALUE (-1)
     * replaces them, and a timestamp reading of -1 means no time was given.
     */
    public static final int MAX_MILEAGE_VALUE = 0x00FFFFFF;
    public static final int MAX_FUEL_VALUE = 0x0000007F;
    public static final int UNAVAILABLE_VALUE = -1;

    public float mileageCurrent;
    public int mileageStart;
    public DistanceType distanceType;
    public EnergyType energyType;
    public int energyStart;
    public float energyCurrent;
    public long timestamp;
    public DateTime date;
    public FuelUnit fuelUnit;
    public OdometerUnit odometerUnit;
    public boolean doorsLocked;
    public boolean engineRunning;
    public boolean connectedToLoader;
    public float batteryVoltage;
    public boolean malfunctionIndicatorLamp;
    public int activeDtcErrorCode;
    public int synthesisVersion;
    /**
     * Hex text with two characters per byte; parsing reads up to character 40, so it needs an even
     * length of at least 40 characters, or substring and Integer.valueOf throw.
     */
    public String rawSynthesis;
    public boolean isSynthesisValid;

    public Synthesis(String rawSynthesis) {
        this.rawSynthesis = rawSynthesis;
        this.isSynthesisValid = createFromRawString(this.rawSynthesis);
    }

    /**
     * Fill fields with data contained in packet.
     *
     * @param rawSynthesis
     */
    private boolean createFromRawString(String rawSynthesis) {
        // XOR-ing the checksum from the second byte to the end.
        int checksumResult = 0;
        // Byte 0 is the checksum, so the XOR starts at character 2; e.g. following bytes 0x01,
        // 0x02, 0x04 give 0x07, which must equal byte 0.
        for (int index = 2; index < rawSynthesis.length(); index += 2) {
            int synthesisHex = Integer.valueOf(rawSynthesis.substring(index, index + 2), 16);
            checksumResult= checksumResult ^ synthesisHex;
        }

        // Cut the checksum to have only first byte value
        checksumResult = 0x000000FF & checksumResult;

        int checksumByte = Integer.valueOf(rawSynthesis.substring(0, 2), 16);

        // Compare the checksum with the byte one
        if (Integer.valueOf(checksumResult).equals(Integer.valueOf(checksumByte))) {
            // parse
            // integer value of current mileage
            int bytes = Integer.valueOf(rawSynthesis.substring(2, 8), 16);
            // energy type
            this.energyType = EnergyType.valueOf((Integer.valueOf(rawSynthesis.substring(8, 10), 16) >> 7) & 0xFF);
            // parse integer value of current energy
            int bytes2 = Integer.valueOf(rawSynthesis.substring(8, 10), 16) & 0x7F;
            // parse integer value of mileage start
            this.mileageStart = Integer.valueOf(rawSynthesis.substring(10, 16), 16);

            // distance type
            this.distanceType = DistanceType.valueOf((Integer.valueOf(rawSynthesis.substring(16, 18), 16) >> 7) & 0xFF);
            // parse integer value of energy start
            this.energyStart = Integer.valueOf(rawSynthesis.substring(16, 18), 16) & 0x7F;

            // Eight hex digits are read as a long, then cast to int, so 0xFFFFFFFF becomes -1
            // (UNAVAILABLE_VALUE) and values from 0x80000000 upward turn negative.
            this.timestamp = (int) Long.parseLong(rawSynthesis.substring(18, 26), 16);

            // parse fuel unit
            this.fuelUnit = FuelUnit.valueOf((Integer.valueOf(rawSynthesis.substring(26, 28), 16) & 0xE0) >> 5);
            // parse doors locked flag
            this.doorsLocked = ((Integer.valueOf(rawSynthesis.substring(26, 28), 16).byteValue() & 0x10) >> 4) == 1;
            // parse engine running flag
            this.engineRunning = ((Integer.valueOf(rawSynthesis.substring(26, 28), 16).byteValue() & 0x08) >> 3) == 1;
            // parse connected to loader flag
            this.connectedToLoader = (Integer.valueOf(rawSynthesis.substring(26, 28), 16).byteValue() & 0x04) != 0;
            // parse malfunction indicator lamp flag
            this.malfunctionIndicatorLamp = (Integer.valueOf(rawSynthesis.substring(26, 28), 16) & 0x01) != 0;
            // parse decimal part of current energy
            int bytes3 = Integer.valueOf(rawSynthesis.substring(28, 30), 16) & 0x7F;
            // parse battery voltage
            this.batteryVoltage = (float) (Integer.valueOf(rawSynthesis.substring(30, 32), 16) / 10.0);
            // parse active dtc error code
            this.activeDtcErrorCode = Integer.valueOf(rawSynthesis.substring(32, 34), 16);
            // parse synthesis version
            this.synthesisVersion = Integer.valueOf(rawSynthesis.substring(34, 36), 16);
            // parse decimal part of current mileage
            int bytes4 = Integer.valueOf(rawSynthesis.substring(36, 38), 16) & 0x7F;
            // parse odometer unit
            this.odometerUnit = OdometerUnit.valueOf((Integer.valueOf(rawSynthesis.substring(38, 40), 16) >> 4) & 0x03);

            // A fractional byte of 0x7F is treated as zero; both fractional reads were already
            // masked to 7 bits, so they range 0 to 127.
            if (bytes4 == 0x7F) {
                bytes4 = 0;
            }
            if (bytes3 == 0x7F) {
                bytes3 = 0;
            }

            // The fraction is appended as decimal digits, not divided: integer 1234 with fraction
            // 5 gives 1234.5, and with fraction 45 gives 1234.45. This must run before the
            // unavailable checks below, which overwrite it.
            this.mileageCurrent = Float.valueOf(bytes + "." + bytes4);
            this.energyCurrent = Float.valueOf(bytes2 + "." + bytes3);
            // The -1 case comes from the int cast above; it falls back to the current time instead
            // of decoding an instant.
            if (timestamp == UNAVAILABLE_VALUE) {
                this.date = DateTime.now();
            } else {
                // Seconds are scaled to milliseconds in long arithmetic and read in the default
                // time zone; negative timestamps from the cast give instants before 1970.
                this.date = new DateTime(timestamp * 1000);
            }

            // If the mileage is too big, then it is not available.
            if (bytes == MAX_MILEAGE_VALUE) {
                // Checked against the 24-bit integer part, so 0xFFFFFF with any fraction reports
                // -1.
                this.mileageCurrent = UNAVAILABLE_VALUE;
            }

            // If the mileage start is too big, then it is not available.
            if (mileageStart == MAX_MILEAGE_VALUE) {
                this.mileageStart = UNAVAILABLE_VALUE;
            }

            // If the energy is too big, then it is not available.
            if (bytes2 == MAX_FUEL_VALUE) {
                // The energy integer is 7 bits wide, so 0x7F is its all-ones marker.
                this.energyCurrent = UNAVAILABLE_VALUE;
            }

            // If the energy start is too big, then it is not available.
            if (energyStart == MAX_FUEL_VALUE) {
                this.energyStart = UNAVAILABLE_VALUE;
            }

            return true;
        }

        // On a checksum mismatch nothing is assigned, so after setRawSynthesis the fields keep
        // their values from the previous parse while isSynthesisValid becomes false.
        return false;
    }

    public int getActiveDtcErrorCode() {
        return activeDtcErrorCode;
    }

    /**
     * Tenths of a volt, so a raw byte 0x7E (126) reads as 12.6.
     */
    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public DateTime getDate() {
        return date;
    }

    /**
     * Only bit 7 of the energy start byte feeds this, so parsing yields DISTANCE_SINCE_CLEARANCE
     * or ODOMETER, never UNKNOWN.
     */
    public DistanceType getDistanceType() {
        return distanceType;
    }

    public float getEnergyCurrent() {
        return energyCurrent;
    }

    public int getEnergyStart() {
        return energyStart;
    }

    /**
     * Taken from bit 7 of the current energy byte, so parsing yields only FUEL or ELECTRIC.
     */
    public EnergyType getEnergyType() {
        return energyType;
    }

    /**
     * Parsed from the top three flag bits; values 3 to 7 map to UNKNOWN.
     */
    public FuelUnit getFuelUnit() {
        return fuelUnit;
    }

    public float getMileageCurrent() {
        return mileageCurrent;
    }

    public int getMileageStart() {
        return mileageStart;
    }

    /**
     * Parsed from bits 4 and 5 of the last byte; values 2 and 3 map to UNKNOWN.
     */
    public OdometerUnit getOdometerUnit() {
        return odometerUnit;
    }

    public String getRawSynthesis() {
        return rawSynthesis;
    }

    public int getSynthesisVersion() {
        return synthesisVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isConnectedToLoader() {
        return connectedToLoader;
    }

    public boolean isDoorsLocked() {
        return doorsLocked;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public boolean isMalfunctionIndicatorLamp() {
        return malfunctionIndicatorLamp;
    }

    public boolean isSynthesisValid() {
        return isSynthesisValid;
    }

    public void setActiveDtcErrorCode(int activeDtcErrorCode) {
        this.activeDtcErrorCode = activeDtcErrorCode;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setConnectedToLoader(boolean connectedToLoader) {
        this.connectedToLoader = connectedToLoader;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setDistanceType(DistanceType distanceType) {
        this.distanceType = distanceType;
    }

    public void setDoorsLocked(boolean doorsLocked) {
        this.doorsLocked = doorsLocked;
    }

    public void setEnergyCurrent(float energyCurrent) {
        this.energyCurrent = energyCurrent;
    }

    public void setEnergyStart(int energyStart) {
        this.energyStart = energyStart;
    }

    public void setEnergyType(EnergyType energyType) {
        this.energyType = energyType;
    }

    public void setEngineRunning(boolean engineRunning) {
        this.engineRunning = engineRunning;
    }

    public void setFuelUnit(FuelUnit fuelUnit) {
        this.fuelUnit = fuelUnit;
    }

    public void setMalfunctionIndicatorLamp(boolean malfunctionIndicatorLamp) {
        this.malfunctionIndicatorLamp = malfunctionIndicatorLamp;
    }

    public void setMileageCurrent(float mileageCurrent) {
        this.mileageCurrent = mileageCurrent;
    }

    public void setMileageStart(int mileageStart) {
        this.mileageStart = mileageStart;
    }

    public void setOdometerUnit(OdometerUnit odometerUnit) {
        this.odometerUnit = odometerUnit;
    }

    /**
     * Re-parses the new text; see the note on a failed checksum.
     */
    public void setRawSynthesis(String rawSynthesis) {
        this.rawSynthesis = rawSynthesis;
        this.isSynthesisValid = createFromRawString(this.rawSynthesis);
    }

    /**
     * Overwrites only the flag; the parsed fields are not recomputed.
     */
    public void setSynthesisValid(boolean isSynthesisValid) {
        this.isSynthesisValid = isSynthesisValid;
    }

    public void setSynthesisVersion(int synthesisVersion) {
        this.synthesisVersion = synthesisVersion;
    }

    /**
     * Does not update date, which was derived from the timestamp during parsing.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
