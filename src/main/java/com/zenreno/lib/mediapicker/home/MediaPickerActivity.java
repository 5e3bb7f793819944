/*
 * Runs the screen where the user picks videos, using the grid fragment declared in the layout as
 * the list and selection holder. The MediaOptions come from the launch intent or from saved state,
 * and are shared with the fragment, which reads order and column count from them. Toolbar actions
 * return the selection, open a popup that edits sort order and column count, or launch the camera
 * to record a new video. Saving or pressing back returns the chosen Uris as a parcelable list
 * under "extra.SELECTION". A single pick is first checked against the duration limits.
 */
package com.zenreno.lib.mediapicker.home;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.zenreno.dialog.popupwindows.PopupWindows;
import com.zenreno.lib.indicatorseekbar.IndicatorSeekBar;
import com.zenreno.lib.indicatorseekbar.OnSeekChangeListener;
import com.zenreno.lib.indicatorseekbar.SeekParams;
import com.zenreno.lib.mediapicker.utils.MediaOptions;
import com.zenreno.lib.mediapicker.utils.MediaUtils;
import com.zenreno.lib.mediapicker.utils.MessageUtils;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaPickerActivity extends BaseActivity implements MediaPickerFragment.Callbacks, View.OnClickListener {

    /**
     * Intent extra and saved-state key for the MediaOptions. Both open methods and
     * onSaveInstanceState write it, and onCreate reads it.
     */
    public static final String EXTRA_MEDIA_OPTIONS = "extra_media_options";
    public static final String EXTRA_MEDIA_SELECTED = "extra_media_selected";

    MediaOptions mMediaOptions;
    MediaPickerFragment mFragment;
    private static final int REQUEST_VIDEO_CAPTURE = 200;

    TextView mTitle;
    MediaPickerErrorDialog errorDialog;

    /**
     * Current and pre-popup sort order and column count. The popup copies the current value into
     * the old field when it opens and edits only the current one, so the dismiss listener can tell
     * what changed. Order values 1 to 4 map to date added or modified, descending or ascending.
     */
    int mediaOrderBy = 1,oldMediaOrderBy = 1;
    int nNumColumns = 3,oldNumColumns = 3;

    /**
     * Starts the picker for a result with the fade-in transition. The caller reads the outcome
     * with getMediaItemSelected.
     */
    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_MEDIA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.n_fade_in,R.anim.hold);
    }

    public static void open(Activity activity, int requestCode) {
        MediaPickerActivity.open(activity, requestCode, MediaOptions.createDefault());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are set up before the options are read, so nothing in these three calls may touch
        // mMediaOptions.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videopicker_activity);

        initToolbar();
        setupHeader();
        getPreference();

        // A saved copy wins over the intent, so order and column changes made in this session
        // survive recreation. A fresh start without options is rejected at once.
        if (savedInstanceState != null) {
            mMediaOptions = savedInstanceState.getParcelable(EXTRA_MEDIA_OPTIONS);
        } else if ((mMediaOptions = getIntent().getParcelableExtra(EXTRA_MEDIA_OPTIONS)) == null) {
            throw new IllegalArgumentException("MediaOptions must be not null, you should use "
                    + "MediaPickerActivity.open(Activity activity, int requestCode,MediaOptions options) method instead.");
        }

        // The fragment comes from the layout rather than a transaction. It must get the options
        // before its onStart requests media, because its sort order is read from them.
        mFragment = (MediaPickerFragment) getSupportFragmentManager().findFragmentById(R.id.video_container);
        mFragment.setMediaOptions(mMediaOptions);

        backPressedCallback();
    }

    private void initToolbar(){
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.title_52));

        ImageView gotoCamera = (ImageView) findViewById(R.id.toolbar_action_04);
        gotoCamera.setImageResource(R.drawable.ic_action_video_a);
        gotoCamera.setOnClickListener(this);

        // In onClick, this button returns the selection and the one below opens the sort/columns
        // popup.
        View re = (View) findViewById(R.id.toolbar_action_01);
        re.setOnClickListener(this);

        View save = (View) findViewById(R.id.toolbar_action_02);
        save.setOnClickListener(this);

        View option = (View) findViewById(R.id.toolbar_action_03);
        option.setVisibility(View.GONE);
    }

    private void setupHeader() {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.gallery_header);

        // Only on Android 14 and later, and only when PermissionUtils.checkSelectedPermission
        // reports true for READ_MEDIA_VIDEO, the header is shown with two actions: open settings
        // or request the video permission again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (PermissionUtils.checkSelectedPermission(this, Manifest.permission.READ_MEDIA_VIDEO)) {
                header.setVisibility(View.VISIBLE);

                TextView headerText = findViewById(R.id.header_text);
                headerText.setText(getString(R.string.diary_65));

                findViewById(R.id.header_manage).setOnClickListener(v -> {
                    try {
                        // Opens this app's details page in system settings and falls back to the
                        // general app list if no activity handles that. Request code 1002 is
                        // checked in onActivityResult.
                        Utils.callActivityForResult(this,
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .setData(Uri.parse("package:" + getPackageName())), 1002, 0);

                    } catch (ActivityNotFoundException e) {
                        Utils.callActivityForResult(this, new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), 1002, 0);
                    }
                });

                findViewById(R.id.header_appInfo).setOnClickListener(v -> {
                    String[] permissions = PermissionUtils.videoPermissionStr();
                    // Any result for REQUEST_READ_MEDIA_VIDEO restarts the activity, whether or not
                    // the permission was granted.
                    requestPermissions(permissions, Utils.REQUEST_READ_MEDIA_VIDEO);
                });
            }
        }
    }

    private void getPreference() {
        // Saved preferences default to order 1 (date added, newest first) and 3 columns. These are
        // the baselines the popup compares against.
        mediaOrderBy = Utils.pref.getInt("mediaPickerSortBy", 1);
        nNumColumns = Utils.pref.getInt("mediaPickerColumns", 3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_action_01:
                SaveAction();
                break;
            case R.id.toolbar_action_02:
                MediaMenuPopupWindow setupPopupWindow = new MediaMenuPopupWindow(v);
                setupPopupWindow.showMenuQuickAction((int) -getResources().getDimension(R.dimen.dimen_2), 0);
                // Runs after the popup closes. A changed order needs a new query, and the reloaded
                // cursor's onLoadFinished also applies the options' column count, so when both
                // changed one restartLoader covers both. A column-only change just re-lays out the
                // grid without querying again.
                setupPopupWindow.setOnDismissListener(() -> {
                    boolean b1 = oldMediaOrderBy != mediaOrderBy;
                    boolean b2 = oldNumColumns != nNumColumns;

                    if (b1 && b2) {
                        Utils.savePrefs("mediaPickerColumns", nNumColumns);
                        mMediaOptions.setNumColumns(nNumColumns);

                        Utils.savePrefs("mediaPickerSortBy", mediaOrderBy);
                        mMediaOptions.setOrder(mediaOrderBy);
                        restartLoader();

                    } else if (b1) {
                        Utils.savePrefs("mediaPickerSortBy", mediaOrderBy);
                        mMediaOptions.setOrder(mediaOrderBy);
                        restartLoader();

                    } else if (b2) {
                        Utils.savePrefs("mediaPickerColumns", nNumColumns);
                        mMediaOptions.setNumColumns(nNumColumns);
                        setNumColumns();
                    }
                });
                break;
            case R.id.toolbar_action_04:
                // Recording is refused once the selection is already at the maximum. For example,
                // with a max of 5 and 5 selected, the toast appears instead of the camera.
                if (mFragment.getSelection().size() >= mMediaOptions.getMaxSize()) {
                    Utils.showToast(this, String.format(getString(R.string.file_28), mMediaOptions.getMaxSize()));
                } else {
                    takeVideo();
                }
                break;
        }
    }


    /******************** Property ********************/
    private void restartLoader() {
        mFragment.requestMedia(true);
    }

    private void setNumColumns() {
        mFragment.setNumColumns();
    }


    /**
     * Shows the selected count and the maximum in the title through the title_51 format string.
     */
    private void setTitleCount(int size) {
        mTitle.setText(String.format(Locale.US, getString(R.string.title_51), size, mMediaOptions.getMaxSize()));
    }

    @Override
    public void onSelectionUpdated(int size) {
        setTitleCount(size);
    }

    @Override
    public void onWillExceedMaxSelection() {
        Utils.showToast(this, String.format(getString(R.string.file_28), mMediaOptions.getMaxSize()));
    }

    /**
     * Starts a camera capture limited to the maximum duration. If no app handles the capture
     * intent, nothing happens.
     */
    private void takeVideo() {
        if (mMediaOptions == null) mMediaOptions = MediaOptions.createDefault();
        if(mMediaOptions==null) return;

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {

            // The duration limit is given in milliseconds while the capture extra takes seconds,
            // so 60000 becomes 60. With no limit, Integer.MAX_VALUE becomes 2147483.
            int duration = mMediaOptions.getMaxVideoDuration() / 1000;
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration);

            if(mMediaOptions.isShowWarningVideoDuration()) {
                // When the warning option is on, the capture starts only after the user presses
                // the dialog's button.
                errorDialog = new MediaPickerErrorDialog(this, MessageUtils.getWarningMessageVideoDuration(this, duration), (v) -> {
                    startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
                });
                errorDialog.show();
            }else {
                startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
            }
        }
    }


    /******************** ReturnBack ********************/
    private void SaveAction() {

            // Back and the save button both end here. An empty selection finishes with no result
            // set, so the caller gets the default canceled result.
            if (!mFragment.getSelection().isEmpty()) {
                SaveVideoItem();
            }else {
                finishActivity();
            }

    }

    private void SaveVideoItem(){
        // In single mode only the first selected Uri is used, and it must pass the duration check.
        // In multi mode the whole list is returned unchecked. The list is never empty here because
        // SaveAction checked it.
        if (mMediaOptions.canSelectMultiVideo()) {
            returnBackData(mFragment.getSelection());
        } else {
            returnVideo(mFragment.getSelection().get(0));
        }
    }

    private void returnBackData(List<Uri> uriList) {
        Intent intent = new Intent();
        // The cast holds because getSelection builds an ArrayList.
        intent.putParcelableArrayListExtra("extra.SELECTION", (ArrayList<Uri>) uriList);

        setResult(RESULT_OK, intent);
        finishActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current options so that onCreate can restore them in preference to the
        // intent.
        outState.putParcelable(EXTRA_MEDIA_OPTIONS, mMediaOptions);
    }

    /******************** BackPressedCallback ********************/
    private void backPressedCallback(){
        // Back is always intercepted and treated like save, so leaving the screen returns any
        // selection.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SaveAction();
            }
        });
    }

    private void finishActivity() {
        finish();
        overridePendingTransition(0,R.anim.n_fade_out);
    }

    private void returnVideo(Uri uri) {
        // Codes come from checkValidVideo. A failing video shows a dialog and keeps the activity
        // open so the user can pick again. For -2 nothing is shown or returned.
        int checkResult = checkValidVideo(uri);
        switch (checkResult) {
            case -2: {
                //Null Object
                break;
            }
            case -1: {
                int minDuration = mMediaOptions.getMinVideoDuration() / 1000;
                String message = MessageUtils.getInvalidMessageMinVideoDuration(getApplicationContext(), minDuration);
                showVideoInvalid(message);
                break;
            }
            case 0: {
                int maxDuration = mMediaOptions.getMaxVideoDuration() / 1000;
                String message = MessageUtils.getInvalidMessageMaxVideoDuration(getApplicationContext(), maxDuration);
                showVideoInvalid(message);
                break;
            }
            case 1:
                ArrayList<Uri> uriList = new ArrayList<>();
                uriList.add(uri);
                returnBackData(uriList);
                break;
        }
    }

    /**
     * Check whether the video selection can return back
     * when user selects a video or take a video
     *
     * @return 1       : work properly
     * @return 0       : Length is more than the max duration limit
     * @return -1      : Length is less than the min duration limit
     * @return -2      : The Uri is null
     */
    private int checkValidVideo(Uri uri) {
        if (uri == null)
            return -2;

        // The duration is read from the resolved file path first, then from the Uri itself when
        // that gives 0.
        String realPath = MediaUtils.getRealVideoPathFromURI(getContentResolver(), uri);
        long duration = MediaUtils.getDuration(getApplicationContext(), realPath);
        if (duration == 0) {
            duration = MediaUtils.getDuration(getApplicationContext(), uri);
        }

        // Integer.MAX_VALUE means no upper limit. A one-second tolerance applies: with a 60000 ms
        // limit, 60500 passes but 61000 returns 0.
        boolean isHaveLimit = mMediaOptions.getMaxVideoDuration() != Integer.MAX_VALUE /*No Limit*/;
        if (isHaveLimit && duration >= mMediaOptions.getMaxVideoDuration() + 1000) {
            return 0;
        }

        // A duration of 0 is treated as too short even when the minimum is 0, so an unreadable
        // video is rejected.
        if (duration == 0 || duration < mMediaOptions.getMinVideoDuration()) {
            return -1;
        }

        return 1;
    }

    private void showVideoInvalid(String message){
        // The button only closes the dialog, and the selection is left as it was.
        errorDialog = new MediaPickerErrorDialog(this, message, (v) -> {
            errorDialog.dismiss();
        });
        errorDialog.show();
    }

    /**
     * Returning the Selected Uri Array from when pick completed
     */
    public static ArrayList<Uri> getMediaItemSelected(Intent data) {
        // Static helper for the caller's onActivityResult. It returns null when no result intent
        // came back.
        return data == null ? null : data.<Uri>getParcelableArrayListExtra("extra.SELECTION");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if (requestCode == REQUEST_VIDEO_CAPTURE) {
                // The captured video is added as a file Uri when its path resolves, and otherwise
                // as the Uri the camera returned. The title count is updated by hand after it is
                // added.
                String realPath = MediaUtils.getRealVideoPathFromURI(getContentResolver(), data.getData());

                Uri videoTakenUri = realPath == null ? data.getData() : Uri.fromFile(new File(realPath));
                mFragment.addSelection(videoTakenUri);
                setTitleCount(mFragment.getSelection().size());
            }
        }else {
            // Leaving the settings screen opened by the header normally ends with a non-OK result.
            // If the video permission is granted by then, the screen restarts to reload with the
            // new access.
            if (requestCode == 1002) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                    restart();
                }
            }
        }

        // Cleared after any activity result, whatever the request or outcome.
        Utils.lockState2 = false;
    }

    /**
     * Relaunches with the same intent, so the original MediaOptions extra is reused. Changes made
     * only in this session's options are not carried over.
     */
    private void restart(){
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Restarts whether or not the permission was granted, as the request site notes.
        if (requestCode == Utils.REQUEST_READ_MEDIA_VIDEO) {
            restart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    /**
     * Popup with two sort rows and a column seek bar. It only updates the activity's mediaOrderBy
     * and nNumColumns fields, and the activity's dismiss listener applies them.
     */
    private class MediaMenuPopupWindow extends PopupWindows implements View.OnClickListener {
        public MediaMenuPopupWindow(View anchor) {
            super(anchor);
        }

        ImageView added_order,modified_order;
        IndicatorSeekBar columnsSeekBar;

        @Override
        protected void onCreate() {
            ViewGroup root = (ViewGroup) ((LayoutInflater) anchor.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_gallery_image, null);

            added_order = root.findViewById(R.id.date_added_order);
            modified_order = root.findViewById(R.id.date_modified_order);
            columnsSeekBar = root.findViewById(R.id.columns_seekBar);

            // Records the values at open time for the dismiss comparison.
            oldMediaOrderBy = mediaOrderBy;
            selectedSortByDrawable(mediaOrderBy);

            root.findViewById(R.id.date_added).setOnClickListener(this);
            root.findViewById(R.id.date_modified).setOnClickListener(this);

            // The range is 2 to 4 with 3 ticks, so the three positions are 2, 3 and 4 columns.
            columnsSeekBar.setMax(4);
            columnsSeekBar.setMin(2);
            columnsSeekBar.setTickCount(3);
            oldNumColumns = nNumColumns;
            columnsSeekBar.setProgress(nNumColumns);
            setColumnsSeekBarListener();

            setContentView(root);
        }

        private void setColumnsSeekBarListener(){
            columnsSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    // Positions 0, 1 and 2 map to 2, 3 and 4 columns. Only user drags count, so
                    // the initial setProgress does not change the value.
                    if (seekParams.fromUser) nNumColumns = (seekParams.thumbPosition + 2);
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
            });
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.date_added) {
                // Tapping the active row flips its direction between 1 and 2, or between 3 and 4.
                // Tapping the other row switches to it with the descending order, 1 or 3.
                if (mediaOrderBy == 1) mediaOrderBy = 2;
                else mediaOrderBy = 1;

            } else if (id == R.id.date_modified) {
                if (mediaOrderBy == 3) mediaOrderBy = 4;
                else mediaOrderBy = 3;
            }

            selectedSortByDrawable(mediaOrderBy);
        }

        private void selectedSortByDrawable(int order) {
            // Only the active row's arrow is shown, pointing down for the descending codes 1 and 3
            // and up for 2 and 4.
            switch (order) {
                case 1:
                case 2: {
                    added_order.setImageResource(order == 1 ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
                    added_order.setVisibility(View.VISIBLE);
                    modified_order.setVisibility(View.GONE);
                    break;
                }
                case 3:
                case 4: {
                    modified_order.setImageResource(order == 3 ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
                    modified_order.setVisibility(View.VISIBLE);
                    added_order.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }
}
