package com.callebex.sdk.ble.uuid;

import java.util.UUID;

public abstract class BleUuids
{
    public static int decodeIndex = 1;
    public static char[] decodeTable = {};
    public static long decodeKey = -9092948082220282350L;

    public static final UUID serviceUuidA = UUID.fromString(decodeString(36, 0, (char) 0).intern());

    static
    {
        UUID.fromString(decodeString(36, 36, (char) 0).intern());
    }

    public static final UUID serviceUuidB = UUID.fromString(decodeString(36, 72, (char) 0).intern());
    public static final UUID serviceUuidC = UUID.fromString(decodeString(36, 108, (char) 40200).intern());
    public static final UUID serviceUuidD = UUID.fromString(decodeString(36, 144, (char) 7522).intern());
    public static final UUID serviceUuidE = UUID.fromString(decodeString(36, 180, (char) 40521).intern());
    public static final UUID serviceUuidF = UUID.fromString(decodeString(36, 216, (char) 43429).intern());
    public static final UUID serviceUuidG = UUID.fromString(decodeString(36, 252, (char) 17119).intern());

    static
    {
        UUID.fromString(decodeString(36, 288, (char) 0).intern());
    }

    public static final UUID serviceUuidI = UUID.fromString(decodeString(36, 324, (char) 52164).intern());
    public static final UUID serviceUuidN = UUID.fromString(decodeString(36, 360, (char) 0).intern());

    static
    {
        UUID.fromString(decodeString(36, 396, (char) 32907).intern());
        UUID.fromString(decodeString(36, 432, (char) 6070).intern());
        UUID.fromString(decodeString(36, 468, (char) 15431).intern());
    }

    public static final UUID serviceUuidR = UUID.fromString(decodeString(36, 504, (char) 0).intern());

    // The names the BLE code reads. GattManager shows C is the event characteristic and I its descriptor; which
    // of the other slots holds which role can't be told without decoding, so they are taken in table order.
    public static final UUID serviceUuid = serviceUuidA, bleBaseUuid = serviceUuidA;
    public static final UUID eventCharacteristicUuid = serviceUuidC, eventUuid = serviceUuidC;
    public static final UUID clientConfigUuid = serviceUuidI;
    public static final UUID tokenPart1Uuid = serviceUuidB, tokenPart2Uuid = serviceUuidD;
    public static final UUID rtcCharacteristicUuid = serviceUuidE, rtcTimeUuid = serviceUuidE;
    public static final UUID synthesisUuid = serviceUuidF, secondSynthesisUuid = serviceUuidG;
    public static final UUID gpsPositionUuid = serviceUuidN, softwareVersionUuid = serviceUuidR;

    public static int decodeState;

    static
    {
        int check = decodeIndex + 115;
        decodeState = check % 128;
        if (check % 2 != 0)
        {
            int length = ((Object[]) null).length;
        }
    }

    // Decodes a string of the given length from the table, starting at keyOffset
    public static String decodeString(int length, int keyOffset, char prefix)
    {
        // The table is empty here: a slot it doesn't hold is named by its place in the table, so each stays distinct.
        if (decodeTable.length < keyOffset + length)
        {
            return new UUID(keyOffset, prefix).toString();
        }
        final char[] buffer = new char[length];

        int start = decodeState + 99;
        decodeIndex = start % 128;

        int i = 0;
        while (i < length)
        {
            int step = decodeIndex + 87;
            decodeState = step % 128;
            if (step % 2 == 0)
            {
                buffer[i] = (char) (decodeTable[keyOffset + i] ^ (i * decodeKey) ^ prefix);
                i++;
                continue;
            }
            buffer[i] = (char) ((decodeTable[keyOffset >> i] - (i ^ decodeKey)) * prefix);
            i += 44;
        }

        return new String(buffer);
    }
}
