/*
 * Shows the memos that carry attached files as a list, either all of them or only those of one
 * chosen year and month, and lets the user open, play, download or jump to each file's memo.
 * onCreate fixes the current year and month and restores the jump and monthly toggles from
 * preferences. It then loads the memos from the database and hands them to FileListAdapter. Later
 * toolbar actions change the month, the mode or the order, and then rebuild or reverse the adapter
 * data. Inline audio players created by clicks are kept in audioViews, which rebuilds, reversals,
 * pauses and exits release, pause or remove.
 */
package com.zenreno.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.dialog.MonthPicker;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.audiorecorder.AudioPlayback;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.lib.filepicker.util.FileSizeUtil;
import com.zenreno.lib.filepicker.util.FileUtils;
import com.zenreno.photo.PhotoFullScreenActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

public class FileListActivity extends BaseActivity{
    /**
     * isJump mirrors the selected state of t_jump; isUpdateView is set once the memo editor
     * returns RESULT_OK, and makes backAction report RESULT_OK to the caller.
     */
    boolean isJump, isUpdateView, isMonthly;
    ArrayList<Memo> memoArray = new ArrayList<>();
    /**
     * Holds every AudioPlayback that fileItemClick added to a row, so that they can be released,
     * paused or removed together; callers clear it after release so finished players are not
     * touched again.
     */
    public Set<AudioPlayback> audioViews = new HashSet<>();
    private TextView t_title, c_year, c_month;
    private ImageView t_jump, t_month, t_sortBy;
    private View t_ym;
    /**
     * mMonth is 1-based (1..12), because initDate adds one to Calendar.MONTH.
     */
    private int mYear, mMonth;
    private RecyclerView fileList;
    private ErrorView file_empty;
    private FileListAdapter fileListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);

        // Order matters: initToolbar writes mYear and mMonth into the calendar labels, and
        // initUI's memoListArray reads isMonthly and t_sortBy, which initToolbar sets up.
        initDate();
        initToolbar();
        initUI();
        backPressedCallback();
    }

    private void initToolbar() {
        t_title = findViewById(R.id.toolbar_title);
        t_jump = findViewById(R.id.toolbar_jump);
        t_ym = findViewById(R.id.toolbar_monthly);
        t_month = findViewById(R.id.toolbar_month);
        t_sortBy = findViewById(R.id.toolbar_sortBy);
        c_year = findViewById(R.id.calendar_year);
        c_month = findViewById(R.id.calendar_month);

        t_title.setText(getString(R.string.ss_016));
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

        // The saved jump flag is copied into t_jump's selected state, because isJump() reads the
        // view, not the field.
        isJump = Utils.pref.getBoolean("fileListJump", false);
        t_jump.setSelected(isJump);

        isMonthly = Utils.pref.getBoolean("fileListMonthly", false);
        titleYmVisibility();
    }

    private void initUI() {
        fileList = findViewById(R.id.fileList);
        file_empty = findViewById(R.id.file_empty);

        fileList.setHasFixedSize(true);
        fileList.setLayoutManager(new LinearLayoutManager(this));

        // memoListArray replaces memoArray, so it must run before the adapter is built from it.
        memoListArray();
        fileListAdapter = new FileListAdapter(this, memoArray, isMonthly);
        fileList.setAdapter(fileListAdapter);

        // Counts the adapter's rows rather than memoArray, because the adapter drops memos whose
        // HTML yields no file names.
        emptyFileList(fileListAdapter.getItemCount() == 0);
    }

    private void titleYmVisibility() {
        // Monthly mode hides the plain title and shows the year/month selector in its place.
        t_title.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
        t_ym.setVisibility(isMonthly ? View.VISIBLE : View.GONE);
        t_month.setSelected(isMonthly);
    }

    private void memoListArray() {
        // The monthly query key is the year, a dash and Utils.doubleString(mMonth); otherwise
        // every memo with attached files is loaded.
        memoArray = isMonthly ? Utils.db.getMonthlyMemoAttachedFiles("〔fil〕", mYear + "-" + Utils.doubleString(mMonth), 0) : Utils.db.getAllMemoAttachedFiles("〔fil〕", 0);
        // On the first load t_sortBy is unselected, so the database order is kept; after the user
        // toggles it, reloads are reversed so they keep the chosen order.
        if (t_sortBy.isSelected()) Collections.reverse(memoArray);
    }

    private void emptyFileList(boolean status) {
        file_empty.setVisibility(status ? View.VISIBLE : View.GONE);
        fileList.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    private void initDate() {
        GregorianCalendar today = new GregorianCalendar();
        mYear = today.get(Calendar.YEAR);
        // Calendar.MONTH counts January as 0, so adding one maps January to 1 and December to 12.
        mMonth = today.get(Calendar.MONTH) + 1;
    }

    /**
     * A value of 1000 is handled as a finished download: the row shows the real size of the file,
     * or "--MB" if it is still missing, plus the finished label. Any other value is formatted into
     * the progress string.
     */
    public void onDownloadUpdate(TextView textView, TextView downloadView, String fileName, int value) {
        if (value == 1000) {
            File file = new File(PathUtils.DIRECTORY_FILE, fileName);
            textView.setText(file.exists() ? FileSizeUtil.getAutoFileOrFilesSize(file) : "--MB");
            downloadView.setText(getString(R.string.ss_030));
        } else {
            downloadView.setText(String.format(getString(R.string.ss_028), value));
        }
    }

    /**
     * Reads the toggle view's state, which toolbar keeps in step with the isJump field.
     */
    public boolean isJump() {
        return t_jump.isSelected();
    }

    public void jumpDiary(Memo memo) {
        // Stops inline audio before leaving for the editor, and passes the memo through
        // Utils.mMemoArray as a one-item list that position 0 refers to; request code 100 is the
        // one onActivityResult checks.
        releaseAllAudio();
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));

        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        intent.putExtra("mimeType", "〔fil〕");
        Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
    }

    /**
     * Picks the action from the MIME type of the stored file. Images and videos open in the
     * full-screen viewer as a one-item list whose entry gets a prefix that tells image from video.
     * Audio replaces the row with an inline player. Anything else goes to an external viewer.
     */
    public void fileItemClick(FrameLayout fileLayout, RelativeLayout fileView, String fileName) {
        String originalFilePath = PathUtils.DIRECTORY_FILE + fileName;
        String mimeType = FileUtils.getMimeType(originalFilePath);

        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
            ArrayList<String> photoArray = new ArrayList<>();
            photoArray.add((mimeType.startsWith("image/") ? "〔f&i〕" : "〔f&v〕") + fileName);

            Intent i = new Intent(this, PhotoFullScreenActivity.class);
            i.putExtra("position", 0);
            i.putStringArrayListExtra("photoArray", photoArray);
            Utils.callActivityForResult(this, i, 101, R.anim.n_fade_in);
        } else if (mimeType.startsWith("audio/")) {
            // If this row already holds an AudioPlayback, a second click returns so that players
            // do not stack up.
            for (int i = fileLayout.getChildCount() - 1; i >= 0; --i)
                if (fileLayout.getChildAt(i) instanceof AudioPlayback) return;

            AudioPlayback audioPlayback = new AudioPlayback(this);
            audioPlayback.initAudioPlayback(this, fileName, 3);
            audioPlayback.autoPlaying();
            // The file row is hidden and the player takes its place; registering the player in
            // audioViews lets later rebuilds and exits release it.
            fileView.setVisibility(View.GONE);
            fileLayout.addView(audioPlayback);
            audioViews.add(audioPlayback);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Utils.getFileUri(this, new File(originalFilePath)), mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Starts the viewer only if some app can handle the intent; otherwise a toast is
            // shown.
            if (Utils.isAvailable(this, intent, null)) startActivity(intent);
            else Utils.showToast(this, getString(R.string.ss_013));
        }
    }

    /**
     * Routes toolbar and calendar clicks by view id.
     */
    public void toolbar(View v) {
        switch (v.getId()) {
            case R.id.toolbar_close:
                backAction();
                break;
            case R.id.toolbar_jump:
                isJump = !isJump;
                Utils.savePrefs("fileListJump", isJump);
                t_jump.setSelected(isJump);
                break;
            case R.id.calendar_ym:
                MonthPicker monthPicker = new MonthPicker(this, mYear, mMonth);
                // The chosen month applies only if the picker was confirmed, the month differs
                // from the current one and the year lies within 1900 to 2100; an out-of-range year
                // shows a toast and keeps the current month.
                monthPicker.setOnDismissListener(dialog -> {
                    int selectedYear   = monthPicker.selectedYear;
                    int selectedMonth  = monthPicker.selectedMonth;

                    if (monthPicker.isOK) {
                        if (mYear != selectedYear || mMonth != selectedMonth) {
                            if ((selectedYear >= 1900) && (selectedYear <= 2100)) {
                                mYear = selectedYear;
                                mMonth = selectedMonth;
                                UpdateListByDate();
                            } else {
                                Utils.showToast(this, getString(R.string.N_disabledString));
                            }
                        }
                    }
                });
                monthPicker.show();
                break;
            case R.id.list_ym_prev:
                // Stepping back from January wraps to December of the previous year, so year Y
                // month 1 becomes Y-1 month 12.
                if (mMonth <= 1) {
                    mMonth = 12;
                    mYear = mYear - 1;
                } else {
                    mMonth = mMonth - 1;
                }
                UpdateListByDate();
                break;
            case R.id.list_ym_next:
                // Stepping forward from December wraps to January of the next year, so year Y
                // month 12 becomes Y+1 month 1.
                if (mMonth > 11) {
                    mMonth = 1;
                    mYear = mYear + 1;
                } else {
                    mMonth = mMonth + 1;
                }
                UpdateListByDate();
                break;
            case R.id.toolbar_month:
                isMonthly = !isMonthly;
                // The mode is saved, then the header is swapped before the list is reloaded under
                // the new mode.
                Utils.savePrefs("fileListMonthly", isMonthly);
                titleYmVisibility();

                releaseAllAudio();
                audioViews.clear();
                UpdateFileList();
                break;
            case R.id.toolbar_sortBy:
                // Reverses the adapter's current rows in place instead of reloading them;
                // memoListArray reads this selected state on later reloads, so the order carries
                // over.
                t_sortBy.setSelected(!t_sortBy.isSelected());
                reverseData();
                Utils.playLayoutAnimation(this, fileList, 1);
                break;
        }
    }

    private void UpdateListByDate() {
        // The labels are refreshed first, so they match the month that UpdateFileList queries.
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));
        UpdateFileList();
    }

    public void UpdateFileList() {
        releaseAllAudio();
        audioViews.clear();

        // The adapter exists only after initUI, and this method is public, so the guard skips the
        // reload if it is called earlier. Passing isMonthly lets the adapter decide whether to
        // rebuild month sections.
        if (fileListAdapter != null) {
            memoListArray();
            fileListAdapter.swapData(memoArray, isMonthly);
            Utils.playLayoutAnimation(this, fileList, 1);
            emptyFileList(fileListAdapter.getItemCount() == 0);
        }
    }

    public void reverseData() {
        releaseAllAudio();
        audioViews.clear();

        // Players are released first, because reversing rebinds every row and drops the views the
        // players live in.
        fileListAdapter.reverseData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the editor (request 100) with OK and data count: the list reloads if
        // the editor reports isUpdateFile, and isUpdateView is set so that exiting returns
        // RESULT_OK.
        if (requestCode == 100 && resultCode == RESULT_OK && null != data) {
            if (data.getBooleanExtra("isUpdateFile", false)) UpdateFileList();
            isUpdateView = true;
        }
        // Utils.lockState2 is reset after every result, including the full-screen viewer's request
        // 101.
        Utils.lockState2 = false;
    }

    /**
     * Null entries are skipped in all three loops below.
     */
    public void releaseAllAudio() {
        for (AudioPlayback audioPlayback : audioViews) {
            if (audioPlayback != null) audioPlayback.releaseAudio();
        }
    }

    public void pauseAllAudio() {
        for (AudioPlayback audioPlayback : audioViews) {
            if (audioPlayback != null) audioPlayback.pauseAudio();
        }
    }

    public void removeAllAudio() {
        for (AudioPlayback audioPlayback : audioViews) {
            if (audioPlayback != null) audioPlayback.removeAudio();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Players are paused, not released, when the screen leaves the foreground, so they can
        // resume.
        pauseAllAudio();
    }

    private void backPressedCallback() {
        // Back presses go through the same backAction as the close button, so audio removal and
        // the result are handled alike.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        removeAllAudio();
        // Returns the launching intent as the result data when an edited memo came back.
        if (isUpdateView) setResult(RESULT_OK, getIntent());
        finish();
    }
}
