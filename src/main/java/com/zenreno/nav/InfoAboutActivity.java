/*
 * Shows the app information screen: a toolbar with a back arrow, the installed version, whether
 * the store has a newer one, and rows that open the update page, permission info and the license
 * dialog. When the Play services package is present, PlayVersionChecker fetches the app's store
 * listing, cuts the version text out of the HTML, and compares it part by part with the installed
 * versionName. Otherwise a CustomDialog offers to open the Play services store page instead. The
 * back button and the toolbar arrow both just finish the activity.
 */
package com.zenreno.nav;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.zenreno.dialog.CustomDialog;
import com.zenreno.dialog.SettingsInfoPermission;
import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 「アプリ情報」
 */
public class InfoAboutActivity extends BaseActivity {
    /**
     * Set only by installPlayService and dismissed by both of its button listeners, which can only
     * fire while this dialog exists.
     */
    CustomDialog mCustomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_about_activity);

        initToolbar();
        initUI();

        // Registers a back handler that finishes the activity, matching the toolbar close arrow.
        backPressedCallback();
    }

    private void initToolbar() {
        TextView mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getString(R.string.settings_016));

        ImageView mCloseButton  = (ImageView) findViewById(R.id.toolbar_close);
        mCloseButton.setImageResource(R.drawable.ic_action_back_a);
        mCloseButton.setOnClickListener(v -> finish());
    }

    private void initUI() {
        TextView current_version = findViewById(R.id.current_version);
        TextView latest_version = findViewById(R.id.latest_version);
        TextView check_update = findViewById(R.id.check_update);
        TextView info_permission = findViewById(R.id.info_permission);
        TextView open_license = findViewById(R.id.open_license);

        // The store check runs only when Play services is installed; otherwise both version lines
        // keep their layout text and the install dialog is shown.
        if (isInstalledGooglePlayService()) {
            new PlayVersionChecker(InfoAboutActivity.this, current_version, latest_version).execute();
        } else
            installPlayService();

        // infoListener is a field initializer, so it is already assigned before onCreate runs; one
        // listener serves all three rows by switching on the view id.
        check_update.setOnClickListener(infoListener);
        info_permission.setOnClickListener(infoListener);
        open_license.setOnClickListener(infoListener);
    }


    private View.OnClickListener infoListener = (view) -> {
        int id = view.getId();
        if (id == R.id.check_update) {
            Utils.goAppsPage(this);
        } else if (id == R.id.info_permission) {
            new SettingsInfoPermission(this).show();
        } else if (id == R.id.open_license) {
            // 2: ライセンス表示
            new InfoAboutDialog(this, 2).show();
        }
    };



    /** ストアに公開されているアプリのバージョンを取得する */
    private class PlayVersionChecker extends AsyncTaskExecutorService<Void, Void, String> {

        private Context context;
        private TextView current_version, latest_version;

        public PlayVersionChecker(Context context, TextView current_version, TextView latest_version) {
            this.context = context;
            this.current_version = current_version;
            this.latest_version = latest_version;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void v) {
            // Uses the app's own package id; the result is null on a network error or when no
            // version marker is found in the page.
            return getMarketVersionFast(context.getPackageName());
        }

        @Override
        protected void onPostExecute(String result) {

			/* アップデートが必要かの判定 */
            try {
                // インストールしているアプリのバージョンを取得
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                // update_08 is a format string filled with the installed versionName.
                current_version.setText(String.format(context.getString(R.string.update_08), version));

                // Update版をリリースしている場合は、更新情報と一緒に表示される
                String[] latest = result.split("\\."), installed = version.split("\\.");
                int compare = 0;
                // Stops at the first part that differs, e.g. store "2.1" vs installed "2.0.5": 2
                // equals 2, then 1 > 0, so compare becomes 1.
                for (int i = 0; compare == 0 && i < Math.max(latest.length, installed.length); i++)
                    compare = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0,
                            i < installed.length ? Integer.parseInt(installed[i]) : 0);
                // compare > 0 means the store version is higher than the installed one; equal and
                // lower both fall to the update_07 text.
                if (compare > 0)
                    latest_version.setText(context.getString(R.string.update_09));
                else
                    latest_version.setText(context.getString(R.string.update_07));


            } catch (Exception e) {
                e.printStackTrace();
                // A null result, or a version part that is not a number, lands here. Only the
                // latest-version line is blanked. Versions are otherwise compared part by part as
                // numbers, a missing part counting as 0, e.g. "1.10" > "1.9".
                latest_version.setText("");
            }
        }


        private String getMarketVersionFast(final String appPackageName) {
            // Starts empty, so a non-200 response leaves nothing to search and the method returns
            // null.
            String html = "";
            String newVer = null;

            try {
                HttpURLConnection urlc = (HttpURLConnection) new URL("https://play.google.com/store/apps/details?id=" + appPackageName).openConnection();
                if (null != urlc) {
                    try {
                        // 5000 ms limits only the connect phase.
                        urlc.setConnectTimeout(5000);
                        urlc.setUseCaches(false);
                        urlc.setDoOutput(true);
                        // The body is read only for HTTP 200; any other status leaves html empty.
                        if (urlc.getResponseCode() == 200) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                            try {
                                String line;
                                while ((line = br.readLine()) != null) html += line;
                            } finally {
                                // Closing in finally releases the stream even if readLine throws;
                                // the outer finally then disconnects.
                                br.close();
                            }
                        }
                    } finally {
                        urlc.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any URL or I/O failure yields null, which onPostExecute's catch handles.
                return null;
            }

            // チェックするターゲットを抽出する
            final int begin = html.indexOf("softwareVersion\">");

            if (begin != -1) {
                // 17 is the length of the marker softwareVersion"> so startIndex points at the
                // first character after it.
                int startIndex = begin + 17;
                String extracted = html.substring(startIndex, startIndex + 100);
                int min=extracted.indexOf("<");
                // Keeps text up to the next tag and trims it, e.g. softwareVersion"> 1.4.2 </div>
                // gives "1.4.2".
                newVer = extracted.substring(0, min).trim();
            }

            return newVer;
        }
    }


    private boolean isInstalledGooglePlayService() {
        boolean isInstalled = false;
        try {
            // Throws NameNotFoundException when the package is absent; the returned info is
            // unused, only whether the lookup succeeds matters.
            getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    private void installPlayService() {
        mCustomDialog = new CustomDialog(
                InfoAboutActivity.this,
                getString(R.string.sync_30),
                getString(R.string.sync_36),
                getString(R.string.dialog_01),
                getString(R.string.dialog_08),
                dismissClickListener,
                installClickListener);
        mCustomDialog.show();
    }

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCustomDialog.dismiss();
        }
    };

    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                // FLAG_ACTIVITY_NEW_DOCUMENT opens the store page as its own document task in
                // recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // Limiting the intent to the Play Store app package means a device without it
                // raises ActivityNotFoundException and gets a toast instead.
                intent.setPackage("com.android.vending");
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.sync_32));
            }
            // The dialog is dismissed whether or not the store page opened.
            mCustomDialog.dismiss();
        }
    };

    private void showToast(String message) {
        // Posting through runOnUiThread lets callers on any thread show the toast.
        runOnUiThread(() -> Utils.showToast(InfoAboutActivity.this, message));
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate.
        Utils.onResumeLockState(this);
    }


    private void backPressedCallback() {
        // Passing true makes the callback active as soon as it is added.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);
    }

}
