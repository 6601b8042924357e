/*
 * URL-encodes text as UTF-8, for example "a b&c" gives "a+b%26c".
 */
package com.brivivia.supersdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具.
 */
public class StringUtil {

    /**
     * URL编码(UTF-8), null 返回空串.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback, which returns the text unencoded, is
            // not expected to run.
            return text;
        }
    }
}
