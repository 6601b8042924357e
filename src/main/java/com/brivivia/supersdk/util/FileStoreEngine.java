/*
 * Keeps one file per key in a directory and tracks, in memory, the total byte size, the file count
 * and each file's last-modified time. open creates the directory if needed and starts a thread
 * that scans it once to set these figures. write, read and delete run under the instance lock and
 * keep the figures current as files change. Each key maps to a file in the directory named by
 * SignatureUtil.sign(key). The scan thread writes the shared fields without that lock, which is
 * why they are atomic or a synchronized map.
 */
package com.brivivia.supersdk.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 文件存储: 目录下每个key一个文件, 并记录目录总大小、文件数和时间戳.
 */
public class FileStoreEngine {

    private final File dir;
    /**
     * Sum of file lengths in bytes, set by the scan and then adjusted by each write and delete.
     */
    private final AtomicLong totalSize = new AtomicLong();
    private final AtomicInteger fileCount = new AtomicInteger();
    /**
     * Keyed by File, so each write replaces that key's entry; synchronized because the scan thread
     * puts into it outside the engine lock.
     */
    private final Map<File, Long> fileTimestamps = Collections.synchronizedMap(new HashMap<File, Long>());

    private FileStoreEngine(File dir) {
        this.dir = dir;
    }

    /**
     * 打开存储目录(不存在时创建), 在子线程统计目录信息.
     */
    public static FileStoreEngine open(File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't make dirs in " + dir.getAbsolutePath());
        }
        FileStoreEngine engine = new FileStoreEngine(dir);
        // The scan runs on its own thread, so open returns before the totals are known; until the
        // scan sets them they read zero.
        new Thread(new DirectoryScanTask(engine)).start();
        return engine;
    }

    public synchronized void write(String key, String value) {
        File file = fileOf(key);
        // -1 marks a file that did not exist yet, so the count rises only once per key; e.g.
        // overwriting a 10-byte file with 4 bytes adds 4 - 10 = -6 to the total, while a new
        // 4-byte file adds 4.
        long oldSize = file.exists() ? file.length() : -1;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A null value is stored as an empty file, so a later read returns an empty string,
            // not null.
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
        // The totals and timestamp are updated even after an IOException, using whatever length
        // the file has now.
        if (oldSize < 0) {
            fileCount.incrementAndGet();
            oldSize = 0;
        }
        totalSize.addAndGet(file.length() - oldSize);
        fileTimestamps.put(file, file.lastModified());
    }

    public synchronized String read(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length at open time; the loop repeats because one read
            // may return fewer bytes, and it stops early at end of stream, so only off bytes are
            // decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized boolean delete(String key) {
        File file = fileOf(key);
        // The length is taken before deletion, since a deleted file reports 0; a missing key gives
        // length 0 and returns false without touching the totals.
        long size = file.length();
        if (!file.exists() || !file.delete()) {
            return false;
        }
        totalSize.addAndGet(-size);
        fileCount.decrementAndGet();
        fileTimestamps.remove(file);
        return true;
    }

    private File fileOf(String key) {
        return new File(dir, SignatureUtil.sign(key));
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore.
            }
        }
    }

    /** 统计目录: 记录每个文件的时间戳, 以及总大小和文件数. */
    private static class DirectoryScanTask implements Runnable {
        final FileStoreEngine engine;

        DirectoryScanTask(FileStoreEngine engine) {
            this.engine = engine;
        }

        @Override
        public void run() {
            // Counts every entry that listFiles returns and adds up the lengths into an int.
            int totalSize = 0;
            int fileCount = 0;
            File[] files = engine.dir.listFiles();
            // listFiles gives null when the directory can't be listed; the totals are then left as
            // they were.
            if (files != null) {
                for (File f : files) {
                    totalSize = (int) (totalSize + f.length());
                    fileCount++;
                    engine.fileTimestamps.put(f, f.lastModified());
                }
                engine.totalSize.set(totalSize);
                engine.fileCount.set(fileCount);
            }
        }
    }
}
