package com.zenreno.sync;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.loadingview.CircularLoadingView;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.io.IOException;

/**
 * What the Drive restore and clean screens share: gdrive_activity for the account in
 * ACCOUNT_NAME, a lookup on Drive that the button turns into the action, run in the background,
 * and the account's consent asked for when Drive wants it, after which the task runs again.
 */
abstract class GDriveTaskActivity extends BaseActivity {
    private static final int REQUEST_AUTHORIZATION = 22;
    static final int FAILED = 3, AUTH = 4;

    Drive mService;
    String mAccountName;
    TextView info, button;
    private int actingText;
    private boolean act;
    private Intent consent;
    private CircularLoadingView loading;

    /** Call from onCreate: shows the screen and starts the lookup, or the action if actNow. */
    void setUp(int title, int buttonText, int actingText, boolean actNow) {
        setContentView(R.layout.gdrive_activity);
        this.actingText = actingText;
        ((TextView) findViewById(R.id.gdrive_title)).setText(title);
        info = findViewById(R.id.gdrive_info);
        loading = findViewById(R.id.gdrive_loading);
        button = findViewById(R.id.gdrive_button);
        button.setText(buttonText);
        button.setOnClickListener(v -> start(true));
        findViewById(R.id.toolbar_close).setOnClickListener(v -> finish());

        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
        ((TextView) findViewById(R.id.gdrive_account)).setText(mAccountName);
        if (mAccountName == null) {
            info.setText(R.string.gdrive_no_account);
            return;
        }
        mService = GoogleDriveUtils.driveService(this, mAccountName);
        start(actNow);
    }

    private void start(boolean act) {
        this.act = act;
        button.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        loading.startAnim();
        info.setText(act ? actingText : R.string.gdrive_searching);
        new DriveTask().execute();
    }

    /** In the background: the lookup, or the action if act. Gives a result code for done. */
    abstract int work(boolean act) throws IOException;

    /** On the main thread once the task has ended, unless it waits for the account's consent. */
    abstract void done(int result);

    private class DriveTask extends AsyncTaskExecutorService<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void params) {
            try {
                return work(act);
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
            if (result == AUTH) startActivityForResult(consent, REQUEST_AUTHORIZATION);
            else done(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == RESULT_OK) start(act);
            else finish();
        }
    }
}
