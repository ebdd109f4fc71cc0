/*
 * Builds or updates the local key entity from data returned by the API. One method turns a list of
 * key tokens into virtual key entities ordered by token index, each linked to the given key. The
 * other copies an access response into a key, creating the key, its vehicle, its last vehicle
 * synthesis or its virtual key when absent. It updates each synthesis group only when the incoming
 * capture date is newer than the stored one. It mutates and returns the entity passed in, so
 * callers get the same object back when they supply one.
 */
package com.callebex.sdk.core.convert;

import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.dto.KeyToken;
import com.callebex.sdk.api.dto.Vehicle2;
import com.callebex.sdk.api.dto.VehicleStatus;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VirtualKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The type Key builder.
 */
public final class KeyBuilder {

    /**
     * To entities virtual keys list.
     *
     * @param key    the key
     * @param tokens the tokens
     * @return the list
     */
    public static List<VirtualKey> buildVirtualKeys(final Key key, final List<KeyToken> tokens) {
        final List<VirtualKey> virtualKeys = new ArrayList<>();
        // The caller's token list is sorted in place by index, so the output follows index order
        // rather than input order, and the list must be mutable and non-null.
        Collections.sort(tokens, new Comparator<KeyToken>() {
            @Override
            public int compare(final KeyToken o1, final KeyToken o2) {
                return o1.getIndex().compareTo(o2.getIndex());
            }
        });
        for (final KeyToken token : tokens) {
            final VirtualKey vkey = new VirtualKey();
            vkey.setTokenPart1(token.getTokenPart1());
            vkey.setTokenPart2(token.getTokenPart2());
            vkey.setBluetoothMacAddress(token.getBluetoothMacAddress());
            vkey.setBluetoothName(token.getBluetoothName());
            vkey.setRandom(token.getRandom());
            vkey.setT2(token.getT2());
            // Each virtual key points back to the same key entity.
            vkey.setKey(key);
            virtualKeys.add(vkey);
        }
        return virtualKeys;
    }


