package com.zenreno.sync;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads the content of one Drive file into a local file (not android.app.DownloadManager).
 */
public class DownloadManager {
    private final File driveFile;
    private final java.io.File target;

    public DownloadManager(File driveFile, java.io.File target) {
        this.driveFile = driveFile;
        this.target = target;
    }

    /**
     * Overwrites the target with the Drive file's content. A failed download leaves no partial
     * file behind.
     */
    public void download(Drive service) throws IOException {
        java.io.File parent = target.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            service.files().get(driveFile.getId()).executeMediaAndDownloadTo(out);
        } catch (IOException e) {
            target.delete();
            throw e;
        }
    }
}
