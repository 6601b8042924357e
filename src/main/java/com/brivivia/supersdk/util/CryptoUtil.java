/*
 * encrypt returns the same lowercase hex MD5 digest as SignatureUtil.sign for the same text.
 */
package com.brivivia.supersdk.util;

/**
 * 密码、令牌加密(与签名同为MD5小写十六进制, 服务端可比对).
 */
public class CryptoUtil {

    public static String encrypt(String text) {
        return SignatureUtil.sign(text);
    }
}
