// Stand-in for the push SDK's hex encoder.
package com.huawei.hms.utils;

public final class HEX {
    private HEX() {
    }

    public static String encodeHexString(byte[] data, boolean upperCase) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format(upperCase ? "%02X" : "%02x", b));
        }
        return hex.toString();
    }
}
