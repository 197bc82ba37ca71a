/*
 * Converts between byte arrays and lower-case hex text, two digits per byte.
 */
package com.elvedor.android.encrypt;

/** Hex conversion of the protocol's encrypted fields and keys. */
public class RSAUtils {

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes to two digits: (byte) -1 becomes ff.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        // An odd-length string drops its last digit: 0af gives one byte, 0x0a.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
