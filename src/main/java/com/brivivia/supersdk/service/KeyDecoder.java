/*
 * Turns a Base64 string into bytes; null gives an empty array, while malformed input makes
 * Base64.decode throw IllegalArgumentException.
 */
package com.brivivia.supersdk.service;

import android.util.Base64;

/**
 * 密钥列表解码(Base64 -> 字节).
 */
public class KeyDecoder {

    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        return Base64.decode(text, Base64.DEFAULT);
    }
}
