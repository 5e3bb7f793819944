/*
 * Backs up, restores and syncs the diary database and its media files with Google Drive, as a base
 * activity for screens that show the sync state. The entry points read the stored account, check
 * permission and Play services, build a Drive client when needed, and then, based on network and
 * sync type, start one of four background tasks. Each task first calls setPreExecute, which stamps
 * timeStamp and sets NetworkUtils.syncStatus to "sync", and ends in setPostExecute, which writes
 * the outcome to preferences and updates the sync icons. Backups upload the exported database into
 * a "tagndiary/backup" folder under a title carrying the stamp, then upload any media whose names
 * Drive lacks; restores download the newest backup. The fields authStatus, folderError, timeStamp
 * and driveSyncTime are shared state between the tasks, the Drive helpers and setPostExecute.
 */
package com.zenreno.sync;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreno.dialog.CustomDialog;
import com.zenreno.dialog.SyncDialog;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.nav.SettingsActivity;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity base that owns the Drive client and the sync widgets; action_sync, action_sync_fail,
 * sync_info and sync_date must be assigned before any task starts, because setPreExecute and
 * setPostExecute use them directly.
 */
public class SyncActivity extends BaseActivity {

    /**
     * Request codes for started activities; the three authorization codes record whether a
     * recoverable auth error came from a full sync, a backup or a restore.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 21;
    public static final int REQUEST_PERMISSION_SETTINGS = 20;
    public static final int REQUEST_AUTHORIZATION_SYNC = 22;
    public static final int REQUEST_AUTHORIZATION_BACKUP = 23;
    public static final int REQUEST_AUTHORIZATION_RESTORE = 24;
    public static final int REQUEST_RESTORE_SYNC_GDRIVE = 25;

    public ImageView action_sync, action_sync_fail, sync_info;
    public TextView sync_account, sync_date;
    public Snackbar mSnackbar;
    /**
     * Null until initService builds it; goSyncDiaryGDrive skips initService only when both this
     * and mAccountName are set.
     */
    public Drive mService = null;
    /**
     * timeStamp is the yyyyMMddHHmmss stamp of the current run: it names a new Drive backup and
     * becomes SAVE_TIME on success. driveSyncTime holds the stamp of the newest backup found on
     * Drive.
     */
    public String mAccountName = null, timeStamp = "", driveSyncTime;
    /**
     * authStatus tells setPostExecute whether a failure came after authorization (failure icon,
     * AUTH_STATUS true) or before it. folderError is raised when a Drive folder lookup finds more
     * than one match, and it blocks folder creation for the rest of the run.
     */
    public boolean isSyncPhoto, isSyncVideo, isSyncAudio, isSyncFile, authStatus = false, folderError, isSave = false;
    public SyncDialog syncDialog;
    public CustomDialog mCustomDialog;

    /**
     * Opens the account chooser from the given activity, so the REQUEST_ACCOUNT_PICKER result goes
     * to that activity. The credential matters only below API 26, where its own chooser intent is
     * used. If no activity can handle the intent, a snackbar offers the Play store.
     */
    public void launchGooglePicker(Activity ctx) {
        GoogleAccountCredential mCredential;
        // The drive.file scope limits the client to files that this app creates or opens on Drive.
        mCredential = GoogleAccountCredential.usingOAuth2(this,
                Collections.singletonList("https://www.googleapis.com/auth/drive.file"));
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Intent intent = AccountManager.newChooseAccountIntent(null, null
                        , new String[]{"com.google"}, null, null, null, null);
                ctx.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
            }else{
                ctx.startActivityForResult(
                        mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
        } catch (ActivityNotFoundException e) {
            // An ActivityNotFoundException here means nothing can show the chooser, so the
            // snackbar points the user to Google Play services.
            ShowSnackBarPlayService(getString(R.string.sync_50), getString(R.string.dialog_04));
        }
    }

    /**
     * Does nothing when Drive sync is turned off. Otherwise it sets all four media flags and asks
     * for a full sync (type 1).
     */
    public void startSyncDiaryGDrive() {

        if (!Utils.isSyncGoogleDrive()) return;

        initSyncVar(true);
        goSyncDiaryGDrive(1);
    }

    /**
     * Runs the same full sync, but when Drive sync is off it tells the user with a toast and
     * leaves the media flags alone.
     */
    public void launchSyncDiaryGDrive() {

        if (!Utils.isSyncGoogleDrive()) {
            Utils.showToast(this, getString(R.string.deco_032));
            return;
        }
        goSyncDiaryGDrive(1);
    }

    /**
     * Asks for a backup only (type 2). When Drive sync is off, disableSyncDiaryGDrive counts the
     * skipped save and may prompt the user to turn sync on.
     */
    public void launchBackupDiaryToGDrive() {
        if (!Utils.isSyncGoogleDrive()){
            disableSyncDiaryGDrive();
            return;
        }
        goSyncDiaryGDrive(2);
    }

    /**
     * Shared dispatcher for sync types 1, 2 and 4. If the account permission check fails, nothing
     * happens here; onRequestPermissionsResult later calls back in with the request code as the
     * type.
     */
    public void goSyncDiaryGDrive(int sync) {

        // Reread on every call, so an account saved since the last run is used at once.
        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);

