/*
 * Debug logging under one fixed tag; a null message is printed as "null" through String.valueOf.
 */
package com.brivivia.supersdk.util;

import android.util.Log;

/**
 * SDK日志.
 */
public class SdkLog {

    public static final String TAG = "chudiansdk";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * 打印请求与响应内容.
     */
    public static void print(String tag, String msg) {
        // Unlike log(tag, msg), this logs at info level under TAG and puts the given tag at the
        // front of the message.
        Log.i(TAG, tag + ": " + msg);
    }
}
