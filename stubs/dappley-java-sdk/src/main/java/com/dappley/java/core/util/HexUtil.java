package com.dappley.java.core.util;

import com.google.protobuf.ByteString;

import java.util.HexFormat;

/**
 * Stand-in for the SDK's hex helper: lower-case hex, empty bytes give "".
 */
public class HexUtil {

    public static String toHex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    public static String toHex(ByteString bytes) {
        return toHex(bytes.toByteArray());
    }

    public static ByteString toByteString(String hex) {
        return ByteString.copyFrom(HexFormat.of().parseHex(hex));
    }
}
