package com.dappley.java.core.util;

import java.util.Arrays;

/**
 * Stand-in for the SDK's byte helper.
 */
public class ByteUtil {

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
