package com.brivivia.supersdk.core;

public class SdkConstants {
    private static boolean debugMode = false;
    /**
     * 接口
     */
    private static final String baseUrl =  "https://sdk.example";

    public static final String apiUrl = baseUrl + "/?";
}
