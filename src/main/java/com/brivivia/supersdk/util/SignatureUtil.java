/*
 * sign hashes the UTF-8 bytes of the text with MD5 and returns 32 lowercase hex characters; null
 * is hashed like the empty string.
 */
package com.brivivia.supersdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 请求签名(MD5, 小写十六进制).
 */
public class SignatureUtil {

    public static String sign(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns the signed byte into 0..255, so byte -1 prints "ff"; %02x pads with
                // a zero, so 0x0a prints "0a" and the length stays 32.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 is a required JDK algorithm, so this only turns a checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
