/*
 * Runs the three-page onboarding flow. One adapter object both builds the pages and listens for
 * page changes, which keeps currentPosition, the dot indicators and the next/skip buttons in step.
 * The second page's button requests media, audio, location and account permissions. The third
 * page's button opens the account picker once account permission is available, and a successful
 * pick starts a Google Drive restore. A finished restore, or the skip button, saves the "isIntro"
 * flag that SplashActivity reads and then switches to the main screen.
 */
package com.zenreno.intro;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenreno.sqlite.helper.TagNDBHelper;
import com.zenreno.sync.RestoreSyncGDrive;
import com.zenreno.sync.SyncActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;

public class IntroActivity extends SyncActivity {

    private ViewPager mPager;
    private IntroPagerAdapter mAdapter;

    /**
     * Index of the page on screen, 0 to 2. onPageSelected updates it, and the next button and
     * setIndicator read it.
     */
    private int currentPosition;
    private ImageView indicator1, indicator2, indicator3, intro_next;
    private TextView intro_skip;
    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always falls
     * outside the two-second window and only shows the toast.
     */
    private long pressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.intro_activity);

        intro_next = findViewById(R.id.intro_next);
        indicator1 = findViewById(R.id.intro_indicator1);
        indicator2 = findViewById(R.id.intro_indicator2);
        indicator3 = findViewById(R.id.intro_indicator3);
        intro_skip = findViewById(R.id.intro_skip);

        mPager = findViewById(R.id.intro_pager);
        mAdapter = new IntroPagerAdapter(this);
        mPager.setAdapter(mAdapter);
        // The adapter is also registered as the page-change listener, so swipes update
        // currentPosition as well as button presses.
        mPager.addOnPageChangeListener(mAdapter);

        intro_next.setOnClickListener(mClickListener);
        intro_skip.setOnClickListener(mClickListener);

        // Sets up the first page's indicator state before the user interacts.
        currentPosition = 0;
        setIndicator();

        backPressedCallback();
    }

    /**
     * The next button is hidden on the last page, so only positions 0 and 1 need a target.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.intro_next) {
                // Example: on page 0 a tap calls setCurrentItem(1). The pager then calls
                // onPageSelected(1), which sets currentPosition to 1 and refreshes the indicators;
                // the page is not changed here directly.
                if (currentPosition == 0) {
                    mPager.setCurrentItem(1);
                } else if (currentPosition == 1) {
                    mPager.setCurrentItem(2);
                }
            } else if (id == R.id.intro_skip) {
                startMainActivity();
            }
        }
    };

    private class IntroPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private LayoutInflater mInflater;

        private IntroPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each position inflates its own layout. Pages 1 and 2 bind their button handlers
            // right after inflation, so a page the pager destroys and rebuilds gets fresh
            // listeners.
            View view = null;
            switch (position) {
                case 0:
                    view = mInflater.inflate(R.layout.intro_01, null);
                    break;
                case 1:
                    view = mInflater.inflate(R.layout.intro_02, null);
                    IntroPermission(view);
                    break;
                case 2:
                    view = mInflater.inflate(R.layout.intro_03, null);
                    IntroAccount(view);
                    break;
            }

            // The inflated view is attached here because inflate was given no parent, and the view
            // itself serves as the page's key object.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the view lets instantiateItem build it again when the user comes back to
            // that page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view as its key, so an identity check is enough.
            return view == object;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            setIndicator();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Exactly one dot is selected. Example: currentPosition 2 selects indicator3, shows skip and
     * hides next, so skip is the only way forward from the last page.
     */
    private void setIndicator() {
        indicator1.setSelected(currentPosition == 0);
        indicator2.setSelected(currentPosition == 1);
        indicator3.setSelected(currentPosition == 2);

        intro_skip.setVisibility(currentPosition == 2 ? View.VISIBLE : View.GONE);
        intro_next.setVisibility(currentPosition == 2 ? View.GONE : View.VISIBLE);
    }

    private void IntroPermission(View view) {
        TextView confirm = view.findViewById(R.id.permission_confirm);
        confirm.setOnClickListener(v -> checkPermission());
    }

    private void IntroAccount(View view) {
        TextView account = view.findViewById(R.id.intro_account);
        account.setOnClickListener(v -> {
            // REQUEST_GET_ACCOUNT is the request code that onRequestPermissionsResult matches to
            // open the picker once the permission is granted.
            if (PermissionUtils.checkAccountPermission(this, Utils.REQUEST_GET_ACCOUNT)) {
                // When the check already passes, the picker opens at once; otherwise
                // onRequestPermissionsResult opens it after the grant.
                launchGooglePicker(this);
            }
        });
    }

    /**
     * If all six permissions are held, only a toast is shown. On API 33 and up the granular media
     * permissions are requested; on API 23 to 32 storage write permission replaces them; below 23
     * nothing is requested. Request code 0 is used, and onRequestPermissionsResult acts only on
     * Utils.REQUEST_GET_ACCOUNT.
     */
    private void checkPermission() {
        if (PermissionUtils.hasMediaPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                && PermissionUtils.hasMediaPermission(this, Manifest.permission.READ_MEDIA_VIDEO)
                && PermissionUtils.hasAudioPermission(this, Manifest.permission.READ_MEDIA_AUDIO)
                && PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)
                && PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.hasPermission(this, Manifest.permission.GET_ACCOUNTS)) {
            Utils.showToast(this, getString(R.string.permission_20));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions(new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.GET_ACCOUNTS
                    }, 0);
                } else {
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.GET_ACCOUNTS
                    }, 0);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Utils.REQUEST_GET_ACCOUNT) {
            // Only the first result is read. An empty array, as from a cancelled request, does
            // nothing.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGooglePicker(this);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 21: {
                // account picked: restore from Google Drive
                if (resultCode == Activity.RESULT_OK) {
                    // Request 21 carries the picked account. Its name is saved under
                    // "ACCOUNT_NAME" before the restore screen starts, and a result without a name
                    // is ignored.
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        Utils.savePrefs("ACCOUNT_NAME", accountName);
                        final Intent intent = new Intent(this, RestoreSyncGDrive.class);
                        intent.putExtra("mode", 0);
                        // The restore screen's outcome comes back here as request 25.
                        startActivityForResult(intent, 25);
                        overridePendingTransition(R.anim.n_fade_in, R.anim.hold);
                    }
                }
                break;
            }
            case 25: {
                // restore finished
                if (resultCode == Activity.RESULT_OK) {
                    // Utils.db gets a new instance from TagNDBHelper.reInstance before the main
                    // screen starts, so the main screen gets the handle created after the restore.
                    Utils.db = TagNDBHelper.reInstance(this);
                    startMainActivity();
                }
            }
        }
        // Reset after every activity result, whatever the request code or outcome.
        Utils.lockState2 = false;
    }

    /**
     * Opens this app's details page in system settings with request code 20. If no activity
     * handles that action, the general applications list is opened instead.
     */
    private void requestSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 20);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), 20);
        }
    }

    /**
     * Posts to the UI thread, so callers on other threads can use it.
     */
    public void showToast(String text) {
        runOnUiThread(() -> Utils.showToast(this, text));
    }

    /**
     * The flag is saved first so the next launch skips the intro. finish() drops this screen from
     * the back stack, and the transition set afterwards replaces the default animation.
     */
    private void startMainActivity() {
        Utils.savePrefs("isIntro", true);
        startActivity(new Intent(this, TagNDiaryActivity.class));
        finish();
        overridePendingTransition(R.anim.n_fade_in, R.anim.hold);
    }

    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    // a second back press within two seconds closes the app
    private void backAction() {
        // Example: a press at 10000 ms stores that time; a press at 11500 ms is 1500 ms later, so
        // finishAffinity closes every activity in the task. A press at 12500 ms would show the
        // toast again and restart the window.
        if (System.currentTimeMillis() - pressTime < 2000L) {
            finishAffinity();
            return;
        }
        pressTime = System.currentTimeMillis();
        Utils.showToast(this, getString(R.string.diary_30));
    }
}
