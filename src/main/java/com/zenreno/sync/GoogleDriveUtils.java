package com.zenreno.sync;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.utils.PathUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleDriveUtils {
    /** The signed-in Drive client, or null while no account is connected. */
    public static Drive mService;

    /**
     * Root URL of a local stand-in for Google's API servers (default pref "google_api_root_url"),
     * for the Drive and Calendar clients' setRootUrl; null when unset, so Google's own is kept.
     */
    public static String rootUrl(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("google_api_root_url", null);
    }

    /** A Drive client for the account, on the stand-in server when rootUrl is set. */
    public static Drive driveService(Context c, String accountName) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                c, Collections.singletonList(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccountName(accountName);
        Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential);
        String rootUrl = rootUrl(c);
        if (rootUrl != null) builder.setRootUrl(rootUrl);
        return builder.build();
    }

    /** Every file that matches q, over all result pages. */
    public static List<File> listAll(Drive service, String q) throws IOException {
        List<File> items = new ArrayList<>();
        Drive.Files.List request = service.files().list().setQ(q);
        do {
            FileList files = request.execute();
            items.addAll(files.getItems());
            request.setPageToken(files.getNextPageToken());
        } while (!TextUtils.isEmpty(request.getPageToken()));
        return items;
    }

    /**
     * Downloads one image, by its file name, from the Drive folder tagndiary/image into the image
     * folder. The result is false without a Drive client or when the file cannot be had.
     */
    public static class GDriveDownload extends AsyncTaskExecutorService<Void, Void, Boolean> {
        protected Context con;
        private final String fileName;

        public GDriveDownload(Context con, String fileName) {
            this.con = con;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void params) {
            Drive service = mService;
            if (service == null || fileName == null || fileName.isEmpty()) return false;
            try {
                File root = findFile(service, "mimeType = 'application/vnd.google-apps.folder' and title = 'tagndiary' and trashed = false");
                File folder = root == null ? null : findFile(service, "mimeType = 'application/vnd.google-apps.folder' and title = 'image' and '"
                        + root.getId() + "' in parents and trashed = false");
                File file = folder == null ? null : findFile(service, "title = '" + fileName.replace("'", "\\'") + "' and '"
                        + folder.getId() + "' in parents and trashed = false");
                if (file == null) return false;
                PathUtils.createDirectory(PathUtils.DIRECTORY_IMAGE);
                try (OutputStream out = new FileOutputStream(PathUtils.DIRECTORY_IMAGE + fileName)) {
                    service.files().get(file.getId()).executeMediaAndDownloadTo(out);
                }
                return true;
            } catch (IOException | RuntimeException e) {
                new java.io.File(PathUtils.DIRECTORY_IMAGE + fileName).delete();
                return false;
            }
        }

        private static File findFile(Drive service, String q) throws IOException {
            FileList files = service.files().list().setQ(q).execute();
            List<File> items = files.getItems();
            return items == null || items.isEmpty() ? null : items.get(0);
        }
    }
}
