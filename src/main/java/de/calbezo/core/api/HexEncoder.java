/*
 * Converts bytes to an uppercase hex string, two characters per byte, high nibble first.
 */
package de.calbezo.core.api;

final class HexEncoder {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    static String toHex(byte[] raw) {
        char[] hexChars = new char[raw.length * 2];
        for (int j = 0; j < raw.length; j++) {
            // The mask keeps negative bytes in 0..255, so (byte) 0xAB becomes "AB".
            int v = raw[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }
}
