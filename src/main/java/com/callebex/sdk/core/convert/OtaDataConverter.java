/*
 * Converts stored SDK records and API transfer objects into the public Ota* objects returned to
 * callers. Synthesis records become OtaVehicleData, keys become OtaKey with a nested OtaVehicle,
 * and API vehicles become OtaVehicle with an OtaLastVehicleData snapshot. The list methods call
 * the single-item converters in input order, and toOtaKey uses toLastVehicleData for the nested
 * vehicle's snapshot. Null handling differs from method to method. Some methods return null for
 * null or empty input, while toOtaKeyList and toOtaVehicleList iterate their argument directly and
 * keep null entries in place.
 */
package com.callebex.sdk.core.convert;

import com.callebex.sdk.api.dto.Vehicle2;
import com.callebex.sdk.api.dto.VehicleStatus;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicle;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Internal Sdk Object conversion to Object exposed
 *
 */
public final class OtaDataConverter {


    /**
     * Builds a value only when the record holds a raw synthesis, and returns null otherwise. Most
     * measurements are read through getSynthesis(). The BLE flag, door state, GPS values and
     * operation fields come directly from the record.
     */
    public static OtaVehicleData toOtaVehicleData(VehicleSynthesis vehicleSynthesis) {
        if ((vehicleSynthesis != null) && (vehicleSynthesis.getRawSynthesis() != null)) {
            OtaVehicleData v = new OtaVehicleData(vehicleSynthesis.getId());
            v.setIsBleCaptured(vehicleSynthesis.isBleCaptured());
            v.setDate(vehicleSynthesis.getSynthesis().getDate());
            v.setConnectedToCharger(vehicleSynthesis.getSynthesis().isConnectedToLoader());
            v.setDoorsState(vehicleSynthesis.getDoorsState());
            v.setEnergyCurrent(vehicleSynthesis.getSynthesis().getEnergyCurrent());
            v.setFuelUnit(vehicleSynthesis.getSynthesis().getFuelUnit());
            v.setEnergyStart(vehicleSynthesis.getSynthesis().getEnergyStart());
            v.setEngineRunning(vehicleSynthesis.getSynthesis().isEngineRunning());
            v.setGpsAccuracy(vehicleSynthesis.getGpsAccuracy());
            // A missing GPS capture date is replaced by the current time, so callers always
            // receive a date. A stored date is rebuilt from its epoch milliseconds.
            v.setGpsCaptureDate(vehicleSynthesis.getGpsCaptureDate() == null ? new DateTime() : new DateTime(vehicleSynthesis.getGpsCaptureDate().getTime()));
            v.setGpsLatitude(vehicleSynthesis.getGpsLatitude());
            v.setGpsLongitude(vehicleSynthesis.getGpsLongitude());
            v.setMalfunctionIndicatorLamp(vehicleSynthesis.getSynthesis().isMalfunctionIndicatorLamp());
            v.setMileageCurrent(vehicleSynthesis.getSynthesis().getMileageCurrent());
            v.setMileageStart(vehicleSynthesis.getSynthesis().getMileageStart());
            v.setActiveDtcErrorCode(vehicleSynthesis.getSynthesis().getActiveDtcErrorCode());
            v.setOdometerUnit(vehicleSynthesis.getSynthesis().getOdometerUnit());
            v.setOperationState(vehicleSynthesis.getOperationState());
            v.setOperationCode(vehicleSynthesis.getOperationCode());
            v.setBatteryVoltage(vehicleSynthesis.getSynthesis().getBatteryVoltage());
            v.setDistanceType(vehicleSynthesis.getSynthesis().getDistanceType());
            v.setDoorsLocked(vehicleSynthesis.getSynthesis().isDoorsLocked());
            v.setEnergyType(vehicleSynthesis.getSynthesis().getEnergyType());
            return v;
        }
        return null;
    }

