/*
 * Reads a whole text file, from assets by name or from raw resources by id, and decodes it as
 * UTF-8. A missing context, name or id, or any read error, gives null instead of an exception.
 * read is the same as readText with an asset name.
 */
package com.brivivia.supersdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets / raw 中的配置文本.
 */
public class PluginFileReader {

    /**
     * 读取插件配置文件(assets), 不存在时返回null.
     */
    public static String read(Context context, String name) {
        return readText(context, name);
    }

    public static String readText(Context context, String assetName) {
        if (context == null || assetName == null) {
            return null;
        }
        try {
            return readAll(context.getAssets().open(assetName));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readText(Context context, int rawResId) {
        // 0 is never a valid resource id, so it is treated like a missing resource.
        if (context == null || rawResId == 0) {
            return null;
        }
        try {
            return readAll(context.getResources().openRawResource(rawResId));
        } catch (Exception e) {
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // readAll takes ownership of the stream and closes it in finally, even when reading fails.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The whole file is buffered before decoding, so a multi-byte character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
