package com.callebex.sdk.core.tool;

import com.callebex.sdk.core.convert.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing tools.
 *
 */
public class HashingTool {

    /**
     * Converts a string to MD5
     *
     * @param input String to convert
     * @return md5 version of the input string
     */
    public static String toMd5(String input) {
        try {
            // Create MD5 Hash
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(input.getBytes());
            final byte[] digestedBytes = digest.digest();

            // Signum 1 reads the 16 digest bytes as a non-negative number, so the hex string never
            // gets a minus sign.
            final BigInteger bigInt = new BigInteger(1, digestedBytes);
            // toString(16) drops leading zero digits, so a digest starting with 0x0F gives 31
            // characters; the loop pads it back to 32.
            String md5Hex = bigInt.toString(16);
            // Convert to full length MD5.
            while (md5Hex.length() < 32) {
                md5Hex = "0" + md5Hex;
            }

            return md5Hex;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable; callers get an empty string rather than an
        // exception.
        return "";
    }

    /**
     * Hash with {@link MessageDigest}. Then convert the hash to an Hexadecimal
     * string.
     *
     * @param input String to hash
     * @return Hex string
     */
    public static String toSha512(String input) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.reset();
            digest.update(input.getBytes("UTF-8"));

            return ByteUtils.toHex(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Callers get an empty string instead of an exception when SHA-512 or UTF-8 is
        // unavailable.
        return "";
    }

}