    /**
     * Null or empty input yields null rather than an empty list. A record without a raw synthesis
     * becomes a null entry, so the output keeps the input's size and order.
     */
    public static List<OtaVehicleData> toOtaVehicleDataList(List<VehicleSynthesis> vehicleSynthesisList) {
        if ((vehicleSynthesisList != null) && (!vehicleSynthesisList.isEmpty())) {
            List<OtaVehicleData> otaVehicleDataList = new ArrayList<>();
            for (VehicleSynthesis vehicleSynthesis : vehicleSynthesisList) {
                otaVehicleDataList.add(toOtaVehicleData(vehicleSynthesis));
            }
            return otaVehicleDataList;
        } else {
            return null;
        }
    }

    /**
     * The list itself must not be null. Null keys become null entries in the result.
     */
    public static List<OtaKey> toOtaKeyList(List<Key> keyList) {
        List<OtaKey> otaKeyList = new ArrayList<>();
        for (Key key : keyList) {
            otaKeyList.add(toOtaKey(key));
        }
        return otaKeyList;
    }

    /**
     * Each input vehicle yields exactly one output entry, null for a null vehicle, so positions
     * line up with the input. A vehicle with no status gets a null last-data snapshot.
     */
    public static List<OtaVehicle> toOtaVehicleList(List<Vehicle2> vehicle2List) {
        List<OtaVehicle> otaVehicleList = new ArrayList<>();
        for (Vehicle2 vehicle2DTO : vehicle2List) {
            OtaVehicle otaVehicle = null;
            if (vehicle2DTO != null) {
                otaVehicle = new OtaVehicle();
                otaVehicle.setOtaExtId(vehicle2DTO.getExtId());
                otaVehicle.setOtaId(vehicle2DTO.getId());
                otaVehicle.setVin(vehicle2DTO.getVin());
                otaVehicle.setBrand(vehicle2DTO.getBrand());
                otaVehicle.setModel(vehicle2DTO.getModel());
                otaVehicle.setPlate(vehicle2DTO.getPlate());
                otaVehicle.setEnabled(vehicle2DTO.isEnabled());

                OtaLastVehicleData otaLastVehicleData = null;
                VehicleStatus vehicleStatus = vehicle2DTO.getVehicleSynthesis();
                if (null != vehicleStatus) {
                    // A new snapshot is built for each vehicle. Each block below copies one group
                    // of values together with its own capture date, and only when the snapshot has
                    // no date for that group yet or holds an older one.
                    otaLastVehicleData = new OtaLastVehicleData();
                    // The general group covers doors, DTC count, battery, charger, engine, units
                    // and the malfunction lamp. On this path vehicleStatus.getLastCaptureDate() is
                    // converted with toDate(), so it must be non-null.
                    if ((otaLastVehicleData.getLastCaptureDate() == null) ||
                            (otaLastVehicleData.getLastCaptureDate().before(vehicleStatus.getLastCaptureDate().toDate()))) {
                        otaLastVehicleData.setDoorsState(vehicleStatus.getDoorsState());
                        otaLastVehicleData.setActiveDtcNumber(vehicleStatus.getActiveDtcNumber());
                        otaLastVehicleData.setBatteryVoltage(vehicleStatus.getBatteryVoltage());
                        otaLastVehicleData.setConnectedToCharger(vehicleStatus.isConnectedToCharger());
                        otaLastVehicleData.setEnergyType(vehicleStatus.getEnergyType());
                        otaLastVehicleData.setEngineRunning(vehicleStatus.isEngineRunning());
                        otaLastVehicleData.setFuelUnit(vehicleStatus.getFuelUnit());
                        otaLastVehicleData.setOdometerUnit(vehicleStatus.getOdometerUnit());
                        otaLastVehicleData.setLastCaptureDate(vehicleStatus.getLastCaptureDate().toDate());
                        otaLastVehicleData.setMalfunctionIndicatorLamp(vehicleStatus.isMalfunctionIndicatorLamp());
                    }

                    // Mileage and its date are copied only when the status carries a mileage
                    // capture date. A null mileage in the snapshot counts as nothing to compare,
                    // so the date check is skipped in that case.
                    if ((vehicleStatus.getLastMileageCaptureDate() != null) &&
                            ((otaLastVehicleData.getMileage() == null) ||
                                    (otaLastVehicleData.getLastMileageCaptureDate().before(vehicleStatus.getLastMileageCaptureDate().toDate())))) {
                        otaLastVehicleData.setMileage(vehicleStatus.getMileage());
                        otaLastVehicleData.setLastMileageCaptureDate(vehicleStatus.getLastMileageCaptureDate().toDate());
                    }

                    // Energy level follows the same rule, with the snapshot's energy level
                    // standing in for the mileage check.
                    if ((vehicleStatus.getLastEnergyCaptureDate() != null) &&
                            ((otaLastVehicleData.getEnergyLevel() == null) ||
                                    (otaLastVehicleData.getLastEnergyCaptureDate().before(vehicleStatus.getLastEnergyCaptureDate().toDate())))) {
                        otaLastVehicleData.setLastEnergyCaptureDate(vehicleStatus.getLastEnergyCaptureDate().toDate());
                        otaLastVehicleData.setEnergyLevel(vehicleStatus.getEnergyLevel());
                    }

                    // Vehicle-reported GPS needs both the coordinates object and its capture date.
                    // Latitude and longitude are passed on without conversion.
                    if ((vehicleStatus.getGpsCoordinates() != null) && (vehicleStatus.getGpsCoordinates().getLastCaptureDate() != null) &&
                            ((otaLastVehicleData.getLastGpsCaptureDate() == null) ||
                                    (otaLastVehicleData.getLastGpsCaptureDate().before(vehicleStatus.getGpsCoordinates().getLastCaptureDate().toDate())))) {
                        otaLastVehicleData.setLastGpsCaptureDate(vehicleStatus.getGpsCoordinates().getLastCaptureDate().toDate());
                        otaLastVehicleData.setGpsLatitude(vehicleStatus.getGpsCoordinates().getLatitude());
                        otaLastVehicleData.setGpsLongitude(vehicleStatus.getGpsCoordinates().getLongitude());
                    }

                    // Phone-side GPS follows the same date rule but unboxes accuracy, longitude
                    // and latitude to float, so each must be non-null once a capture date is
                    // present.
                    if ((vehicleStatus.getSdkGpsCoordinates() != null) && (vehicleStatus.getSdkGpsCoordinates().getLastCaptureDate() != null) &&
                            ((otaLastVehicleData.getSdkGpsCaptureDate() == null) ||
                                    (otaLastVehicleData.getSdkGpsCaptureDate().before(vehicleStatus.getSdkGpsCoordinates().getLastCaptureDate().toDate())))) {
                        otaLastVehicleData.setSdkGpsCaptureDate(vehicleStatus.getSdkGpsCoordinates().getLastCaptureDate().toDate());
                        otaLastVehicleData.setSdkGpsAccuracy(vehicleStatus.getSdkGpsCoordinates().getAccuracy().floatValue());
                        otaLastVehicleData.setSdkGpsLongitude(vehicleStatus.getSdkGpsCoordinates().getLongitude().floatValue());
                        otaLastVehicleData.setSdkGpsLatitude(vehicleStatus.getSdkGpsCoordinates().getLatitude().floatValue());
                    }
                }
                otaVehicle.setLastVehicleData(otaLastVehicleData);
            }
            otaVehicleList.add(otaVehicle);
        }
        return otaVehicleList;
    }

