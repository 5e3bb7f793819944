package com.zenreno.sync;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.api.services.drive.model.File;
import com.zenreno.sqlite.helper.TagNDBHelper;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Restores the diary database from the newest backup in the Drive folder tagndiary/backup of the
 * account in ACCOUNT_NAME. Extra "mode": 0 from the intro (fresh install: the restore starts as
 * soon as the backup is found), 1 from Settings (the found backup is shown and the button
 * restores it). On success the result is RESULT_OK with "restoreOK" true.
 */
public class RestoreSyncGDrive extends GDriveTaskActivity {
    private static final int NO_BACKUP = 0, FOUND = 1, RESTORED = 2;

    private File backup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode = getIntent().getIntExtra("mode", 1);
        setUp(R.string.gdrive_restore_title, R.string.gdrive_restore_button, R.string.gdrive_restoring, mode == 0);
    }

    /** Looks up the newest backup and, if restore is set, restores it. */
    @Override
    int work(boolean restore) throws IOException {
        if (backup == null) backup = findNewestBackup();
        if (backup == null) return NO_BACKUP;
        if (!restore) return FOUND;
        java.io.File staged = new java.io.File(PathUtils.DIRECTORY_DATABASE, PathUtils.DATABASE_NAME);
        new DownloadManager(backup, staged).download(mService);
        boolean ok = DbExportRestore.restoreDb();
        staged.delete();
        return ok ? RESTORED : FAILED;
    }

    @Override
    void done(int result) {
        switch (result) {
            case FOUND:
                info.setText(getString(R.string.gdrive_restore_found, DateUtils.format3(getStamp(backup))));
                button.setVisibility(View.VISIBLE);
                break;
            case RESTORED:
                // The helper is reopened on the restored file; SAVE_TIME takes the backup's
                // stamp, as after a restore by sync, so the next sync sees equal stamps.
                Utils.db = TagNDBHelper.reInstance(this);
                Utils.savePrefs("SYNC_TIME", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
                Utils.savePrefs("SYNC_STATUS", true);
                Utils.savePrefs("SYNC_NAME", mAccountName);
                Utils.savePrefs("SAVE_TIME", getStamp(backup));
                Utils.showToast(this, getString(R.string.backup_51));
                setResult(RESULT_OK, new Intent().putExtra("restoreOK", true));
                finish();
                break;
            case NO_BACKUP:
                info.setText(R.string.gdrive_no_backup);
                break;
            default:
                info.setText(R.string.backup_38);
        }
    }

    /** The newest "tagndiary.<yyyyMMddHHmmss>" in tagndiary/backup; null if there is none. */
    private File findNewestBackup() throws IOException {
        File root = only("mimeType = 'application/vnd.google-apps.folder' and title = 'tagndiary' and trashed = false");
        File folder = root == null ? null : only("mimeType = 'application/vnd.google-apps.folder' and title = 'backup' and '"
                + root.getId() + "' in parents and trashed = false");
        if (folder == null) return null;
        List<File> backups = GoogleDriveUtils.listAll(mService, "title contains 'tagndiary.20' and '" + folder.getId() + "' in parents and trashed = false");
        if (backups.isEmpty()) return null;
        Collections.sort(backups, (a, b) -> b.getTitle().compareToIgnoreCase(a.getTitle()));
        return backups.get(0);
    }

    /** The single match; null for none or, like the sync, for duplicate folders. */
    private File only(String q) throws IOException {
        List<File> files = GoogleDriveUtils.listAll(mService, q);
        return files.size() == 1 ? files.get(0) : null;
    }


    /** The backup's stamp: its description, else the title after "tagndiary.". */
    private static String getStamp(File file) {
        String description = file.getDescription();
        return TextUtils.isEmpty(description) ? file.getTitle().substring(10) : description;
    }
}
