package com.zenreno.sync;

import android.os.Bundle;
import android.view.View;

import com.google.api.services.drive.model.File;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.io.IOException;
import java.util.List;

/**
 * Deletes the app's folder tagndiary on Google Drive (all backups and synced files, duplicates
 * included) for the account in ACCOUNT_NAME, after the user confirms with the button. The next
 * sync uploads the diary afresh.
 */
public class RestoreCleanGDrive extends GDriveTaskActivity {
    private static final int EMPTY = 0, FOUND = 1, DELETED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.string.gdrive_clean_title, R.string.gdrive_clean_button, R.string.gdrive_cleaning, false);
    }

    /** Looks up the app's folders and, if delete is set, deletes them. */
    @Override
    int work(boolean delete) throws IOException {
        List<File> folders = listFolders();
        if (folders.isEmpty()) return EMPTY;
        if (!delete) return FOUND;
        // Deleting a folder deletes everything in it.
        for (File folder : folders) mService.files().delete(folder.getId()).execute();
        return DELETED;
    }

    @Override
    void done(int result) {
        switch (result) {
            case FOUND:
                info.setText(R.string.gdrive_clean_found);
                button.setVisibility(View.VISIBLE);
                break;
            case DELETED:
                // Nothing is on Drive any more, so local files must not be trimmed as synced.
                Utils.savePrefs("SYNC_STATUS", false);
                Utils.showToast(this, getString(R.string.gdrive_cleaned));
                setResult(RESULT_OK);
                finish();
                break;
            case EMPTY:
                info.setText(R.string.gdrive_clean_empty);
                break;
            default:
                info.setText(R.string.gdrive_failed);
        }
    }

    private List<File> listFolders() throws IOException {
        return GoogleDriveUtils.listAll(mService, "mimeType = 'application/vnd.google-apps.folder' and title = 'tagndiary' and trashed = false");
    }
}
