package com.zenreno.sync;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.loadingview.CircularLoadingView;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.io.IOException;
import java.util.List;

/**
 * Deletes the app's folder tagndiary on Google Drive (all backups and synced files, duplicates
 * included) for the account in ACCOUNT_NAME, after the user confirms with the button. The next
 * sync uploads the diary afresh.
 */
public class RestoreCleanGDrive extends BaseActivity {
    private static final int REQUEST_AUTHORIZATION = 22;
    private static final int EMPTY = 0, FOUND = 1, DELETED = 2, FAILED = 3, AUTH = 4;

    private Drive mService;
    private boolean delete;
    private Intent consent;
    private CircularLoadingView loading;
    private TextView info, button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdrive_activity);

        ((TextView) findViewById(R.id.gdrive_title)).setText(R.string.gdrive_clean_title);
        info = findViewById(R.id.gdrive_info);
        loading = findViewById(R.id.gdrive_loading);
        button = findViewById(R.id.gdrive_button);
        button.setText(R.string.gdrive_clean_button);
        button.setOnClickListener(v -> start(true));
        findViewById(R.id.toolbar_close).setOnClickListener(v -> finish());

        String accountName = Utils.pref.getString("ACCOUNT_NAME", null);
        ((TextView) findViewById(R.id.gdrive_account)).setText(accountName);
        if (accountName == null) {
            info.setText(R.string.gdrive_no_account);
            return;
        }
        mService = GoogleDriveUtils.driveService(this, accountName);
        start(false);
    }

    /** Looks up the app's folders and, if delete is set, deletes them. */
    private void start(boolean delete) {
        this.delete = delete;
        button.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        loading.startAnim();
        info.setText(delete ? R.string.gdrive_cleaning : R.string.gdrive_searching);
        new CleanTask().execute();
    }

    private class CleanTask extends AsyncTaskExecutorService<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void params) {
            try {
                List<File> folders = listFolders();
                if (folders.isEmpty()) return EMPTY;
                if (!delete) return FOUND;
                // Deleting a folder deletes everything in it.
                for (File folder : folders) mService.files().delete(folder.getId()).execute();
                return DELETED;
            } catch (UserRecoverableAuthIOException e) {
                consent = e.getIntent();
                return AUTH;
            } catch (IOException | RuntimeException e) {
                return FAILED;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            loading.stopAnim();
            loading.setVisibility(View.GONE);
            switch (result) {
                case FOUND:
                    info.setText(R.string.gdrive_clean_found);
                    button.setVisibility(View.VISIBLE);
                    break;
                case DELETED:
                    // Nothing is on Drive any more, so local files must not be trimmed as synced.
                    Utils.savePrefs("SYNC_STATUS", false);
                    Utils.showToast(RestoreCleanGDrive.this, getString(R.string.gdrive_cleaned));
                    setResult(RESULT_OK);
                    finish();
                    break;
                case AUTH:
                    startActivityForResult(consent, REQUEST_AUTHORIZATION);
                    break;
                case EMPTY:
                    info.setText(R.string.gdrive_clean_empty);
                    break;
                default:
                    info.setText(R.string.gdrive_failed);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == RESULT_OK) start(delete);
            else finish();
        }
    }

    private List<File> listFolders() throws IOException {
        return GoogleDriveUtils.listAll(mService, "mimeType = 'application/vnd.google-apps.folder' and title = 'tagndiary' and trashed = false");
    }
}
