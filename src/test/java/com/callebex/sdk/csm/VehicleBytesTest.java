/*
 * Robolectric runs two checks here. One checks that Synthesis decodes a 20-byte hex frame into the
 * vehicle's values, and that CsmConverter turns classic and extended event bytes into operations
 * and door states. The synthesis helper writes a correct checksum, so frames differ only in their
 * payload. The second test sets the checksum byte to zero and checks that validation then fails.
 */
package com.callebex.sdk.csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callebex.sdk.core.convert.ByteUtils;
import com.callebex.sdk.core.convert.CsmConverter;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vehicle box's synthesis and event bytes as the SDK reads them after a BLE read or notification. */
@RunWith(RobolectricTestRunner.class)
public class VehicleBytesTest {

    /** 20 synthesis bytes; byte 0 is set to the XOR of bytes 1..19. */
    private static String synthesis(int... b) {
        byte[] bytes = new byte[20];
        // b must hold at least 19 values: fewer throw ArrayIndexOutOfBoundsException, and extra
        // values are ignored.
        for (int i = 1; i < 20; i++) {
            bytes[i] = (byte) b[i - 1];
            // Byte 0 starts at zero and accumulates the XOR; e.g. a payload of 0x01, 0x02 and then
            // zeros gives byte 0 = 0x03.
            bytes[0] ^= bytes[i];
        }
        return ByteUtils.toHex(bytes);
    }

    @Test
    public void synthesisAndEventsGiveTheVehicleState() {
        // mileage 1234.25 km, fuel 55.5 %, 2020-09-13T12:26:40Z, doors locked, charger on, 12.4 V
        Synthesis synthesis = new Synthesis(synthesis(0x00, 0x04, 0xD2, 0x37, 0x00, 0x03, 0xE8, 0x3C,
                0x5F, 0x5E, 0x10, 0x00, 0x14, 0x05, 0x7C, 0x02, 0x03, 0x19, 0x00));

        assertTrue(synthesis.isSynthesisValid());
        // 1234.25 and 55.5 are exact in binary floating point, so a zero delta works. 12.4 below
        // is not exact, hence its small tolerance.
        assertEquals(1234.25f, synthesis.getMileageCurrent(), 0f);
        assertEquals(55.5f, synthesis.getEnergyCurrent(), 0f);
        assertEquals(1000, synthesis.getMileageStart());
        assertEquals(1600000000000L, synthesis.getDate().getMillis());
        assertTrue(synthesis.isDoorsLocked());
        assertFalse(synthesis.isEngineRunning());
        assertTrue(synthesis.isConnectedToLoader());
        assertEquals(12.4f, synthesis.getBatteryVoltage(), 0.001f);
        assertEquals(FuelUnit.PERCENTAGE, synthesis.getFuelUnit());
        assertEquals(OdometerUnit.KM, synthesis.getOdometerUnit());

        // classic one-byte event: LOCK, OPERATION_DONE
        OtaEvent lockDone = CsmConverter.toOtaEvent(new EventValue(new byte[] {0x1A}).getEventByte());
        assertEquals(OtaOperation.LOCK_DOORS, lockDone.getOtaOperation());
        assertEquals(OtaState.COMPLETED, lockDone.getOtaState());

        // extended event: [x][UNLOCK][OK][action id 7] overrides the locked synthesis
        EventValue unlockOk = new EventValue(new byte[] {0x00, 0x02, 0x04, 0x07});
        // Boxing 7 makes this call resolve to assertEquals(Object, Object) and avoids the
        // ambiguity between the long and Object overloads for an Integer argument.
        assertEquals(Integer.valueOf(7), unlockOk.getActionId());
        // With an event byte, the event decides the door state and overrides the locked synthesis;
        // with null, the synthesis lock flag decides.
        assertEquals(DoorsState.ALL_UNLOCKED, CsmConverter.resolveDoorsState(synthesis, unlockOk.getEventByte()));
        assertEquals(DoorsState.LOCKED, CsmConverter.resolveDoorsState(synthesis, null));
    }

    @Test
    public void unavailableValuesAndBadChecksum() {
        Synthesis unavailable = new Synthesis(synthesis(0xFF, 0xFF, 0xFF, 0x7F, 0xFF, 0xFF, 0xFF, 0x7F,
                0xFF, 0xFF, 0xFF, 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00));
        // The helper computed the checksum over the unavailable markers, so the frame is valid
        // even though no value is available.
        assertTrue(unavailable.isSynthesisValid());
        assertEquals(Synthesis.UNAVAILABLE_VALUE, unavailable.getMileageCurrent(), 0f);
        assertEquals(Synthesis.UNAVAILABLE_VALUE, unavailable.getEnergyCurrent(), 0f);
        assertEquals(Synthesis.UNAVAILABLE_VALUE, unavailable.getMileageStart());
        assertEquals(Synthesis.UNAVAILABLE_VALUE, unavailable.getTimestamp());

        String good = synthesis(0x00, 0x04, 0xD2, 0x37, 0x00, 0x03, 0xE8, 0x3C,
                0x5F, 0x5E, 0x10, 0x00, 0x14, 0x05, 0x7C, 0x02, 0x03, 0x19, 0x00);
        // Byte 0 is replaced by 00. Validation fails only because this frame's real checksum is
        // not zero.
        assertFalse(new Synthesis("00" + good.substring(2)).isSynthesisValid());
    }
}