        if (PermissionUtils.checkAccountPermission(this, sync)) {
            // With a client and an account, the network checks and the task start happen
            // immediately.
            if (mService != null && mAccountName != null) {
                syncDiaryGDrive(sync);
            } else {
                if (isInstalledGooglePlayService()) {
                    // initService builds the client and then calls syncDiaryGDrive itself, or
                    // opens the account chooser if no account is stored.
                    initService(sync);
                } else {
                    // Without the Play services package no credential can be obtained, so the user
                    // gets an install dialog instead.
                    installPlayService(this);
                }
            }
        }
    }

    /**
     * Chooses the task based on network and sync type: 1 is a full sync, 2 a backup, 4 a restore,
     * and any other value starts nothing. mAccountName must be non-null, because equals is called
     * on it. Example: with SYNC_USE_DATA false on a mobile connection, the sync_10 snackbar shows
     * and no task runs.
     */
    public void syncDiaryGDrive(int sync) {

        // SYNC_USE_DATA false allows Wi-Fi only; true allows Wi-Fi or mobile data.
        boolean usePlan = Utils.pref.getBoolean("SYNC_USE_DATA", false);
        int status = NetworkUtils.getConnectivityStatus(this);
        // SYNC_NAME is the account of the last successful run, written by setPostExecute.
        String syncName = Utils.pref.getString("SYNC_NAME", "");

        if (!usePlan) {
            if (status == NetworkUtils.TYPE_WIFI) {
                // An empty SYNC_NAME means no run has succeeded yet, so any account goes ahead
                // normally. A different non-empty name sends every sync type to the account-change
                // task instead.
                if (!mAccountName.equals(syncName) && !syncName.isEmpty()) {
                    new accountChangeGDriveNetwork().execute();
                } else {
                    switch (sync) {
                        case 1:
                            new syncDiaryGDriveNetwork().execute();
                            break;
                        case 2:
                            new backupDiaryGDriveNetwork().execute();
                            break;
                        case 4:
                            new restoreDiaryGDriveNetwork().execute();
                            break;
                    }
                }
            } else {
                // Posted through the UI thread because this method can also be reached from
                // initService inside a background task.
                showSnackBarOnUiThread(getString(R.string.sync_10));
            }
        } else {
            if (status == NetworkUtils.TYPE_WIFI || status == NetworkUtils.TYPE_MOBILE) {
                if (!mAccountName.equals(syncName) && !syncName.isEmpty()) {
                    new accountChangeGDriveNetwork().execute();
                } else {
                    switch (sync) {
                        case 1:
                            new syncDiaryGDriveNetwork().execute();
                            break;
                        case 2:
                            new backupDiaryGDriveNetwork().execute();
                            break;
                        case 4:
                            new restoreDiaryGDriveNetwork().execute();
                            break;
                    }
                }
            } else {
                // Shown when mobile data is allowed but there is neither Wi-Fi nor a mobile
                // connection.
                showSnackBarOnUiThread(getString(R.string.sync_15));
            }
        }
    }

    /**
     * Counts saves made while Drive sync is off and, on every 15th, suggests the settings screen.
     * Example: a stored 29 becomes 30, 30 % 15 == 0, so the dialog appears; a stored 30 becomes 31
     * and nothing is shown.
     */
    public void disableSyncDiaryGDrive(){

        int save_count = Utils.pref.getInt("save_count", 0);
        save_count++;

        if (save_count % 15 == 0) {

            (new Handler()).postDelayed(() -> {
                mCustomDialog = new CustomDialog(SyncActivity.this, getString(R.string.ss_047)
                        , getString(R.string.ss_046)
                        , getString(R.string.dialog_19)
                        , getString(R.string.dialog_20)
                        , dismissClickListener
                        , goSettingsListener);
                mCustomDialog.show();
            }, 100);
        }

        // The counter is stored on every call, whether or not the dialog was shown.
        Utils.savePrefs("save_count", save_count);
    }

    /**
     * Records the save time and then schedules a backup. Because SAVE_TIME is now later than the
     * newest Drive stamp, a later full sync would also choose to back up.
     */
    public void saveTime_launchBackupMemo() {
        saveTime();
        // While a task is running (syncStatus "sync"), no second backup is scheduled; this save
        // goes up with the next run.
        if(!NetworkUtils.syncStatus.equals("sync")){
            (new Handler()).postDelayed(this::launchBackupDiaryToGDrive, 100);
        }
    }

    /**
     * isSyncPhoto stays set until setPostExecute clears every media flag through
     * initSyncVar(false).
     */
    public void saveTime_launchBackupPhoto() {
        isSyncPhoto = true;
        saveTime_launchBackupMemo();
    }

    /**
     * Also clears the "savedState" preferences. Locale.US keeps the stamp in ASCII digits, as
     * elsewhere.
     */
    public void saveTime(){
        // A 14-digit stamp; since the fields run from largest to smallest, sorting these strings
        // as text puts them in time order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timestamp = dateFormat.format(new Date());
        Utils.savePrefs("SAVE_TIME", timestamp);
        isSave = true;
        clearSaved();
    }

    /**
     * Sets or clears all four media flags together.
     */
    public void initSyncVar(boolean status) {
        isSyncPhoto = status;
        isSyncVideo = status;
        isSyncAudio = status;
        isSyncFile = status;
    }

    /**
     * Full sync: compares the newest Drive backup stamp with the local SAVE_TIME and then
     * restores, backs up or uploads only the missing media. restoreStatus records that a restore
     * was chosen, so onPostExecute refreshes the diary views only in that case.
     */
    public class syncDiaryGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        boolean restoreStatus = false;

        @Override
        protected void onPreExecute() {
            setPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void param) {
            Boolean result = false;
            File parentFolder, backupFolder;
            List<File> lists;
            Drive.Files.List request;
            FileList files;

            if (mService != null) {
                try {
                    // Set before any Drive call, so an IOException counts as a failure after
                    // authorization; the recoverable-auth handler clears it again.
                    authStatus = true;
                    // Both lookups return null when the folder is missing, and also when
                    // duplicates exist (with folderError set); a null parent makes the backup
                    // lookup null as well.
                    parentFolder = _isParentExists();
                    backupFolder = _isFolderExists("backup", parentFolder);

                    if (backupFolder != null) {
                        lists = new ArrayList<>();

                        // Lists the non-trashed backup files directly inside the backup folder,
                        // matched by the title prefix that backupDiaryGDrive writes.
                        request = mService.files()
                                .list()
                                .setQ("title contains 'tagndiary.20'" +
                                        " and '" + backupFolder.getId() + "'" +
                                        " in parents and trashed = false");
                        // Drive returns results in pages: each page is appended and the next token
                        // set, until the token is null or empty. If any page fails, the run
                        // returns false instead of deciding from a partial list.
                        do {
                            try {
                                files = request.execute();
                                lists.addAll(files.getItems());
                                request.setPageToken(files.getNextPageToken());
                            } catch (IOException e) {
                                request.setPageToken(null);
                                return result;
                            }

                        } while (request.getPageToken() != null &&
                                request.getPageToken().length() > 0);

                        if (!lists.isEmpty()) {
                            // Sorted by title in descending order; since all titles share the
                            // prefix and the stamp sorts as time, index 0 is the newest backup.
                            GDriveFileSortArray(lists);
                            File file = lists.get(0);
                            // Taken from the description, or from the title after the prefix when
                            // the description is empty.
                            driveSyncTime = getDescription(file);

                            // A fixed fallback stamp in the same format is used when nothing has
                            // been saved yet.
                            String saveTime = Utils.pref.getString("SAVE_TIME", "20210301200000");
                            SimpleDateFormat sdformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            // A malformed stamp throws ParseException, which falls to the generic
                            // Exception handler and the sync_52 snackbar.
                            Date syncDate = sdformat.parse(driveSyncTime);
                            Date saveDate = sdformat.parse(saveTime);

                            // A later Drive stamp means another device saved after this one, so
                            // the Drive database replaces the local one.
                            if (syncDate.after(saveDate)) {
                                //Restore DB
                                restoreStatus = true;
                                result = restoreDiaryGDrive();
                            } else if (saveDate.after(syncDate)) {
                                //Backup DB
                                result = backupDiaryGDrive();
                            } else {
                                //Sync media files
                                timeStamp = driveSyncTime;
                                result = syncGDriveFiles(parentFolder);
                            }

                        } else {
                            //Backup DB
                            result = backupDiaryGDrive();
                        }
                    } else {
                        // With duplicate Drive folders the run stops without creating more;
                        // setPostExecute then shows the duplicate-folder dialog.
                        if (folderError) return result;
                        //Backup DB
                        if (backupDiaryGDrive()) {
                            result = true;
                        }
                    }

                } catch (UserRecoverableAuthIOException e) {
                    // The helper starts the consent screen and clears authStatus, so
                    // setPostExecute treats this as an auth failure, not a sync error.
                    catchUserRecoverableAuthIOException(e, REQUEST_AUTHORIZATION_SYNC);
                } catch (IOException e) {
                    catchSecurityIOException(e);
                } catch (Exception e) {
                    catchSecurityException(e);
                }
            } else {
                // No client yet: initService(1) builds one and starts a new full sync, while this
                // run ends with false and authStatus false.
                initService(1);
                authStatus = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setPostExecute(result);

            // Diary screens are refreshed only after a successful restore, because only then did
            // the local data change.
            if (result && restoreStatus) {
                updateRestoreSync();
            }
        }
    }

    /**
     * Backup-only task (type 2); all of the work is in backupDiaryGDrive.
     */
    public class backupDiaryGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            setPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void param) {
            Boolean result = false;

            if (mService != null) {
                result = backupDiaryGDrive();
            } else {
                // Builds the client and starts a new backup; this run reports false.
                initService(2);
                authStatus = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setPostExecute(result);
        }
    }

    /**
     * Restore-only task (type 4); all of the work is in restoreDiaryGDrive.
     */
    public class restoreDiaryGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            setPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void param) {
            Boolean result = false;

            if (mService != null) {
                result = restoreDiaryGDrive();
            } else {
                initService(4);
                authStatus = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setPostExecute(result);
            // A successful restore replaced the local database, so the open diary views are
            // redrawn.
            if (result) {
                updateRestoreSync();
            }
        }
    }

    /**
     * Runs when the current account differs from the one that last synced. If the new account
     * already has a backup on Drive, it changes no data and leaves the choice to the user through
     * a SyncDialog; if there is no backup there, it backs up at once.
     */
    public class accountChangeGDriveNetwork extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        boolean syncRadio = false;

        @Override
        protected void onPreExecute() {
            setPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void param) {
            Boolean result = false;
            File parentFolder, backupFolder;
            List<File> lists;
            Drive.Files.List request;
            FileList files;

            if (mService != null) {

                try {
                    authStatus = true;
                    parentFolder = _isParentExists();
                    backupFolder = _isFolderExists("backup", parentFolder);

                    if (backupFolder != null) {

                        lists = new ArrayList<>();

                        request = mService.files()
                                .list()
                                .setQ("title contains 'tagndiary.20'" +
                                        " and '" + backupFolder.getId() + "'" +
                                        " in parents and trashed = false");
                        do {
                            try {
                                files = request.execute();
                                lists.addAll(files.getItems());
                                request.setPageToken(files.getNextPageToken());
                            } catch (IOException e) {
                                request.setPageToken(null);
                                return result;
                            }

                        } while (request.getPageToken() != null &&
                                request.getPageToken().length() > 0);

                        if (!lists.isEmpty()) {
                            GDriveFileSortArray(lists);
                            File file = lists.get(0);
                            driveSyncTime = getDescription(file);
                            // Marks that Drive has a backup, so onPostExecute can tell "ask the
                            // user" apart from an ordinary failure, since both return false.
                            syncRadio = true;
                        } else {
                            // The new account has no backups, so the local data becomes its first
                            // backup.
                            result = backupDiaryGDrive();
                        }
                    } else {
                        // No backup folder under this account (or duplicate folders);
                        // backupDiaryGDrive creates the folders if it can.
                        result = backupDiaryGDrive();
                    }

                } catch (UserRecoverableAuthIOException e) {
                    catchUserRecoverableAuthIOException(e, REQUEST_AUTHORIZATION_SYNC);
                } catch (IOException e) {
                    catchSecurityIOException(e);
                } catch (Exception e) {
                    catchSecurityException(e);
                }
            } else {
                initService(1);
                authStatus = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setPostExecute(result);

            // The dialog needs the main activity to be alive; if it is null or finishing, the
            // choice is silently skipped.
            if(!result && TagNDiaryActivity.PopActivity!=null && !TagNDiaryActivity.PopActivity.isFinishing()) {

                if (syncRadio) {

                    // From the 14-digit stamp, characters 0 to 3 give the year, 4 and 5 the month,
                    // 6 and 7 the day; an empty stamp leaves all three blank.
                    String year = "", month = "", day = "";
                    if (!TextUtils.isEmpty(driveSyncTime)) {
                        year = driveSyncTime.substring(0, 4);
                        month = driveSyncTime.substring(4, 6);
                        day = driveSyncTime.substring(6, 8);
                    }

                    String msg = String.format(getString(R.string.sync_53),
                            mAccountName, year, month, day);

                    // setSyncClickListener reads getSync() from this dialog: 1 starts a backup and
                    // 2 a restore.
                    syncDialog = new SyncDialog(TagNDiaryActivity.PopActivity, 1,
                            getString(R.string.sync_17), msg,
                            dismissSyncClickListener, setSyncClickListener);
                    syncDialog.show();
                }
            }
        }
    }

    /**
     * Called by every task's onPreExecute. The widget changes go through runOnUiThread, while the
     * stamp and status are set on the caller's thread. Setting syncStatus to "sync" is what allows
     * backupDiaryGDrive and restoreDiaryGDrive to act at all, and the upload loops stop as soon as
     * it changes.
     */
    public void setPreExecute() {

        (new Thread(() -> runOnUiThread(() -> {
            action_sync.setVisibility(View.VISIBLE);
            action_sync.startAnimation(AnimationUtils.loadAnimation(SyncActivity.this, R.anim.rotate_around));
            action_sync_fail.setVisibility(View.GONE);
            sync_info.setVisibility(View.GONE);
            sync_date.setText(getString(R.string.title_30));
        }))).start();

        //Save Sync Time
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // This stamp, taken at task start, becomes the title and description of any new backup
        // and, on success, the stored SAVE_TIME.
        timeStamp = dateFormat.format(new Date());
        // SYNC_TIME records when the last attempt started; setSyncDate shows it even after a
        // failure.
        Utils.savePrefs("SYNC_TIME", timeStamp);
        //Update Sync Status
        NetworkUtils.syncStatus = "sync";
        // Cleared on each run so that a duplicate-folder error from an earlier run does not block
        // folder creation now.
        folderError = false;
    }

    /**
     * Runs from each task's onPostExecute. It always resets syncStatus to "ready" and clears the
     * media flags, and then records either success or the kind of failure.
     */
    public void setPostExecute(Boolean result) {

        // The spinner stops in every case, but it is hidden only on success; on failure the
        // failure icon is shown as well.
        action_sync.clearAnimation();
        NetworkUtils.syncStatus = "ready";
        initSyncVar(false);

        if (result) {
            action_sync.setVisibility(View.GONE);
            setSyncDate();
            // The three values go out in one commit. Storing SAVE_TIME as timeStamp makes the next
            // full sync find equal stamps, unless a new local save happens in between.
            Utils.edit.putBoolean("SYNC_STATUS", true);
            Utils.edit.putString("SYNC_NAME", mAccountName);
            Utils.edit.putString("SAVE_TIME", timeStamp);
            Utils.edit.commit();
        } else {
            Utils.savePrefs("SYNC_STATUS", false);

            // A failure after authorization shows the failure icon, the info icon and the date; a
            // failure before it only records AUTH_STATUS false.
            if (authStatus) {
                action_sync_fail.setVisibility(View.VISIBLE);
                sync_info.setVisibility(View.VISIBLE);
                setSyncDate();
                Utils.savePrefs("AUTH_STATUS", true);

                // Duplicate Drive folders get their own dialog, since catchSecurityIOException
                // holds back its snackbar when folderError is set.
                if (TagNDiaryActivity.PopActivity!=null && !TagNDiaryActivity.PopActivity.isFinishing() &&  folderError) {
                    syncDialog = new SyncDialog(TagNDiaryActivity.PopActivity, 3,
                            getString(R.string.sync_37), getString(R.string.sync_38),
                        dismissSyncClickListener);
                    syncDialog.show();
                }
            } else {

                Utils.savePrefs("AUTH_STATUS", false);
            }
        }
    }

    /**
     * Shows the formatted SYNC_TIME, or a placeholder when no attempt has been recorded.
     */
    public void setSyncDate() {
        String syncDate = Utils.pref.getString("SYNC_TIME", "");
        if (syncDate.length() > 0) {
            sync_date.setText(DateUtils.format3(syncDate));
        } else {
            sync_date.setText(getString(R.string.title_09));
        }
    }

    public void initAccount() {
        // A placeholder string is shown when no account has been chosen yet.
        String accName = Utils.pref.getString("ACCOUNT_NAME", getString(R.string.profile_004));
        sync_account.setText(accName);
    }

    /**
     * Starts the consent intent carried by the exception, with the request code of the operation
     * that failed, and marks the run as not authorized.
     */
    public void catchUserRecoverableAuthIOException(UserRecoverableAuthIOException e, int requestCode) {
        Utils.callActivityForResult(SyncActivity.this, e.getIntent(),
                requestCode, 0);
        authStatus = false;
    }

    /**
     * For I/O errors after authorization the general snackbar is held back when duplicate folders
     * were found, since setPostExecute then shows the dialog instead.
     */
    public void catchSecurityIOException(IOException e) {

        if (!folderError) {
            showSnackBarOnUiThread(getString(R.string.backup_53));
        }
        authStatus = true;
    }

    /**
     * Catches all other errors, including stamp parse failures, and marks the run as not
     * authorized.
     */
    public void catchSecurityException(Exception e) {

        showSnackBarOnUiThread(getString(R.string.sync_52));
        authStatus = false;
    }

    /**
     * Only acts while a task has set syncStatus to "sync"; otherwise it returns false. Order: find
     * or create the parent folder, export the database, upload it to the backup folder, prune old
     * backups, delete the local export, then make four media passes (image, audio, video, file).
     * It returns true only after all four passes; an upload failure later on returns false, but
     * the database backup already on Drive stays there.
     */
    public boolean backupDiaryGDrive() {

        File parentFolder, tagFolder;
        java.io.File dbFile;
        FileContent mediaContent;
        com.google.api.services.drive.model.File file, backupFolder;
        List<String> removeIds;
        List<String> listFiles;
        ParentReference parentReference;
        Drive.Files.List request;
        FileList result;


        if (NetworkUtils.syncStatus.equals("sync")) {
            try {
                authStatus = true;
                // Null when duplicate parent folders exist; folderError is then set for
                // setPostExecute.
                parentFolder = _createParent();

                if (parentFolder == null) return false;

                // If the export reports failure, nothing is uploaded and the method returns false.
                if (DbExportRestore.exportDb()) {
                    dbFile = new java.io.File(PathUtils.DIRECTORY_DATABASE + "tagndiarydb");
                    // The database is uploaded with an empty MIME type.
                    mediaContent = new FileContent("", dbFile);
                    backupFolder = _createFolder("backup", parentFolder);
                    file = null;

                    if (backupFolder != null) {
                        com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                        // The title is the 10-character prefix "tagndiary." followed by the
                        // 14-digit stamp; the listing queries and getDescription rely on this
                        // form.
                        body.setTitle("tagndiary." + timeStamp);
                        body.setMimeType("");
                        body.setDescription(timeStamp);
                        parentReference = new ParentReference()
                                .setId(backupFolder.getId());
                        body.setParents(Collections.singletonList(parentReference));
                        file = mService.files().insert(body, mediaContent).execute();
                        // Pruning runs after the insert, so the new backup is among the 15 that
                        // are kept.
                        deleteOldGDriveDb(backupFolder);
                    }

                    // The local export is deleted whether or not the upload happened.
                    removeDirectory(dbFile);

                    // The media passes run only after the database backup has reached Drive.
                    if (file == null) return false;

                    //Sync Image
                    tagFolder = _createFolder("image", parentFolder);
                    // Media names recorded in the database; the Drive titles already in the folder
                    // are then removed from this list.
                    removeIds = Utils.db.getAllImageList();

                    // Unlike the other passes, the database list is read before the folder check,
                    // and a null folder skips the pass.
                    if (tagFolder != null && !removeIds.isEmpty()) {
                        listFiles = new ArrayList<>();

                        request = mService.files()
                                .list()
                                .setQ("mimeType contains 'image/' and " +
                                        "'" + tagFolder.getId() + "'" +
                                        " in parents and trashed = false");
                        do {
                            try {
                                result = request.execute();
                                if (!result.getItems().isEmpty()) {
                                    for (com.google.api.services.drive.model.File files1 : result.getItems()) {
                                        listFiles.add(files1.getTitle());
                                    }
                                }
                                request.setPageToken(result.getNextPageToken());
                            } catch (IOException e) {
                                request.setPageToken(null);
                                return false;
                            }

                        } while (request.getPageToken() != null &&
                                request.getPageToken().length() > 0);

                        // Matching is by name only: a local file whose name already exists on
                        // Drive is not uploaded again, even if its content changed.
                        removeIds.removeAll(listFiles);

                        if (!removeIds.isEmpty()) {

                            // Loops over the files on disk rather than the name list, so names
                            // without a file are skipped; a missing directory gives null and skips
                            // the pass.
                            java.io.File[] files1 = new java.io.File(PathUtils.DIRECTORY_IMAGE).listFiles();
                            if (files1 != null) {

                                for (java.io.File folder : files1) {

                                    if (removeIds.contains(folder.getName())) {

                                        // Checked before each upload; if the status was changed
                                        // away from "sync" during the run, the pass stops and the
                                        // method returns false.
                                        if (NetworkUtils.syncStatus.equals("sync")) {
                                            java.io.File fileObj = new java.io.File(folder.getPath());
                                            mediaContent = new FileContent("image/jpeg", fileObj);
                                            com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                                            body.setTitle(fileObj.getName());
                                            body.setMimeType("image/jpeg");
                                            // The description holds the file's byte length as a
                                            // decimal string.
                                            body.setDescription(String.valueOf(fileObj.length()));
                                            parentReference = new ParentReference()
                                                    .setId(tagFolder.getId());
                                            body.setParents(Collections.singletonList(parentReference));

                                            file = mService.files().insert(body, mediaContent).execute();

                                            if (file == null) {
                                                return false;
                                            }
                                        } else {
                                            NetworkUtils.syncStatus = "ready";
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //Sync Audio
                    tagFolder = _createFolder("audio", parentFolder);
                    if (tagFolder != null) {
                        removeIds = Utils.db.getAllAudioList();

                        if (!removeIds.isEmpty()) {
                            listFiles = new ArrayList<>();

                            request = mService.files()
                                    .list()
                                    .setQ("mimeType contains 'audio/' and " +
                                            "'" + tagFolder.getId() + "'" +
                                            " in parents and trashed = false");
                            do {
                                try {
                                    result = request.execute();
                                    if (!result.getItems().isEmpty()) {
                                        for (com.google.api.services.drive.model.File files1 : result.getItems()) {
                                            listFiles.add(files1.getTitle());
                                        }
                                    }
                                    request.setPageToken(result.getNextPageToken());
                                } catch (IOException e) {
                                    request.setPageToken(null);
                                    return false;
                                }

                            } while (request.getPageToken() != null &&
                                    request.getPageToken().length() > 0);

                            removeIds.removeAll(listFiles);

                            if (!removeIds.isEmpty()) {

                                java.io.File[] files1 = new java.io.File(PathUtils.DIRECTORY_AUDIO).listFiles();
                                if (files1 != null) {

                                    for (java.io.File folder : files1) {

                                        if (removeIds.contains(folder.getName())) {

                                            if (NetworkUtils.syncStatus.equals("sync")) {
                                                java.io.File fileObj = new java.io.File(folder.getPath());
                                                mediaContent = new FileContent("audio/wav", fileObj);
                                                com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                                                body.setTitle(fileObj.getName());
                                                body.setMimeType("audio/wav");
                                                body.setDescription(String.valueOf(fileObj.length()));
                                                parentReference = new ParentReference()
                                                        .setId(tagFolder.getId());
                                                body.setParents(Collections.singletonList(parentReference));

                                                file = mService.files().insert(body, mediaContent).execute();

                                                if (file == null) {
                                                    return false;
                                                }
                                            } else {
                                                NetworkUtils.syncStatus = "ready";
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //Sync Video
                    tagFolder = _createFolder("video", parentFolder);
                    if (tagFolder != null) {

                        removeIds = Utils.db.getAllVideoList();

                        if (!removeIds.isEmpty()) {
                            listFiles = new ArrayList<>();

                            request = mService.files()
                                    .list()
                                    .setQ("mimeType contains 'video/' and " +
                                            "'" + tagFolder.getId() + "'" +
                                            " in parents and trashed = false");
                            do {
                                try {
                                    result = request.execute();
                                    if (!result.getItems().isEmpty()) {
                                        for (com.google.api.services.drive.model.File files1 : result.getItems()) {
                                            listFiles.add(files1.getTitle());
                                        }
                                    }
                                    request.setPageToken(result.getNextPageToken());
                                } catch (IOException e) {
                                    request.setPageToken(null);
                                    return false;
                                }
                            } while (request.getPageToken() != null &&
                                    request.getPageToken().length() > 0);

                            removeIds.removeAll(listFiles);

                            if (!removeIds.isEmpty()) {

                                java.io.File[] files1 = new java.io.File(PathUtils.DIRECTORY_VIDEO).listFiles();
                                if (files1 != null) {

                                    for (java.io.File folder : files1) {

                                        if (removeIds.contains(folder.getName())) {

                                            if (NetworkUtils.syncStatus.equals("sync")) {
                                                java.io.File fileObj = new java.io.File(folder.getPath());
                                                mediaContent = new FileContent("video/mp4", fileObj);
                                                com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                                                body.setTitle(fileObj.getName());
                                                body.setMimeType("video/mp4");
                                                body.setDescription(String.valueOf(fileObj.length()));
                                                parentReference = new ParentReference()
                                                        .setId(tagFolder.getId());
                                                body.setParents(Collections.singletonList(parentReference));

                                                file = mService.files().insert(body, mediaContent).execute();

                                                if (file == null) {
                                                    return false;
                                                }
                                            } else {
                                                NetworkUtils.syncStatus = "ready";
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //Sync Physical File
                    tagFolder = _createFolder("file", parentFolder);
                    if (tagFolder != null) {
                        removeIds = Utils.removeDuplicateList(Utils.db.getAllFileList());

                        if (!removeIds.isEmpty()) {
                            listFiles = new ArrayList<>();

                            // No MIME filter, because attached files can be of any type; uploads
                            // use an empty MIME type.
                            request = mService.files()
                                    .list()
                                    .setQ("'" + tagFolder.getId() + "'" +
                                            " in parents and trashed = false");
                            do {
                                try {
                                    result = request.execute();
                                    if (!result.getItems().isEmpty()) {
                                        for (com.google.api.services.drive.model.File files1 : result.getItems()) {
                                            listFiles.add(files1.getTitle());
                                        }
                                    }
                                    request.setPageToken(result.getNextPageToken());
                                } catch (IOException e) {
                                    request.setPageToken(null);
                                    return false;
                                }

                            } while (request.getPageToken() != null &&
                                    request.getPageToken().length() > 0);

                            removeIds.removeAll(listFiles);
                            if (!removeIds.isEmpty()) {

                                java.io.File[] files1 = new java.io.File(PathUtils.DIRECTORY_FILE).listFiles();
                                if (files1 != null) {

                                    for (java.io.File folder : files1) {

                                        if (removeIds.contains(folder.getName())) {

                                            if (NetworkUtils.syncStatus.equals("sync")) {
                                                java.io.File fileObj = new java.io.File(folder.getPath());
                                                mediaContent = new FileContent("", fileObj);
                                                com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                                                body.setTitle(fileObj.getName());
                                                body.setMimeType("");
                                                body.setDescription(String.valueOf(fileObj.length()));
                                                parentReference = new ParentReference()
                                                        .setId(tagFolder.getId());
                                                body.setParents(Collections.singletonList(parentReference));

                                                file = mService.files().insert(body, mediaContent).execute();

                                                if (file == null) {
                                                    return false;
                                                }
                                            } else {
                                                NetworkUtils.syncStatus = "ready";
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached only after the database upload and all four media passes completed
                    // without an early return.
                    return true;
                }
            } catch (UserRecoverableAuthIOException e) {
                catchUserRecoverableAuthIOException(e, REQUEST_AUTHORIZATION_BACKUP);
            } catch (IOException e) {
                catchSecurityIOException(e);
            } catch (Exception e) {
                catchSecurityException(e);
            }
        }
        return false;
    }

    /**
     * Looks up the folders without creating any, so it returns false when there is no parent
     * folder, no backup folder or no backup. It downloads the newest backup, restores it, and sets
     * timeStamp to that backup's stamp, so the SAVE_TIME stored on success matches Drive.
     */
    public boolean restoreDiaryGDrive() {

        boolean fileResult = false;
        File parentFolder, backupFolder;
        List<File> listFiles;
        Drive.Files.List request;
        FileList files;

        if (NetworkUtils.syncStatus.equals("sync")) {

            try {
                authStatus = true;
                // Null both when the folder is absent and when there are duplicates (folderError
                // set).
                parentFolder = _isParentExists();

                if (parentFolder == null) return false;

                backupFolder = _isFolderExists("backup", parentFolder);

                if (backupFolder != null) {

                    listFiles = new ArrayList<>();

                    request = mService.files()
                            .list()
                            .setQ("title contains 'tagndiary.20'" +
                                    " and '" + backupFolder.getId() + "'" +
                                    " in parents and trashed = false");
                    do {
                        try {
                            files = request.execute();
                            listFiles.addAll(files.getItems());
                            request.setPageToken(files.getNextPageToken());
                        } catch (IOException e) {
                            request.setPageToken(null);
                            return false;
                        }

                    } while (request.getPageToken() != null &&
                            request.getPageToken().length() > 0);

                    if (!listFiles.isEmpty()) {

                        GDriveFileSortArray(listFiles);
                        File file = listFiles.get(0);
                        // Fresh metadata for the chosen backup is fetched and passed to
                        // DownloadManager together with the local target file.
                        File getFile = mService.files().get(file.getId()).execute();

                        java.io.File downloadFile = new java.io.File(PathUtils.DIRECTORY_DATABASE + "tagndiarydb");
                        DownloadManager manager = new DownloadManager(getFile, downloadFile);
                        manager.download(mService);

                        // After this, the SAVE_TIME stored on success equals the Drive stamp, so
                        // the next full sync sees equal stamps and syncs only media.
                        timeStamp = getDescription(getFile);

                        if (DbExportRestore.restoreDb()) {

                            java.io.File fileObj = new java.io.File(PathUtils.DIRECTORY_DATABASE);
                            // Clears every file under the database directory, including the
                            // downloaded copy, once the restore has succeeded.
                            removeDirectory(fileObj);

                            fileResult = true;
                        }
                    }
                }
            } catch (UserRecoverableAuthIOException e) {
                catchUserRecoverableAuthIOException(e, REQUEST_AUTHORIZATION_RESTORE);
            } catch (IOException e) {
                catchSecurityIOException(e);
            } catch (Exception e) {
                catchSecurityException(e);
            }
        }
        return fileResult;
    }

    /**
     * The same four media passes as backupDiaryGDrive, without the database upload; the full sync
     * uses it when the stamps are equal. Drive errors propagate to the calling task's handlers. It
     * returns false on a failed listing page or when syncStatus leaves "sync" during the uploads,
     * and true otherwise.
     */
    public boolean syncGDriveFiles(File parentFolder) throws IOException, IllegalArgumentException, SecurityException {

        File tagFolder;
        java.io.File fileObj;
        List<String> removeIds;
        FileContent mediaContent;
        List<String> listFiles;
        ParentReference parentReference;
        Drive.Files.List request;
        File file;
        FileList result;

        //Sync Image
        tagFolder = _createFolder("image", parentFolder);

        if (tagFolder != null) {
            removeIds = Utils.db.getAllImageList();

            if (!removeIds.isEmpty()) {
                listFiles = new ArrayList<>();

                request = mService.files()
                        .list()
                        .setQ("mimeType contains 'image/' and " +
                                "'" + tagFolder.getId() + "'" +
                                " in parents and trashed = false");
                do {
                    try {
                        result = request.execute();
                        if (!result.getItems().isEmpty()) {
                            for (File files1 : result.getItems()) {
                                listFiles.add(files1.getTitle());
                            }
                        }
                        request.setPageToken(result.getNextPageToken());
                    } catch (IOException e) {
                        request.setPageToken(null);
                        return false;
                    }

                } while (request.getPageToken() != null &&
                        request.getPageToken().length() > 0);

                // Leaves only the names that Drive does not have yet.
                removeIds.removeAll(listFiles);

                if (!removeIds.isEmpty()) {

                    java.io.File[] files = new java.io.File(PathUtils.DIRECTORY_IMAGE).listFiles();

                    if (files != null) {

                        for (java.io.File folder : files) {

                            if (removeIds.contains(folder.getName())) {

                                // Lets a status change during the run stop the uploads between
                                // files.
                                if (NetworkUtils.syncStatus.equals("sync")) {
                                    fileObj = new java.io.File(folder.getPath());
                                    mediaContent = new FileContent("image/jpeg", fileObj);

                                    File body = new File();
                                    body.setTitle(fileObj.getName());
                                    body.setMimeType("image/jpeg");
                                    body.setDescription(String.valueOf(fileObj.length()));
                                    parentReference = new ParentReference()
                                            .setId(tagFolder.getId());
                                    body.setParents(Collections.singletonList(parentReference));

                                    file = mService.files().insert(body, mediaContent).execute();

                                    if (file == null) {
                                        return false;
                                    }
                                } else {
                                    NetworkUtils.syncStatus = "ready";
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        //Sync Audio
        tagFolder = _createFolder("audio", parentFolder);
        if (tagFolder != null) {

            removeIds = Utils.db.getAllAudioList();

            if (!removeIds.isEmpty()) {
                listFiles = new ArrayList<>();

                request = mService.files()
                        .list()
                        .setQ("mimeType contains 'audio/' and " +
                                "'" + tagFolder.getId() + "'" +
                                " in parents and trashed = false");
                do {
                    try {
                        result = request.execute();
                        if (!result.getItems().isEmpty()) {
                            for (File files1 : result.getItems()) {
                                listFiles.add(files1.getTitle());
                            }
                        }
                        request.setPageToken(result.getNextPageToken());
                    } catch (IOException e) {
                        request.setPageToken(null);
                        return false;
                    }

                } while (request.getPageToken() != null &&
                        request.getPageToken().length() > 0);

                removeIds.removeAll(listFiles);

                if (!removeIds.isEmpty()) {

                    java.io.File[] files = new java.io.File(PathUtils.DIRECTORY_AUDIO).listFiles();
                    if (files != null) {

                        for (java.io.File folder : files) {

                            if (removeIds.contains(folder.getName())) {

                                if (NetworkUtils.syncStatus.equals("sync")) {
                                    fileObj = new java.io.File(folder.getPath());
                                    mediaContent = new FileContent("audio/wav", fileObj);
                                    File body = new File();
                                    body.setTitle(fileObj.getName());
                                    body.setMimeType("audio/wav");
                                    body.setDescription(String.valueOf(fileObj.length()));
                                    parentReference = new ParentReference()
                                            .setId(tagFolder.getId());
                                    body.setParents(Collections.singletonList(parentReference));

                                    file = mService.files().insert(body, mediaContent).execute();

                                    if (file == null) {
                                        return false;
                                    }
                                } else {
                                    NetworkUtils.syncStatus = "ready";
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        //Sync Video
        tagFolder = _createFolder("video", parentFolder);
        if (tagFolder != null) {

            removeIds = Utils.db.getAllVideoList();

            if (!removeIds.isEmpty()) {
                listFiles = new ArrayList<>();

                request = mService.files()
                        .list()
                        .setQ("mimeType contains 'video/' and " +
                                "'" + tagFolder.getId() + "'" +
                                " in parents and trashed = false");
                do {
                    try {
                        result = request.execute();
                        if (!result.getItems().isEmpty()) {
                            for (File files1 : result.getItems()) {
                                listFiles.add(files1.getTitle());
                            }
                        }
                        request.setPageToken(result.getNextPageToken());
                    } catch (IOException e) {
                        request.setPageToken(null);
                        return false;
                    }
                } while (request.getPageToken() != null &&
                        request.getPageToken().length() > 0);

                removeIds.removeAll(listFiles);

                if (!removeIds.isEmpty()) {

                    java.io.File[] files = new java.io.File(PathUtils.DIRECTORY_VIDEO).listFiles();
                    if (files != null) {

                        for (java.io.File folder : files) {

                            if (removeIds.contains(folder.getName())) {

                                if (NetworkUtils.syncStatus.equals("sync")) {
                                    fileObj = new java.io.File(folder.getPath());
                                    mediaContent = new FileContent("video/mp4", fileObj);
                                    File body = new File();
                                    body.setTitle(fileObj.getName());
                                    body.setMimeType("video/mp4");
                                    body.setDescription(String.valueOf(fileObj.length()));
                                    parentReference = new ParentReference()
                                            .setId(tagFolder.getId());
                                    body.setParents(Collections.singletonList(parentReference));

                                    file = mService.files().insert(body, mediaContent).execute();
                                    if (file == null) {
                                        return false;
                                    }
                                } else {
                                    NetworkUtils.syncStatus = "ready";
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        //Sync Physical File
        tagFolder = _createFolder("file", parentFolder);
        if (tagFolder != null) {

            removeIds = Utils.removeDuplicateList(Utils.db.getAllFileList());

            if (!removeIds.isEmpty()) {
                listFiles = new ArrayList<>();

                request = mService.files()
                        .list()
                        .setQ("'" + tagFolder.getId() + "'" +
                                " in parents and trashed = false");
                do {
                    try {
                        result = request.execute();
                        if (!result.getItems().isEmpty()) {
                            for (File files1 : result.getItems()) {
                                listFiles.add(files1.getTitle());
                            }
                        }
                        request.setPageToken(result.getNextPageToken());
                    } catch (IOException e) {
                        request.setPageToken(null);
                        return false;
                    }

                } while (request.getPageToken() != null &&
                        request.getPageToken().length() > 0);

                removeIds.removeAll(listFiles);

                if (!removeIds.isEmpty()) {

                    java.io.File[] files = new java.io.File(PathUtils.DIRECTORY_FILE).listFiles();
                    if (files != null) {
                        for (java.io.File folder : files) {

                            if (removeIds.contains(folder.getName())) {

                                if (NetworkUtils.syncStatus.equals("sync")) {
                                    fileObj = new java.io.File(folder.getPath());
                                    mediaContent = new FileContent("", fileObj);
                                    File body = new File();
                                    body.setTitle(fileObj.getName());
                                    body.setMimeType("");
                                    body.setDescription(String.valueOf(fileObj.length()));
                                    parentReference = new ParentReference()
                                            .setId(tagFolder.getId());
                                    body.setParents(Collections.singletonList(parentReference));

                                    file = mService.files().insert(body, mediaContent).execute();
                                    if (file == null) {
                                        return false;
                                    }
                                } else {
                                    NetworkUtils.syncStatus = "ready";
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // True also when every list was empty or every name was already on Drive.
        return true;
    }

    /**
     * Builds a Drive client for the stored account and starts the task for syncType. With no
     * stored account it opens the chooser with REQUEST_ACCOUNT_PICKER and starts no task.
     */
    public void initService(int syncType) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                this, Collections.singletonList("https://www.googleapis.com/auth/drive.file"));
        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);

        if (mAccountName != null) {
            credential.setSelectedAccountName(mAccountName);
            mService = getDriveService(credential);
            // Shares the same client through the static field GoogleDriveUtils.mService.
            GoogleDriveUtils.mService = mService;
            // syncDiaryGDrive applies the network checks and the account-change test before any
            // task starts.
            syncDiaryGDrive(syncType);
        } else {
            try {
                // From API 26 the system chooser is used, limited to Google accounts. Older
                // versions use the credential's own chooser intent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    Intent intent = AccountManager.newChooseAccountIntent(null, null
                            , new String[]{"com.google"}, null, null, null, null);
                    startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
                }else{
                    startActivityForResult(
                            credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                }
            } catch (ActivityNotFoundException e) {
                ShowSnackBarPlayService(getString(R.string.sync_50), getString(R.string.dialog_04));
            }
        }
    }

    /**
     * Uses the Android HTTP transport and Gson; the root URL comes from GoogleDriveUtils.rootUrl,
     * or the library default when that returns null.
     */
    public Drive getDriveService(GoogleAccountCredential credential) {

        return new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(GoogleDriveUtils.rootUrl(this) != null ? GoogleDriveUtils.rootUrl(this) : Drive.DEFAULT_ROOT_URL)
                .build();
    }

    /**
     * Prefers the description, where backups store their stamp. Otherwise it strips the title: for
     * "tagndiary." plus 14 digits, substring(10) drops the 10-character prefix and leaves the
     * stamp.
     */
    public String getDescription(com.google.api.services.drive.model.File file) {
        String description = file.getDescription();
        if (TextUtils.isEmpty(description)) {
            String getTitle = file.getTitle();
            return getTitle.substring(10);
        } else {
            return description;
        }
    }

    /**
     * Returns the single "tagndiary" folder or creates one when none exists. When duplicates exist
     * it returns null instead of adding another folder.
     */
    public File _createParent() throws IOException, IllegalArgumentException, SecurityException {

        File parentFolder = _isParentExists();

        if (parentFolder != null) {
            return parentFolder;
        } else {
            if (folderError) return null;

            com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
            body.setTitle("tagndiary");
            body.setMimeType("application/vnd.google-apps.folder");
            // Created with no parent reference, so Drive places it in the user's root.
            return mService.files().insert(body).execute();
        }
    }

    /**
     * Returns the single subfolder with this label under parent, or creates it. It returns null
     * when parent is null or duplicates exist.
     */
    public File _createFolder(String label, File parent) throws IOException, IllegalArgumentException, SecurityException {

        if (parent != null) {
            File tagFolder = _isFolderExists(label, parent);

            if (tagFolder != null) {
                return tagFolder;
            } else {
                if (folderError) return null;

                ParentReference parentReference;
                File body = new File();
                body.setTitle(label);
                body.setMimeType("application/vnd.google-apps.folder");
                parentReference = new ParentReference()
                        .setId(parent.getId());
                body.setParents(Collections.singletonList(parentReference));
                return mService.files().insert(body).execute();
            }
        }
        return null;
    }

    /**
     * Exactly one matching folder is returned; none gives null; several give null and set
     * folderError. The query does not restrict the location, so a folder with this name anywhere
     * in the visible files counts.
     */
    public File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {
        List<File> listFiles = new ArrayList<>();
        Drive.Files.List request = mService.files()
                .list()
                .setQ("mimeType = 'application/vnd.google-apps.folder'" +
                        " and title = 'tagndiary' and trashed = false");

        do {
            try {
                FileList files = request.execute();
                listFiles.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException e) {
                request.setPageToken(null);
                // The page token is cleared before rethrowing, and the caller's handlers classify
                // the error.
                throw e;
            }
        } while (request.getPageToken() != null &&
                request.getPageToken().length() > 0);

        if (listFiles.size() == 1) {
            File folder = listFiles.get(0);
            return folder;
        } else if (listFiles.size() > 1) {
            folderError = true;
        }
        return null;
    }

    /**
     * Same rule as _isParentExists, but limited to direct children of parent with the given title;
     * labels are placed in the query inside single quotes.
     */
    public File _isFolderExists(String label, File parent)
            throws IOException, IllegalArgumentException, SecurityException {

        if (parent != null) {
            List<File> listFiles = new ArrayList<>();
            Drive.Files.List request = mService.files()
                    .list()
                    .setQ("mimeType = 'application/vnd.google-apps.folder'" +
                            " and title = '" + label + "'" +
                            " and '" + parent.getId() + "'" +
                            " in parents and trashed = false");

            do {
                try {
                    FileList files = request.execute();
                    listFiles.addAll(files.getItems());
                    request.setPageToken(files.getNextPageToken());
                } catch (IOException e) {
                    request.setPageToken(null);
                    throw e;
                }
            } while (request.getPageToken() != null &&
                    request.getPageToken().length() > 0);

            if (listFiles.size() == 1) {
                return listFiles.get(0);
            } else if (listFiles.size() > 1) {
                folderError = true;
                return null;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Keeps the 15 newest backup titles and deletes files under every older title. Example: 18
     * titles sorted newest first sit at indexes 0 to 17, so indexes 17, 16 and 15 (the three
     * oldest) are deleted. It returns false on an empty folder or a failed listing page.
     */
    public boolean deleteOldGDriveDb(File backupFolder) throws IOException, IllegalArgumentException, SecurityException {

        List<File> listFiles = new ArrayList<>();
        List<File> result;
        ArrayList<String> listTitle = new ArrayList<>();
        ArrayList<String> uniqueDbArray;

        Drive.Files.List request = mService.files()
                .list()
                .setQ("title contains 'tagndiary.20'" +
                        " and '" + backupFolder.getId() + "'" +
                        " in parents and trashed = false");

        do {
            try {
                FileList files = request.execute();
                listFiles.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException e) {
                request.setPageToken(null);
                return false;
            }
        } while (request.getPageToken() != null &&
                request.getPageToken().length() > 0);

        if (listFiles.isEmpty()) return false;

        for (File files : listFiles) {
            listTitle.add(files.getTitle());
        }
        // The titles are sorted but not deduplicated, so each entry, repeated titles included,
        // counts toward the 15.
        uniqueDbArray = driveDbSortArray(listTitle);

        // keep only the 15 newest backups
        if (uniqueDbArray.size() > 15) {

            for (int i = uniqueDbArray.size() - 1; i >= 15; i--) {
                result = new ArrayList<>();

                // Each old title is looked up again, so that every file with that title is
                // deleted.
                Drive.Files.List request2 = mService.files()
                        .list()
                        .setQ("title = '" + uniqueDbArray.get(i) + "'" +
                                " and '" + backupFolder.getId() + "'" +
                                " in parents and trashed = false");
                do {
                    try {
                        FileList files = request2.execute();
                        result.addAll(files.getItems());
                        request2.setPageToken(files.getNextPageToken());
                    } catch (IOException e) {
                        request2.setPageToken(null);
                        return false;
                    }

                } while (request2.getPageToken() != null &&
                        request2.getPageToken().length() > 0);

                if (!result.isEmpty()) {
                    for (com.google.api.services.drive.model.File files : result) {
                        deleteDriveFile(mService, files.getId());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sorts the list in place ignoring case, then reverses it, which gives descending order; the
     * same list is returned.
     */
    public ArrayList<String> driveDbSortArray(ArrayList<String> values) {

        Collections.sort(values, (lhs, rhs) ->
                lhs.compareToIgnoreCase(rhs));

        Collections.reverse(values);
        return values;
    }

    /**
     * Sorts in place by title, descending and ignoring case, so with stamped titles index 0 is the
     * newest.
     */
    public void GDriveFileSortArray(List<File> listFiles) {

        Collections.sort(listFiles, (lhs, rhs) -> {

            File file1 = lhs;
            File file2 = rhs;
            return file1.getTitle().compareToIgnoreCase(file2.getTitle());
        });

        Collections.reverse(listFiles);
    }

    /**
     * Errors are swallowed; a file that could not be deleted stays on Drive and the caller is not
     * told.
     */
    public static void deleteDriveFile(Drive service, String fileId) {
        try {
            service.files().delete(fileId).execute();
        } catch (IOException ignored) {
        }
    }

    /**
     * Walks down the tree and deletes files only; directories themselves are left in place.
     */
    public void removeDirectory(java.io.File dirObj) {

        if (dirObj.isDirectory()) {
            java.io.File[] files = dirObj.listFiles();

            for (java.io.File tempFile : files) {
                removeDirectory(tempFile);
            }
        } else {
            dirObj.delete();
        }
    }

    /**
     * Copies the app database to DIRECTORY_BACKUP as "tagndiary." plus the current stamp, creating
     * the directory if needed. It returns true only if neither createNewFile nor the copy throws.
     */
    public boolean exportDatabase() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String curTimeStamp = dateFormat.format(new Date());

        java.io.File directory = new java.io.File(PathUtils.DIRECTORY_BACKUP);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        java.io.File backup = new java.io.File(directory, "tagndiary." + curTimeStamp);
        boolean isExport = false;

        try {
            backup.createNewFile();
            PathUtils.CopyFile(PathUtils.DATA_DIRECTORY_DATABASE, backup);
            isExport = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isExport;
    }

    /**
     * Deletes the named file when it exists; the result of delete is not checked.
     */
    public void DeleteFile(String fileName) {
        java.io.File fileObj = new java.io.File(fileName);

        if (fileObj.exists()) {
            fileObj.delete();
        }
    }

    /**
     * Local counterpart of the Drive pruning: names sorted descending and case-sensitive,
     * everything past index 14 deleted. Example: 17 names lose the entries at indexes 16 and 15.
     */
    public void deleteOldestFile() {

        java.io.File directory = new java.io.File(PathUtils.DIRECTORY_BACKUP);
        ArrayList<String> filelist = new ArrayList<>(Arrays.asList(directory.list()));

        Collections.sort(filelist);
        Collections.reverse(filelist);

        if (filelist.size() > 15) {

            for (int i = filelist.size() - 1; i >= 15; i--) {

                String def = filelist.get(i);
                java.io.File file = new java.io.File(PathUtils.DIRECTORY_BACKUP, def);
                file.delete();
            }
        }
    }

    /**
     * Adds up file lengths recursively, also adding each subdirectory entry's own length(). A null
     * or non-directory argument gives 0.
     */
    public long getFolderSize(java.io.File dir) {

        long size = 0;

        if (dir == null)
            return 0;
        if (!dir.isDirectory())
            return 0;

        java.io.File[] files = dir.listFiles();

        for (java.io.File file : files) {

            if (file.isFile()) {
                size += file.length();
            } else if (file.isDirectory()) {
                size += file.length();
                size += getFolderSize(file);
            }
        }
        return size;
    }

    /**
     * PopActivity must be a TagNDiaryActivity instance, since it is cast before the views are
     * redrawn after a restore.
     */
    public void updateRestoreSync() {
        TagNDiaryActivity tagNDiaryActivity = (TagNDiaryActivity) TagNDiaryActivity.PopActivity;
        tagNDiaryActivity.RestoreUpdateViews();
    }

    /**
     * Mode 0 is MODE_PRIVATE; commit writes synchronously, so the saved state is gone before the
     * caller continues.
     */
    public void clearSaved() {
        SharedPreferences settings = getSharedPreferences("savedState", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Tests only whether the Play services package is installed, not its version or whether it is
     * enabled.
     */
    public boolean isInstalledGooglePlayService() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the user to install Google Play services; installClickListener opens the store listing
     * and dismissClickListener closes the dialog.
     */
    public void installPlayService(final Context context) {

        mCustomDialog = new CustomDialog(SyncActivity.this, getString(R.string.sync_30)
                , getString(R.string.sync_31)
                , getString(R.string.dialog_01)
                , getString(R.string.dialog_08)
                , dismissClickListener
                , installClickListener);
        mCustomDialog.show();
    }

    /**
     * Lets background task code show a snackbar by posting it to the UI thread.
     */
    public void showSnackBarOnUiThread(String text){
        runOnUiThread(() -> Utils.ShowSnackBar(SyncActivity.this, text));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // request codes 1-9 carry the sync type
        if (requestCode > 0 && requestCode < 10
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first grant result is checked before the sync is retried.
            goSyncDiaryGDrive(requestCode);
        }
    }

    /**
     * Long snackbar on the content view whose action opens the Play services listing in the store
     * app; if the store app is missing, a toast is shown instead.
     */
    public void ShowSnackBarPlayService(String msg, String option) {

       mSnackbar = Snackbar.make(getWindow().getDecorView()
                .findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                .setAction(option, v -> {
                    try {
                       Intent intent = new Intent(Intent.ACTION_VIEW,
                               Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                       // NEW_DOCUMENT opens the store as a separate entry in recents, and
                       // setPackage limits the intent to the store app.
                       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                       intent.setPackage("com.android.vending");
                       startActivity(intent);
                   } catch (ActivityNotFoundException e1) {
                       Utils.showToast(SyncActivity.this, getString(R.string.sync_32));
                   }
               });

        Utils.SnackBarStyle(SyncActivity.this, mSnackbar);
        mSnackbar.show();
    }

    /**
     * Closes the sync dialog without starting anything.
     */
    public View.OnClickListener dismissSyncClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            syncDialog.dismiss();
        }
    };
    /**
     * Starts the task matching the user's choice in the account-change dialog, then closes it; any
     * value other than 1 or 2 only closes it.
     */
    public View.OnClickListener setSyncClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (syncDialog.getSync()) {
                case 1:
                    (new backupDiaryGDriveNetwork()).execute();
                    break;
                case 2:
                    (new restoreDiaryGDriveNetwork()).execute();
                    break;
            }
            syncDialog.dismiss();
        }
    };

    /**
     * Opens the Play services store listing, falls back to a toast, and closes the install dialog
     * either way.
     */
    public View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Utils.showToast(SyncActivity.this, getString(R.string.sync_32));
            }
            mCustomDialog.dismiss();
        }
    };

    /**
     * Closes the reminder dialog and opens settings with request code 101 and a fade-in, so Drive
     * sync can be turned on.
     */
    public View.OnClickListener goSettingsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mCustomDialog.dismiss();
            Intent intent = new Intent(SyncActivity.this, SettingsActivity.class);
            Utils.callActivityForResult(SyncActivity.this, intent, 101, R.anim.n_fade_in);
        }
    };

    /**
     * Shared by the reminder dialog and the install dialog; both are stored in mCustomDialog, so
     * it closes whichever was shown last.
     */
    public View.OnClickListener dismissClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mCustomDialog.dismiss();
        }
    };
}
