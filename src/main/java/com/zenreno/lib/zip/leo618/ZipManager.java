/*
 * Runs zip and unzip jobs each on a new thread and posts all callbacks through one main-looper
 * Handler, so onStart, progress and onFinish arrive on the main thread in posting order. Both jobs
 * first total the bytes of their input, then stream data through copy, which updates a shared pair
 * of copied and total bytes and posts progress whenever the whole percent changes. An IOException
 * anywhere ends the job and is reported as onFinish(false).
 */
package com.zenreno.lib.zip.leo618;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips and unzips on a worker thread; the callback runs on the main thread.
 */
public class ZipManager {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Files go to the archive root under their own names; a folder goes in as a folder with its
     * whole content.
     */
    public static void zip(ArrayList<File> files, String zipPath, IZipCallback callback) {
        // onStart is posted before the thread starts, so it is queued ahead of any progress call.
        handler.post(callback::onStart);
        new Thread(() -> {
            boolean success;
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
                // An array so the nested helpers can update the counts; done[1] is the total over
                // all files.
                long[] done = {0, 0};
                for (File file : files) done[1] += size(file);
                // An empty parent puts each given file or folder at the archive root.
                for (File file : files) addEntry(zos, file, "", done, callback);
                success = true;
            } catch (IOException e) {
                success = false;
            }
            // The stream is closed by the try before this runs, so the archive is complete when
            // onFinish(true) is posted.
            finish(callback, success);
        }).start();
    }

    /**
     * Extracts every entry under outDir, keeping the folders of the archive.
     */
    public static void unzip(String zipPath, String outDir, IZipCallback callback) {
        handler.post(callback::onStart);
        new Thread(() -> {
            boolean success = true;
            try (ZipFile zipFile = new ZipFile(zipPath)) {
                long[] done = {0, 0};
                for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); )
                    done[1] += Math.max(0, e.nextElement().getSize());
                for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    File out = new File(outDir, entry.getName());
                    String base = new File(outDir).getCanonicalPath();
                    String path = out.getCanonicalPath();
                    // Canonical paths resolve ".." and links, so an entry such as "../x" that
                    // lands outside outDir stops the job as a failure.
                    if (!path.equals(base) && !path.startsWith(base + File.separator))
                        throw new IOException("Entry outside output folder: " + entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // Parent folders are made here as well, since a file entry may come before or
                    // without its folder's entry.
                    out.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry);
                         OutputStream os = new FileOutputStream(out)) {
                        copy(in, os, done, callback);
                    }
                }
            } catch (IOException e) {
                success = false;
            }
            finish(callback, success);
        }).start();
    }

    private static void addEntry(ZipOutputStream zos, File file, String parent, long[] done,
                                 IZipCallback callback) throws IOException {
        String name = parent + file.getName();
        if (file.isDirectory()) {
            // The trailing "/" marks a folder entry; folder "a" holding "b.txt" gives "a/" then
            // "a/b.txt".
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be listed; its content is then
            // skipped.
            if (children != null) {
                for (File child : children) addEntry(zos, child, name + "/", done, callback);
            }
        } else {
            zos.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, zos, done, callback);
            }
            zos.closeEntry();
        }
    }

    private static long size(File file) {
        // Only file bytes are counted; folders add nothing themselves, matching what copy reports.
        if (!file.isDirectory()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) total += size(child);
        }
        return total;
    }

    /** Copies and reports each whole percent reached; done = {bytes copied, bytes in all}. */
    private static void copy(InputStream in, OutputStream out, long[] done, IZipCallback callback)
            throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            // Percents before and after the write are compared so one progress call is posted per
            // change. Example: total 20000, copied 8192 (40 %), plus 8192 gives 81 %, so 81 is
            // posted once even though several percents passed.
            int before = percent(done);
            done[0] += count;
            int after = percent(done);
            if (after != before) handler.post(() -> callback.onProgress(after));
        }
    }

    private static int percent(long[] done) {
        // A total of 0, as with only empty files, counts as 100 % and avoids dividing by zero.
        return done[1] == 0 ? 100 : (int) (done[0] * 100 / done[1]);
    }

    private static void finish(IZipCallback callback, boolean success) {
        handler.post(() -> callback.onFinish(success));
    }
}