    /**
     * Build entities key object.
     *
     * @param key        the key
     * @param access     the access
     * @param setKeyUsed the set key used
     * @return the object
     */
    public static Key applyKeyResponse(Key key, final KeyAccess access, final boolean setKeyUsed) {
        // A null key is replaced by a new one, but a null access still returns null, discarding
        // that new key.
        if (key == null)
            key = new Key();
        if (access == null)
            return null;

        // Both dates are read without a null check, so the response must carry a begin date and an
        // end date.
        key.setStartDateScheduled(access.getBeginDate().toDate());
        key.setEndDateScheduled(access.getEndDate().toDate());
        key.setOtaId(access.getOtaId());
        key.setExtId(access.getExtId());
        key.setKeyArgs(access.getKeyArgs());
        key.setKeySensitiveArgs(access.getKeySensitiveArgs());
        // The existing vehicle entity is updated in place when present, otherwise a new one is
        // created; its fields are overwritten with the API values every time, with no date
        // comparison.
        if (access.getVehicle() != null) {
            Vehicle vehicle = key.getVehicle();
            final com.callebex.sdk.api.dto.Vehicle2 apiVehicle = access.getVehicle();
            Vehicle entity;
            if (vehicle == null) {
                entity = new Vehicle();
            } else {
                entity = vehicle;
            }
            if (apiVehicle == null) {
                entity = null;
            } else {
                entity.setVin(apiVehicle.getVin());
                entity.setOtaId(apiVehicle.getId());
                entity.setOtaExtId(apiVehicle.getExtId());
                entity.setPlate(apiVehicle.getPlate());
                entity.setModel(apiVehicle.getModel());
                entity.setBrand(apiVehicle.getBrand());
                entity.setEnabled(apiVehicle.isEnabled());
            }
            vehicle = entity;
            key.setVehicle(vehicle);
        }
        if (access.getVehicleSynthesis() != null) {
            Vehicle vehicle = key.getVehicle();
            final com.callebex.sdk.api.dto.VehicleStatus gen = access.getVehicleSynthesis();
            LastVehicleSynthesis entity;
            if (gen == null) {
                entity = null;
            } else {
                // An existing synthesis on the vehicle is reused, so the per-group date checks
                // below compare against what was stored before.
                if (vehicle != null && vehicle.getLastVehicleSynthesis() != null) {
                    entity = vehicle.getLastVehicleSynthesis();
                } else {
                    entity = new LastVehicleSynthesis();
                }
                // The core status fields move together and are replaced only when no capture date
                // is stored or the stored one is strictly earlier; for example, equal stored and
                // incoming dates leave them unchanged.
                if (null == entity.getLastCaptureDate() || ((null != entity.getLastCaptureDate() && entity.getLastCaptureDate().before(gen.getLastCaptureDate().toDate())))) {
                    entity.setDoorsState(gen.getDoorsState());
                    entity.setActiveDtcNumber(gen.getActiveDtcNumber());
                    entity.setBatteryVoltage(gen.getBatteryVoltage());
                    entity.setConnectedToCharger(gen.isConnectedToCharger());
                    entity.setEnergyType(gen.getEnergyType());
                    entity.setEngineRunning(gen.isEngineRunning());
                    entity.setFuelUnit(gen.getFuelUnit());
                    entity.setOdometerUnit(gen.getOdometerUnit());
                    entity.setLastCaptureDate(gen.getLastCaptureDate().toDate());
                    entity.setMalfunctionIndicatorLamp(gen.isMalfunctionIndicatorLamp());
                }

                // Mileage, energy, vehicle GPS and phone GPS each have their own capture date.
                // Each group is updated independently, only when the incoming group has a date
                // that is newer, so one response can refresh mileage while leaving GPS untouched.
                if (gen.getLastMileageCaptureDate() != null && (entity.getMileage() == null || entity.getLastMileageCaptureDate().before(gen.getLastMileageCaptureDate().toDate()))) {
                    entity.setMileage(gen.getMileage());
                    entity.setLastMileageCaptureDate(gen.getLastMileageCaptureDate().toDate());
                }
                if (gen.getLastEnergyCaptureDate() != null && (entity.getEnergyLevel() == null || entity.getLastEnergyCaptureDate().before(gen.getLastEnergyCaptureDate().toDate()))) {
                    entity.setLastEnergyCaptureDate(gen.getLastEnergyCaptureDate().toDate());
                    entity.setEnergyLevel(gen.getEnergyLevel());
                }
                if (gen.getGpsCoordinates() != null && gen.getGpsCoordinates().getLastCaptureDate() != null && (entity.getLastGpsCaptureDate() == null || (entity.getLastGpsCaptureDate() != null && entity.getLastGpsCaptureDate().before(gen.getGpsCoordinates().getLastCaptureDate().toDate())))) {
                    entity.setLastGpsCaptureDate(gen.getGpsCoordinates().getLastCaptureDate().toDate());
                    entity.setGpsLatitude(gen.getGpsCoordinates().getLatitude());
                    entity.setGpsLongitude(gen.getGpsCoordinates().getLongitude());
                }
                if (gen.getSdkGpsCoordinates() != null && gen.getSdkGpsCoordinates().getLastCaptureDate() != null && (entity.getPhoneGpsCaptureDate() == null || entity.getPhoneGpsCaptureDate().before(gen.getSdkGpsCoordinates().getLastCaptureDate().toDate()))) {
                    entity.setPhoneGpsCaptureDate(gen.getSdkGpsCoordinates().getLastCaptureDate().toDate());
                    // Phone coordinates and accuracy are narrowed to float for storage.
                    entity.setPhoneGpsLatitude(gen.getSdkGpsCoordinates().getLatitude().floatValue());
                    entity.setPhoneGpsLongitude(gen.getSdkGpsCoordinates().getLongitude().floatValue());
                    entity.setPhoneGpsAccuracy(gen.getSdkGpsCoordinates().getAccuracy().floatValue());
                }

            }
            // The synthesis is attached through the key's current vehicle, as set by the vehicle
            // block above or left from earlier.
            vehicle = key.getVehicle();
            vehicle.setLastVehicleSynthesis(entity);
        }
        // A single virtual key is applied only when the token list is absent or holds exactly one
        // entry. An empty list skips both branches and leaves the key's enabled and used state
        // unchanged.
        if (access.getVirtualKey() != null && (access.getVirtualKeys() == null || access.getVirtualKeys().size() == 1)) {
            VirtualKey virtualKey = key.getVirtualKey();
            final com.callebex.sdk.api.dto.KeyToken apiVirtualKey = access.getVirtualKey();
            VirtualKey entity;
            if (virtualKey == null) {
                entity = new VirtualKey();
            } else {
                entity = virtualKey;
            }
            if (apiVirtualKey == null) {
                entity = null;
            } else {
                entity.setTokenPart1(apiVirtualKey.getTokenPart1());
                entity.setTokenPart2(apiVirtualKey.getTokenPart2());
                entity.setBluetoothMacAddress(apiVirtualKey.getBluetoothMacAddress());
                entity.setBluetoothName(apiVirtualKey.getBluetoothName());
                entity.setRandom(apiVirtualKey.getRandom());
                entity.setT2(apiVirtualKey.getT2());
            }
            virtualKey = entity;
            // The key is enabled and its used flag set only once a virtual key is stored.
            if (virtualKey != null) {
                key.setVirtualKey(virtualKey);
                key.enable();
                key.setUsed(setKeyUsed);
            }
        } else if (access.getVirtualKeys() != null && access.getVirtualKeys().size() > 1) {
            // With several tokens no virtual key is stored here; the key is only enabled and given
            // the used flag.
            key.enable();
            key.setUsed(setKeyUsed);
        }
        return key;
    }
}
