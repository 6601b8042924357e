/*
 * Turns Base64 text into a UTF-8 JSON string, with null input and malformed Base64 both giving
 * null.
 */
package com.brivivia.supersdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 插件配置解码(Base64 -> JSON文本).
 */
public class PluginConfigDecoder {

    /**
     * null 仍返回 null, 不是合法Base64时返回 null.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed input; returning null
            // here means callers need only one null check.
            return null;
        }
    }
}