    /**
     * Returns null for null input. Otherwise it copies the stored snapshot field by field, passing
     * dates and values unchanged. The record's phone GPS fields go into the result's sdkGps
     * fields, matching the sdkGps values that toOtaVehicleList fills from the API.
     */
    public static OtaLastVehicleData toLastVehicleData(LastVehicleSynthesis lastVehicleSynthesis) {
        if (lastVehicleSynthesis == null) {
            return null;
        }
        OtaLastVehicleData otaLastVehicleData = new OtaLastVehicleData();

        otaLastVehicleData.setConnectedToCharger(lastVehicleSynthesis.isConnectedToCharger());
        otaLastVehicleData.setEnergyType(lastVehicleSynthesis.getEnergyType());
        otaLastVehicleData.setActiveDtcNumber(lastVehicleSynthesis.getActiveDtcNumber());
        otaLastVehicleData.setBatteryVoltage(lastVehicleSynthesis.getBatteryVoltage());
        otaLastVehicleData.setDoorsState(lastVehicleSynthesis.getDoorsState());
        otaLastVehicleData.setEnergyLevel(lastVehicleSynthesis.getEnergyLevel());
        otaLastVehicleData.setOdometerUnit(lastVehicleSynthesis.getOdometerUnit());
        otaLastVehicleData.setMileage(lastVehicleSynthesis.getMileage());
        otaLastVehicleData.setMalfunctionIndicatorLamp(lastVehicleSynthesis.isMalfunctionIndicatorLamp());
        otaLastVehicleData.setLastMileageCaptureDate(lastVehicleSynthesis.getLastMileageCaptureDate());
        otaLastVehicleData.setLastGpsCaptureDate(lastVehicleSynthesis.getLastGpsCaptureDate());
        otaLastVehicleData.setLastEnergyCaptureDate(lastVehicleSynthesis.getLastEnergyCaptureDate());
        otaLastVehicleData.setGpsLongitude(lastVehicleSynthesis.getGpsLongitude());
        otaLastVehicleData.setGpsLatitude(lastVehicleSynthesis.getGpsLatitude());
        otaLastVehicleData.setFuelUnit(lastVehicleSynthesis.getFuelUnit());
        otaLastVehicleData.setLastCaptureDate(lastVehicleSynthesis.getLastCaptureDate());
        otaLastVehicleData.setEngineRunning(lastVehicleSynthesis.isEngineRunning());
        otaLastVehicleData.setSdkGpsAccuracy(lastVehicleSynthesis.getPhoneGpsAccuracy());
        otaLastVehicleData.setSdkGpsCaptureDate(lastVehicleSynthesis.getPhoneGpsCaptureDate());
        otaLastVehicleData.setSdkGpsLatitude(lastVehicleSynthesis.getPhoneGpsLatitude());
        otaLastVehicleData.setSdkGpsLongitude(lastVehicleSynthesis.getPhoneGpsLongitude());

        return otaLastVehicleData;
    }

