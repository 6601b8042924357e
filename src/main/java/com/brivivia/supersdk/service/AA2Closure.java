package com.brivivia.supersdk.service;

import java.io.File;

class AA2Closure implements Runnable {
    final SessionApi.ApiResponse response;

    AA2Closure(SessionApi.ApiResponse response) {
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
                totalSize = (int) (totalSize + SessionApi.ApiResponse.fileSize(response, f));
                fileCount++;
                SessionApi.ApiResponse.fileTimestamps(response).put(f, f.lastModified());
            }
            SessionApi.ApiResponse.totalSize(response).set(totalSize);
            SessionApi.ApiResponse.fileCount(response).set(fileCount);
        }
    }
}
