package com.brivivia.supersdk.service;

import com.brivivia.supersdk.util.FileStoreEngine;

import java.io.File;

public class AA2Closure implements Runnable {
    final FileStoreEngine response;

    public AA2Closure(FileStoreEngine response) {
        this.response = response;
    }

    // Walks the directory, recording each file's timestamp plus the total size and file count
    @Override
    public void run() {
        int totalSize = 0;
        int fileCount = 0;
        File[] files = response.dir.listFiles();
        if (files != null) {
            for (File f : files) {
                totalSize = (int) (totalSize + FileStoreEngine.fileSize(response, f));
                fileCount++;
                FileStoreEngine.fileTimestamps(response).put(f, f.lastModified());
            }
            FileStoreEngine.totalSize(response).set(totalSize);
            FileStoreEngine.fileCount(response).set(fileCount);
        }
    }
}