    /**
     * Returns null for a null key. Scheduled start and end dates are wrapped in Joda DateTime, and
     * the remaining key fields, including sensitive args, are copied as they are.
     */
    public static OtaKey toOtaKey(Key key) {
        OtaKey otaKey = new OtaKey();
        if (key == null) {
            return null;
        }
        otaKey.setBeginDate(new DateTime(key.getStartDateScheduled()));
        otaKey.setEndDate(new DateTime(key.getEndDateScheduled()));
        otaKey.setExtId(key.getExtId());
        otaKey.setOtaId(key.getOtaId());
        otaKey.setEnabled(key.isEnabled());
        otaKey.setIsUsed(key.isUsed());
        otaKey.setKeyArgs(key.getKeyArgs());
        otaKey.setKeySensitiveArgs(key.getKeySensitiveArgs());

        // The stored vehicle is flattened into a new OtaVehicle. Its last-vehicle data is set only
        // when a stored snapshot exists, and stays unset otherwise.
        if (key.getVehicle() != null) {
            OtaVehicle otaVehicle = new OtaVehicle();
            otaVehicle.setVin(key.getVehicle().getVin());
            otaVehicle.setOtaExtId(key.getVehicle().getOtaExtId());
            otaVehicle.setOtaId(key.getVehicle().getOtaId());
            otaVehicle.setPlate(key.getVehicle().getPlate());
            otaVehicle.setModel(key.getVehicle().getModel());
            otaVehicle.setBrand(key.getVehicle().getBrand());
            otaVehicle.setEnabled(key.getVehicle().isEnabled());
            if (key.getVehicle().getLastVehicleSynthesis() != null) {
                otaVehicle.setLastVehicleData(toLastVehicleData(key.getVehicle().getLastVehicleSynthesis()));
            }
            otaKey.setVehicle(otaVehicle);
        }
        return otaKey;
    }
}
