/*
 * File checks that treat a null path as absent or as failure, not as an error.
 */
package com.brivivia.supersdk.util;

import java.io.File;

/**
 * 文件工具.
 */
public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 创建文件夹, replace 为 true 时先删除同名的文件或空文件夹.
     */
    public static boolean createDir(String path, boolean replace) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        if (dir.exists()) {
            if (!replace) {
                // Without replace, an existing path counts as success only when it is already a
                // directory.
                return dir.isDirectory();
            }
            // The result of delete is ignored; if the old entry stays, mkdirs then returns false.
            dir.delete();
        }
        return dir.mkdirs();
    }
}
