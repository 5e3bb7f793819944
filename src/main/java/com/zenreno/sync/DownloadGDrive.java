/*
 * Downloads media that the app keeps in Google Drive back to local storage and reports progress to
 * whichever screen started it. A caller builds the object with a file name and a numeric type,
 * then calls launchSyncDiaryGDrive. That call makes sure Google Play services and a saved account
 * exist, builds the Drive client, checks the network against the mobile-data preference and starts
 * the inner background task. The task finds the app's root folder and the per-type subfolder on
 * Drive. It then either copies each image listed in the local database that is not already in the
 * image directory, or fetches one named audio, video or general file in chunks into the download
 * directory. The shared NetworkUtils.syncStatus is set to "sync" at start and checked before each
 * download, and onPostExecute resets it, moves a single finished file into its type's directory,
 * and either signals completion, shows an error chosen from errorCode or retries service setup.
 */
package com.zenreno.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zenreno.audio.AudioListActivity;
import com.zenreno.dialog.CustomDialog;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.file.FileListActivity;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.audiorecorder.AudioPlayback;
import com.zenreno.photo.PhotoFullScreenActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DownloadGDrive {
    /**
     * Selects the branch: 9991 fetches all missing images, while 9992, 9993 and 9994 fetch one
     * file from the audio, video and file folders; any other value matches no branch, so the task
     * finds nothing and ends with false.
     */
    private int fileType = -1;
    /**
     * Null until initService finds a saved account name; while it is null, doInBackground and
     * onPostExecute call initService instead of downloading.
     */
    private com.google.api.services.drive.Drive mService = null;
    private String mAccountName = null;
    /**
     * The task last started by syncDiaryGDrive; each launch replaces it, and isRunning and
     * cancelClickListener look at it.
     */
    private DownloadGDriveNetwork downloadGDriveNetwork;
    /**
     * For types other than 9991 this is the exact Drive title searched for; it is also the key
     * kept in Utils.downloadList and the local name the finished file is moved under.
     */
    private String fileName = "";
    /**
     * Only the first constructor sets it, and it is only handed on to FileListActivity progress
     * updates, so it stays null with the other constructors.
     */
    private TextView fileSize;
    /**
     * Status label; onPreExecute shows it with ss_020 and ShowErrorMessage rewrites it with
     * ss_029.
     */
    private TextView download;
    /**
     * Image-batch counters: totalDrive is the number of image names in the database, and
     * downloadedCount counts those already present locally plus those fetched so far, so their
     * ratio is the published percentage.
     */
    private int totalDrive;
    private int downloadedCount;
    private CustomDialog mCustomDialog;
    AudioPlayback audioPlayback;
    /**
     * Reset to 0 in onPreExecute; set to 1 on cancellation, 15 when syncStatus stops being "sync",
     * 10 when a folder lookup finds nothing and 11 when it finds more than one. Only 11 changes
     * what ShowErrorMessage shows.
     */
    private int errorCode;
    private Snackbar snackbar;

    /**
     * Every UI call, string lookup and dialog goes through this activity, and its runtime type
     * decides where progress values are sent.
     */
    Activity activity;

    /**
     * Keeps both the size label and the status label, which are passed together to
     * FileListActivity's update callback.
     */
    public DownloadGDrive(Activity activity, TextView fileSize, TextView download, String fileName, int fileType) {
        this.activity = activity;
        this.fileSize = fileSize;
        this.download = download;
        this.fileName = fileName;
        this.fileType = fileType;
    }

    /**
     * Keeps no size label and no playback object; the status label is passed in directly.
     */
    public DownloadGDrive(Activity activity, TextView download, String fileName, int fileType) {
        this.activity = activity;
        this.download = download;
        this.fileName = fileName;
        this.fileType = fileType;
        // 사진 설명화면에서 다운로드 실행한 경우
        if (this.activity instanceof PhotoFullScreenActivity) {
            download.setBackgroundResource(R.drawable.rounded_download_dark);
        }
    }

    /**
     * Takes its status label from the playback object, which is also what onProgressUpdate drives
     * when the activity is an AudioListActivity; a null audioPlayback fails on the getDownloadText
     * call.
     */
    public DownloadGDrive(Activity activity, AudioPlayback audioPlayback, String fileName, int fileType) {
        this.activity = activity;
        this.audioPlayback = audioPlayback;
        this.download = audioPlayback.getDownloadText();
        this.fileName = fileName;
        this.fileType = fileType;
    }

    /**
     * Entry point with three paths. With a client and account already set, it checks the network
     * and downloads. Otherwise, if the Play services package is installed, initService reads the
     * account and continues into the download when one exists. Failing both, a dialog offers to
     * install Play services.
     */
    public void launchSyncDiaryGDrive() {
        if (mService != null && mAccountName != null) {
            syncDiaryGDrive();
        } else if (isInstalledGooglePlayService()) {
            initService();
        } else {
            installPlayService(activity);
        }
    }

    private void syncDiaryGDrive() {
        int connectivityStatus = NetworkUtils.getConnectivityStatus(activity);
        String msg;
        boolean flag;
        // By default only Wi-Fi counts, and setting SYNC_USE_DATA to true also accepts mobile
        // data. For example, on mobile data with the preference unset, flag is false and the
        // sync_10 message is shown instead of downloading.
        if (!Utils.pref.getBoolean("SYNC_USE_DATA", false)) {
            flag = (connectivityStatus == NetworkUtils.TYPE_WIFI);
            msg = activity.getString(R.string.sync_10);
        } else {
            flag = (connectivityStatus == NetworkUtils.TYPE_WIFI
                    || connectivityStatus == NetworkUtils.TYPE_MOBILE);
            msg = activity.getString(R.string.sync_15);
        }

        if (flag) {
            // A new task object is created on every launch, and the field is pointed at it so
            // isRunning and the cancel handler see the current one.
            downloadGDriveNetwork = new DownloadGDriveNetwork();
            downloadGDriveNetwork.execute();
        } else {
            Utils.ShowSnackBar(activity, msg);
        }
    }

    private void initService() {
        // The credential asks only for the Drive file scope, which covers files the app created or
        // opened rather than the whole Drive.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                activity, Collections.singletonList(com.google.api.services.drive.DriveScopes.DRIVE_FILE));
        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
        // Without a saved account name the user only sees an informational dialog; mService stays
        // null and no download starts.
        if (mAccountName == null) {
            CustomDialog customDialog = new CustomDialog(activity,
                    activity.getString(R.string.deco_064),
                    activity.getString(R.string.deco_065),
                    activity.getString(R.string.dialog_03));
            customDialog.show();
        } else {
            // With an account, the client is built and syncDiaryGDrive runs straight away, so one
            // launchSyncDiaryGDrive call is enough to reach the download.
            credential.setSelectedAccountName(mAccountName);
            mService = getDriveService(credential);
            syncDiaryGDrive();
        }
    }

    private com.google.api.services.drive.Drive getDriveService(GoogleAccountCredential credential) {
        // Builds the client over the Android-compatible HTTP transport with Gson JSON parsing; the
        // root URL comes from GoogleDriveUtils.rootUrl when that returns non-null, and otherwise
        // falls back to the library default.
        return new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(GoogleDriveUtils.rootUrl(activity) != null ? GoogleDriveUtils.rootUrl(activity) : Drive.DEFAULT_ROOT_URL)
                .build();
    }
    
    private void ShowErrorMessage() {
        // Code 11 is set by the folder lookups when more than one folder matches, so only that
        // case gets an extra toast; every call resets the label to ss_029.
        if (errorCode == 11) {
            showToast(activity.getString(R.string.intro_21));
        }

        download.setText(activity.getString(R.string.ss_029));
    }
    
    /**
     * The exception carries the consent screen, which is started with request code 92.
     * doInBackground then falls through to its final return false, so this download counts as
     * failed.
     */
    private void catchUserRecoverableAuthIOException(UserRecoverableAuthIOException exception) {
        // application must display the authorization screen to the user
        Intent authorizationIntent = exception.getIntent();
        // Specify the activity that should be used to launch the recovery flow
        Utils.callActivityForResult(activity, authorizationIntent, 92, 0);
    }

    /**
     * Goes through showToast, which posts to the UI thread, so this handler can be called from
     * doInBackground.
     */
    public void catchSecurityIOException(IOException exception) {
        showToast(activity.getString(R.string.backup_53));
    }

    /**
     * Catch-all for non-IO failures in doInBackground; like the IO handler it only shows a toast,
     * through the UI thread.
     */
    public void catchSecurityException(Exception exception) {
        showToast(activity.getString(R.string.sync_52));
    }     

    /**
     * Background worker that holds all Drive traffic. It reads the outer fields mService, fileType
     * and fileName, and writes errorCode, totalDrive and downloadedCount, which onPostExecute and
     * ShowErrorMessage later read.
     */
    private class DownloadGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // The download directory is created before any work because the single-file branches
            // write into it before onPostExecute moves the result.
            download.setText(activity.getString(R.string.ss_020));
            download.setVisibility(View.VISIBLE);
            PathUtils.createDirectory(PathUtils.DIRECTORY_DOWNLOAD);

            // fileName stays in the shared Utils.downloadList until onPostExecute removes it.
            // Setting syncStatus to "sync" arms the checks made before each download, and
            // errorCode is cleared so a code from an earlier run cannot reach ShowErrorMessage.
            Utils.downloadList.add(fileName);
            NetworkUtils.syncStatus = "sync";
            errorCode = 0;
        }

        @Override
        protected Boolean doInBackground(Void args) {
            // Without a client nothing is fetched: initService is called and the method returns
            // false at its end.
            if (mService != null) {
                if (fileType == 9991) {
                    try {
                        // Resolves the image folder under the single tagndiary folder; a null
                        // result, from a missing or duplicated folder, skips the whole batch.
                        File mParent = _isFolderExists("image");
                        if (mParent != null) {
                            ArrayList<String> list = Utils.db.getAllImageList();
                            if (! list.isEmpty()) {
                                java.io.File drivePath = new java.io.File(PathUtils.DIRECTORY_IMAGE);
                                // drivePath.list() gives bare file names, and removeAll below
                                // compares them with the database entries by exact string
                                // equality.
                                ArrayList<String> listFile = new ArrayList<>(Arrays.asList(drivePath.list()));

                                totalDrive = list.size();
                                downloadedCount = 0;

                                if (! listFile.isEmpty()) {
                                    // Only database names with no local file of the same name are
                                    // fetched. With 10 names and 4 present locally, list shrinks
                                    // to 6 and downloadedCount starts at 4, so the first fetch
                                    // publishes 5 * 100 / 10 = 50.
                                    list.removeAll(listFile);
                                    downloadedCount = totalDrive - list.size();
                                }

                                // When every image already exists locally, nothing is fetched and
                                // no progress is published.
                                if (! list.isEmpty()) {
                                    HttpResponse resp = null;
                                    for (int i = 0; i < list.size(); i++) {
                                        // Checked once per image, so a cancel or a change of the
                                        // shared syncStatus stops the batch before the next file;
                                        // images already written stay on disk.
                                        if (isCancelled()) {
                                            NetworkUtils.syncStatus = "ready";
                                            errorCode = 1;

                                            return false;
                                        } else {
                                            if (! NetworkUtils.syncStatus.equals("sync")) {
                                                NetworkUtils.syncStatus = "ready";
                                                errorCode = 15;
                                                return false;
                                            }
                                        }

                                        String s = list.get(i);

                                        // Single quotes in the name are escaped for the Drive
                                        // query, so mom's.jpg is searched as title = 'mom\'s.jpg'.
                                        // The search is limited to the image folder and leaves out
                                        // trashed files.
                                        com.google.api.services.drive.Drive.Files.List request = mService.files().list()
                                                .setQ("title = '" + s.replace("'", "\\'") + "' and '" + mParent.getId()
                                                        + "' in parents and trashed = false");
                                        // Walks the result pages until one holds a match, and only
                                        // the first item of the first non-empty page is used. If
                                        // writing it fails, the partial file is deleted and the
                                        // search moves on to the next page for the same name.
                                        do {
                                            try {
                                                FileList files = request.execute();
                                                if (!files.getItems().isEmpty()) {
                                                    File pf = files.getItems().get(0);
                                                    // The listed item is fetched again by id to get its
                                                    // download URL. Its content is then read with a
                                                    // plain GET through the client's request factory,
                                                    // which applies the credential.
                                                    File file = mService.files().get(pf.getId()).execute();

                                                    // The local file is named after the Drive title,
                                                    // which equals s because the query matched on the
                                                    // exact title.
                                                    java.io.File outputFile = new java.io.File(PathUtils.DIRECTORY_IMAGE + pf.getTitle());
                                                    resp = mService.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();
                                                    InputStream inputStream = resp.getContent();

                                                    try {
                                                        FileOutputStream out = new FileOutputStream(outputFile) {
                                                            @Override
                                                            public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
                                                                super.write(buffer, byteOffset, byteCount);
                                                            }
                                                        };

                                                        byte[] buffercpy = new byte[1024];
                                                        int rc;

                                                        // Copies in 1024-byte blocks until read returns 0 or
                                                        // -1.
                                                        while ((rc = inputStream.read(buffercpy)) > 0) {
                                                            out.write(buffercpy, 0, rc);
                                                        }
                                                        out.close();

                                                        downloadedCount++;
                                                        // Integer division: 1 of 3 images gives 33, and 3 of
                                                        // 3 gives 100.
                                                        int percent = downloadedCount * 100 / totalDrive;
                                                        publishProgress(percent);
                                                        // downloaded, go on with the next image
                                                        break;
                                                    } catch (Exception e) {
                                                        if (outputFile.exists()) {
                                                            outputFile.delete();
                                                        }
                                                    }
                                                }
                                                // An empty page moves on through the next-page
                                                // token; a null or empty token ends the do-while and
                                                // leaves this name unfetched.
                                                request.setPageToken(files.getNextPageToken());
                                            } catch (IOException e) {
                                                // Any list or request error aborts the whole batch
                                                // with false, without setting errorCode.
                                                request.setPageToken(null);
                                                return false;
                                            }
                                        } while (request.getPageToken() != null && ! request.getPageToken().isEmpty());
                                    }

                                    if (resp != null) {
                                        try {
                                            resp.disconnect();
                                        } catch (IOException e) { }
                                    }
                                }
                            }
                        }
                    } catch (UserRecoverableAuthIOException e) {
                        // These handlers turn Drive errors into the consent screen or a toast, and
                        // the method then ends at its final return false.
                        catchUserRecoverableAuthIOException(e);
                    } catch (IOException ioe) {
                        catchSecurityIOException(ioe);
                    } catch (Exception e) {
                        catchSecurityException(e);
                    }
                } else {
                    try {
                        File mParent = null;
                        File file = null;

                        com.google.api.services.drive.Drive.Files.List request;
                        java.io.File outputFile = null;

                        // The three single-file branches differ only in the Drive subfolder
                        // searched: 9992 uses audio, 9993 video and 9994 file. Each stores the
                        // first match's metadata and a target path in the download directory.
                        if (fileType == 9992) {
                            mParent = _isFolderExists("audio");
                            // request stays null when the folder is missing, and the mParent check
                            // below keeps it from being executed.
                            request  = (mParent != null) ? request = mService.files().list()
                                    .setQ("title = '" + fileName.replace("'", "\\'") + "' and '" + mParent.getId()
                                            + "' in parents and trashed = false") : null;

                            if (mParent != null) {
                                if (isCancelled()) {
                                    NetworkUtils.syncStatus = "ready";
                                    errorCode = 1;
                                    return false;
                                } else {
                                    if (! NetworkUtils.syncStatus.equals("sync")) {
                                        NetworkUtils.syncStatus = "ready";
                                        errorCode = 15;
                                        return false;
                                    }
                                }

                                // The screen receives 0 before the listing starts, so the update
                                // callbacks fire even if the lookup then fails.
                                publishProgress(0);
                                // Pages are read until a non-empty one appears, and its first item
                                // becomes file. If no page matches, file stays null and the method
                                // returns false below.
                                do {
                                    try {
                                        FileList files = request.execute();
                                        if (!files.getItems().isEmpty()) {
                                            file = files.getItems().get(0);
                                            outputFile = new java.io.File(PathUtils.DIRECTORY_DOWNLOAD + file.getTitle());
                                            break;
                                        }
                                        request.setPageToken(files.getNextPageToken());
                                    } catch (IOException e) {
                                        request.setPageToken(null);
                                        return false;
                                    }
                                } while (request.getPageToken() != null && ! request.getPageToken().isEmpty());
                            }
                        } else if (fileType == 9993) {
                            mParent = _isFolderExists("video");
                            request  = (mParent != null) ? request = mService.files().list()
                                    .setQ("title = '" + fileName.replace("'", "\\'") + "' and '" + mParent.getId()
                                            + "' in parents and trashed = false") : null;

                            if (mParent != null) {
                                if (isCancelled()) {
                                    NetworkUtils.syncStatus = "ready";
                                    errorCode = 1;
                                    return false;
                                } else {
                                    if (! NetworkUtils.syncStatus.equals("sync")) {
                                        NetworkUtils.syncStatus = "ready";
                                        errorCode = 15;
                                        return false;
                                    }
                                }

                                publishProgress(0);
                                do {
                                    try {
                                        FileList files = request.execute();
                                        if (!files.getItems().isEmpty()) {
                                            file = files.getItems().get(0);
                                            outputFile = new java.io.File(PathUtils.DIRECTORY_DOWNLOAD + file.getTitle());
                                            break;
                                        }
                                        request.setPageToken(files.getNextPageToken());
                                    } catch (IOException e) {
                                        request.setPageToken(null);
                                        return false;
                                    }
                                } while (request.getPageToken() != null && ! request.getPageToken().isEmpty());
                            }
                        } else if (fileType == 9994) {
                            mParent = _isFolderExists("file");
                            request = (mParent != null) ? request = mService.files().list()
                                    .setQ("title = '" + fileName.replace("'", "\\'") + "' and '" + mParent.getId()
                                            + "' in parents and trashed = false") : null;

                            if (mParent != null) {
                                if (isCancelled()) {
                                    NetworkUtils.syncStatus = "ready";
                                    errorCode = 1;
                                    return false;
                                } else {
                                    if (! NetworkUtils.syncStatus.equals("sync")) {
                                        NetworkUtils.syncStatus = "ready";
                                        errorCode = 15;

                                        return false;
                                    }
                                }

                                publishProgress(0);
                                do {
                                    try {
                                        FileList files = request.execute();
                                        if (!files.getItems().isEmpty()) {
                                            file = files.getItems().get(0);
                                            outputFile = new java.io.File(PathUtils.DIRECTORY_DOWNLOAD + file.getTitle());
                                            break;
                                        }
                                        request.setPageToken(files.getNextPageToken());
                                    } catch (IOException e) {
                                        request.setPageToken(null);
                                        return false;
                                    }
                                } while (request.getPageToken() != null && ! request.getPageToken().isEmpty());
                            }
                        }

                        // Reached with a non-null file only when a branch found a match; an
                        // unmatched name, a missing folder or a fileType outside 9992 to 9994 all
                        // leave it null.
                        if (file != null) {
                            try {
                                // Downloads through MediaHttpDownloader instead of a plain GET, so
                                // progress arrives chunk by chunk through CustomProgressListener.
                                FileOutputStream fos = new FileOutputStream(outputFile);
                                Drive.Files.Get get = mService.files().get(file.getId());
                                MediaHttpDownloader downloader = get.getMediaHttpDownloader();

                                // Set to false to download in chunks.
                                downloader.setDirectDownloadEnabled(false);
                                // Each HTTP request fetches 524288 bytes, and the listener
                                // publishes a percentage after each one.
                                downloader.setChunkSize(524288);
                                downloader.setProgressListener(new CustomProgressListener());
                                // Download the media content to output stream.
                                get.executeMediaAndDownloadTo(fos);
                                fos.close();
                                // This true is what makes onPostExecute move the file out of the
                                // download directory.
                                return true;
                            } catch (Exception e) {
                                // Any failure during the transfer deletes the partial file, so no
                                // truncated copy is left in the download directory.
                                if (outputFile.exists()) {
                                    outputFile.delete();
                                }
                                return false;
                            }
                        }
                    } catch (UserRecoverableAuthIOException e) {
                        catchUserRecoverableAuthIOException(e);
                    } catch (IOException ioe) {
                        catchSecurityIOException(ioe);
                    } catch (Exception e) {
                        catchSecurityException(e);
                    }
                }
            } else {
                initService();
            }

            // Reached after any of the catch handlers above, or when no branch returned earlier.
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer progress) {
            // Routes each value to the screen that owns this download, chosen by the activity's
            // runtime type, and skips an activity that is finishing. Values are 0 to 100
            // percentages while downloading and 1000 from onPostExecute after a successful move.
            // The AudioListActivity case goes through audioPlayback, so it needs the third
            // constructor.
            if (activity instanceof TagNAddActivity && ! activity.isFinishing()) {
                ((TagNAddActivity) activity).onDownloadUpdate(fileName, progress, fileType);
            } else if (activity instanceof PhotoFullScreenActivity && ! activity.isFinishing()) {
                ((PhotoFullScreenActivity) activity).onDownloadUpdate(fileName, progress);
            } else if (activity instanceof AudioListActivity && ! activity.isFinishing()) {
                audioPlayback.onUpdateDownload(progress);
            } else if (activity instanceof FileListActivity && ! activity.isFinishing()) {
                ((FileListActivity) activity).onDownloadUpdate(fileSize, download, fileName, progress);
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Reset whatever the outcome, so later tasks start from "ready"; fileName also leaves
            // Utils.downloadList here.
            NetworkUtils.syncStatus = "ready";
            Utils.downloadList.remove(fileName);

            if (isSuccess) {
                // Picks the destination by type. With fileType 9992 and fileName a.m4a,
                // DIRECTORY_DOWNLOAD + a.m4a is moved to DIRECTORY_AUDIO + a.m4a.
                String strDir = PathUtils.DIRECTORY_DOWNLOAD;
                if (fileType == 9993) {
                    strDir = PathUtils.DIRECTORY_VIDEO;
                } else if (fileType == 9992) {
                    strDir = PathUtils.DIRECTORY_AUDIO;
                } else if (fileType == 9994) {
                    strDir = PathUtils.DIRECTORY_FILE;
                }

                // Only this task's file is moved, so a file that another download is still
                // writing into the download directory stays there. Images are written straight
                // into the image directory, so nothing is moved for them.
                java.io.File srcFile = new java.io.File(PathUtils.DIRECTORY_DOWNLOAD + fileName);
                java.io.File destFile = new java.io.File(strDir + fileName);
                // The || short-circuits, so MoveFile never runs for 9991.
                boolean isMove = fileType == 9991 || MoveFile(srcFile, destFile);
                if (isMove) {
                    // Called directly with 1000, a value outside the 0 to 100 percentages, to tell
                    // the screen the file is in its final place.
                    onProgressUpdate(1000);
                } else {
                    ShowErrorMessage();
                }
            } else {
                // With no client the failure came from missing service setup, so setup is retried
                // instead of showing an error.
                if (mService != null) {
                    ShowErrorMessage();
                } else {
                    initService();
                }
            }
        }

        /**
         * Turns MediaHttpDownloader state changes into published percentages. MEDIA_COMPLETE sends
         * 100, and other states, such as not started, send nothing.
         */
        class CustomProgressListener implements MediaHttpDownloaderProgressListener {
            @Override
	        public void progressChanged(MediaHttpDownloader downloader) {
                switch (downloader.getDownloadState()) {
                    case MEDIA_IN_PROGRESS:
                        // getProgress is a fraction from 0.0 to 1.0, so 0.456 becomes a rounded
                        // 46.
                        int percent = (int)Math.round(downloader.getProgress() * 100);
                        publishProgress(percent);
                        break;
                    case MEDIA_COMPLETE:
                        publishProgress(100);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Searches every page for non-trashed folders titled tagndiary anywhere the client can see,
     * not under a fixed parent. Exactly one match is returned. Two or more set errorCode 11, none
     * sets 10, and both cases return null. An IOException on any page is rethrown after clearing
     * the page token.
     */
    public com.google.api.services.drive.model.File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {
        com.google.api.services.drive.model.File file = null;
        List<com.google.api.services.drive.model.File> list = new ArrayList<com.google.api.services.drive.model.File>();
        com.google.api.services.drive.Drive.Files.List request = mService.files().list()
                .setQ("mimeType = 'application/vnd.google-apps.folder' and title = 'tagndiary' and trashed = false");
        do {
            try {
                FileList files = request.execute();
                list.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException e) {
                request.setPageToken(null);
                throw e;
            }
        } while (request.getPageToken() != null && ! request.getPageToken().isEmpty());

        if (list.size() == 1) {
            file = list.get(0);
        } else if (list.size() > 1) {
            errorCode = 11;
        } else {
            errorCode = 10;
        }

        return file;
    }

    /**
     * Looks for a folder with the given title directly under the single tagndiary folder, so each
     * call makes at least two list queries. The title goes into the query unescaped; the callers
     * here pass fixed words without quotes. The same one, many or none rule applies, and a null
     * parent returns null with the code already set by _isParentExists.
     */
    public com.google.api.services.drive.model.File _isFolderExists(String title) throws IOException, IllegalArgumentException, SecurityException {
        com.google.api.services.drive.model.File dfile = null;
        com.google.api.services.drive.model.File parent = _isParentExists();
        if (parent != null) {
            List<com.google.api.services.drive.model.File> list = new ArrayList<com.google.api.services.drive.model.File>();
            com.google.api.services.drive.Drive.Files.List request = mService.files().list()
                    .setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + title + "' and '" + parent.getId() + "' in parents and trashed = false");
            do {
                try {
                    FileList files = request.execute();
                    list.addAll(files.getItems());
                    request.setPageToken(files.getNextPageToken());
                } catch (IOException e) {
                    request.setPageToken(null);
                    throw e;
                }
            } while (request.getPageToken() != null && ! request.getPageToken().isEmpty());

            if (list.size() == 1) {
                dfile = list.get(0);
            } else if (list.size() > 1) {
                errorCode = 11;
            } else {
                errorCode = 10;
            }
        }

        return dfile;
    }

    /**
     * Recursively deletes the files beneath dir, while the directories themselves are not deleted.
     * A path that does not exist is neither a directory nor deletable, so nothing happens.
     */
    public void removeDirectory(java.io.File dir) {
        if (dir.isDirectory()) {
            java.io.File[] files = dir.listFiles();
            for (java.io.File file : files) {
                removeDirectory(file);
            }
        } else {
            dir.delete();
        }
    }

    /**
     * Deletes one file if it exists; whether deletion succeeds is not checked.
     */
    private void DeleteFile(String strPath) {
        java.io.File file = new java.io.File(strPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Tries renameTo first, which can fail, for example across filesystems, and then falls back to
     * DirCopy; in both cases the source is then cleared with removeDirectory. It returns false
     * when the source is missing, and onPostExecute then shows the error message.
     */
    private boolean MoveFile(java.io.File srcPath, java.io.File destPath) {
        boolean isSuccess = false;
        if (srcPath.exists()) {

            if (srcPath.renameTo(destPath)){
                removeDirectory(srcPath);
                isSuccess = true;
            } else if (DirCopy(srcPath, destPath)) {
                removeDirectory(srcPath);
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * Copies the contents of srcPath into destPath recursively, creating subdirectories with
     * mkdirs and copying files in 4096-byte blocks. It stops at the first failed copy or close and
     * returns false, leaving files already copied in place.
     */
    public boolean DirCopy(java.io.File srcPath, java.io.File destPath) {
        java.io.File[] srcList = srcPath.listFiles();
        for (java.io.File src : srcList) {
            java.io.File destFile = new java.io.File(destPath.getAbsolutePath() + java.io.File.separator + src.getName());
            if (!src.isDirectory()) {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(src);
                    fos = new FileOutputStream(destFile);
                    byte[] buf = new byte[4096];
                    int i;
                    while ((i = fis.read(buf)) != -1) {
                        fos.write(buf, 0, i);
                    }
                } catch (Exception e) {
                    return false;
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        return false;
                    }
                }
            } else {
                destFile.mkdirs();
                if (!DirCopy(src, destFile)) return false;
            }
        }

        return true;
    }
    
    /**
     * Only checks that the Play services package is installed; its version is not looked at.
     */
    private boolean isInstalledGooglePlayService() {
        try {
            activity.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows a two-button dialog kept in mCustomDialog, which both click listeners dismiss through
     * that field.
     */
    private void installPlayService(Context context) {
        mCustomDialog = new CustomDialog(activity,
                activity.getString(R.string.sync_30),
                activity.getString(R.string.sync_31),
                activity.getString(R.string.dialog_01),
                activity.getString(R.string.dialog_08),
                dismissClickListener, installClickListener);
        mCustomDialog.show();
    }

    /**
     * Opens the Play services listing with the intent restricted to the com.android.vending
     * package. If no activity can handle it, a toast is shown instead, and the dialog is dismissed
     * in both cases.
     */
    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.setPackage("com.android.vending");
                activity.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                showToast(activity.getString(R.string.sync_32));
            }

            mCustomDialog.dismiss();
        }
    };

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    /**
     * Posts to the UI thread, so the background task's error handlers can call it.
     */
    public void showToast(final String strMsg) {
        activity.runOnUiThread(() -> Utils.showToast(activity, strMsg));
    }

    /**
     * Stops the current task through shutDown if it exists and is not cancelled, then dismisses
     * the dialog held in mCustomDialog and confirms with a toast.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloadGDriveNetwork != null && ! downloadGDriveNetwork.isCancelled()) {
                downloadGDriveNetwork.shutDown();
            }
            mCustomDialog.dismiss();

            Utils.showToast(activity, activity.getString(R.string.backup_71));
        }
    };

    /**
     * Long snackbar anchored on the content view, with strMsg1 as its text and strMsg2 as an
     * action that opens the same Play services store page as installClickListener. It is kept in
     * the snackbar field and styled by Utils.SnackBarStyle before showing.
     */
    private void ShowSnackbar03(String strMsg1, String strMsg2) {
        snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                strMsg1,
                Snackbar.LENGTH_LONG);
        snackbar.setAction(strMsg2, view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.setPackage("com.android.vending");
                activity.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                showToast(activity.getString(R.string.sync_32));
            }
        });

        Utils.SnackBarStyle(activity, snackbar);
        snackbar.show();
    }

    /**
     * True once a task has been created and not reported cancelled; it does not check whether
     * doInBackground has already returned.
     */
    public boolean isRunning() {
        return downloadGDriveNetwork != null && ! downloadGDriveNetwork.isCancelled();
    }
}
