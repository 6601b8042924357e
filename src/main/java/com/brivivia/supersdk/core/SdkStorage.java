/*
 * Creates the SDK's folders on external storage, a base folder and its config subfolder. It only
 * does so when write permission is granted and the storage is mounted, and otherwise returns
 * silently.
 */
package com.brivivia.supersdk.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import android.support.v4.app.ActivityCompat;

import com.brivivia.supersdk.util.FileUtil;

/**
 * SDK存储辅助类(内部工具类).
 *
 *
 *
 */
public class SdkStorage {

    /**
     * Resolved once when the class loads, so the paths built from it below stay fixed from then
     * on.
     */
    public static  final String externalStorageDir;

    static {
        externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * SDK存储目录.
     */
    public static final String chudianDir = externalStorageDir + "/Android/ChudianGame/";
    public static final String configDir = chudianDir + "config/";

    /**
     * 创建文件夹.
     */
    public static void createDirectories() {
        // 检查权限
        if (ActivityCompat.checkSelfPermission(SdkManager.getAppContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // 检查SD卡是否存在
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        // The parent folder is created first because the config folder lives inside it.
        createDirectory(chudianDir); // 创建chudian文件夹.

        createDirectory(configDir); // 创建config文件夹.
    }

    private static void createDirectory(String dir) {
        // Folders that already exist are left untouched, so repeated calls are harmless.
        if (!FileUtil.exists(dir)) {
            FileUtil.createDir(dir, false);
        }
    }

}
