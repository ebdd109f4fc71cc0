package com.callebex.sdk.core.convert;

/**
 * The type Byte utils.
 */
public final class ByteUtils {
    /**
     * To hex string.
     *
     * @param bytes the bytes
     * @return the string
     */
    public static String toHex(final byte[] bytes) {
        String hexString = "";
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to
                // keep the zero pad: 0x0A becomes "10a", then "0a". Output is lower case, and null
                // gives "".
                hexString += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
            }
        }
        return hexString;
    }

    /**
     * To int int.
     *
     * @param bytes the bytes
     * @return the int
     */
    public static int toInt(final byte[] bytes) {
        // Big-endian, so {0x01, 0x02} gives 258. Four bytes can give a negative int, an empty
        // array throws, and arrays longer than four read only the first byte.
        if (bytes.length == 4) {
            return (0xff & bytes[3]) | (0xff & bytes[2]) << 8 | (0xff & bytes[1]) << 16 | (0xff & bytes[0]) << 24;
        } else if (bytes.length == 3) {
            return (0xff & bytes[2]) | (0xff & bytes[1]) << 8 | (0xff & bytes[0]) << 16;
        } else if (bytes.length == 2) {
            return (0xff & bytes[1]) | (0xff & bytes[0]) << 8;
        } else {
            return (0xff & bytes[0]);
        }
    }

    /**
     * From hex string byte [ ].
     *
     * @param toConvert the to convert
     * @return the byte [ ]
     */
    public static byte[] fromHexString(final String toConvert) {
        // Empty input gives one zero byte, not an empty array.
        if (toConvert.length() == 0) {
            return new byte[]{(byte) 0};
        } else {
            String toConvertCopy = toConvert;

            // Odd length is padded on the left, so "abc" gives {0x0a, 0xbc}.
            if (toConvertCopy.length() % 2 != 0) {
                toConvertCopy = "0" + toConvertCopy;
            }

            final byte[] tmpArray = new byte[toConvertCopy.length() / 2];

            for (int i = 0; i < toConvertCopy.length(); i += 2) {
                tmpArray[i / 2] = (byte) ((Character.digit(toConvertCopy.charAt(i), 16) << 4) + Character.digit(toConvertCopy.charAt(i + 1), 16));
            }

            return tmpArray;
        }
    }
}
