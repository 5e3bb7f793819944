/*
 * Lists the Memo records that Utils.db returns for the 〔vid〕 marker, either all of them or only
 * those of one chosen year and month. A tap on an item opens either the memo editor or a
 * full-screen viewer. onCreate fixes the current year and month first. The toolbar then restores
 * the saved jump and monthly flags, and only after that does initUI load data, because
 * memoListArray reads isMonthly, mYear, mMonth and the sort button's selected state. Toolbar
 * actions change those values and call UpdateVideoList, which queries again and swaps the adapter
 * data. An editor result sets isUpdateView, which is reported to the caller when the screen
 * closes.
 */
package com.zenreno.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenreno.dialog.MonthPicker;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.photo.PhotoFullScreenActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

public class VideoListActivity extends BaseActivity {

    /**
     * isJump chooses what an item tap does, and isMonthly chooses between the whole list and one
     * month. Both are read from Utils.pref and saved back on toggle.
     */
    boolean isJump, isMonthly;

    /**
     * Year and 1-based month (1..12) shown in the toolbar and used by the monthly query.
     */
    private int mYear, mMonth;

    private ImageView t_jump, t_month, t_sortBy;
    private TextView t_title, c_year, c_month;
    private View t_ym;

    private RecyclerView videoList;
    private VideoListAdapter videoListAdapter;
    /**
     * Reassigned on every load. The adapter constructor gets the first list, and later loads reach
     * it through swapData.
     */
    ArrayList<Memo> memoArray = new ArrayList<>();
    private ErrorView video_empty;

    /**
     * Set when the memo editor returns RESULT_OK with data; backAction then reports RESULT_OK to
     * the caller.
     */
    boolean isUpdateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list);

        // Order matters. initToolbar prints mYear and mMonth, and initUI's query needs the
        // isMonthly flag and t_sortBy view that initToolbar sets up.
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

        t_title.setText(getString(R.string.title_20));

        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

        // Both preferences default to false, so a first launch shows all items and opens taps full
        // screen.
        isJump = Utils.pref.getBoolean("videoListJump", false);
        t_jump.setSelected(isJump);

        isMonthly = Utils.pref.getBoolean("videoListMonthly", false);
        titleYmVisibility();
    }

    private void initUI() {
        videoList = findViewById(R.id.videoList);
        video_empty = findViewById(R.id.video_empty);

        videoList.setHasFixedSize(true);
        videoList.setLayoutManager(new LinearLayoutManager(this));

        memoListArray();
        videoListAdapter = new VideoListAdapter(this, Glide.with(this), memoArray, isMonthly);
        videoList.setAdapter(videoListAdapter);

        // The empty view replaces the list whenever the adapter holds no items.
        emptyVideoList(videoListAdapter.getItemCount() == 0);
    }

    private void titleYmVisibility() {
        t_title.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
        t_ym.setVisibility(isMonthly ? View.VISIBLE : View.GONE);
        t_month.setSelected(isMonthly);
    }

    private void memoListArray() {
        // The monthly query receives the year and the month joined by a dash, with the month
        // formatted by Utils.doubleString.
        memoArray = isMonthly ? Utils.db.getMonthlyMemoAttachedFiles("〔vid〕", mYear + "-" + Utils.doubleString(mMonth), 0) : Utils.db.getAllMemoAttachedFiles("〔vid〕", 0);
        // Reversing after every load keeps a reloaded list in the order the sort button currently
        // shows.
        if (t_sortBy.isSelected()) Collections.reverse(memoArray);
    }

    private void emptyVideoList(boolean b) {
        video_empty.setVisibility(b ? View.VISIBLE : View.GONE);
        videoList.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    private void UpdateListByDate() {
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

        UpdateVideoList();
    }

    public void UpdateVideoList() {
        // Guards calls that arrive before initUI has created the adapter.
        if (videoListAdapter != null) {
            memoListArray();
            videoListAdapter.swapData(memoArray, isMonthly);
            Utils.playLayoutAnimation(this, videoList, 1);

            emptyVideoList(videoListAdapter.getItemCount() == 0);
        }
    }

    private void initDate() {
        GregorianCalendar gc = new GregorianCalendar();
        mYear = gc.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 turns January's 0 into 1 and keeps mMonth in
        // 1..12.
        mMonth = gc.get(Calendar.MONTH) + 1;
    }

    public void videoListItemClick(int position, String date, ArrayList<String> photoArray, Memo memo) {
        // The jump button's selected state, not isJump, decides the action; toggling keeps the two
        // equal.
        if (t_jump.isSelected()) jumpDiary(memo);
        else fullscreenVideoView(position, date, photoArray);
    }

    public void jumpDiary(Memo memo) {
        // The memo is handed over through the shared static Utils.mMemoArray as a one-item list,
        // which is why the intent's position is 0.
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));

        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        intent.putExtra("mimeType", "〔vid〕");
        // Request code 100 is the only one whose result onActivityResult inspects; 101 from the
        // viewer only reaches the lockState2 reset.
        Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
    }

    public void fullscreenVideoView(int position, String date, ArrayList<String> photoArray) {
        Intent intent = new Intent(this, PhotoFullScreenActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("date", date);
        intent.putStringArrayListExtra("photoArray", photoArray);
        Utils.callActivityForResult(this, intent, 101, R.anim.n_fade_in);
    }

    public void toolbar(View v) {
        switch (v.getId()) {
            case R.id.calendar_ym:
                MonthPicker monthPicker = new MonthPicker(this, mYear, mMonth);
                monthPicker.setOnDismissListener(dialog -> {
                    int y = monthPicker.selectedYear;
                    int m = monthPicker.selectedMonth;
                    // Only a confirmed pick that differs from the current month reloads. Years
                    // outside 1900..2100 are refused with a toast and the old month stays.
                    if (monthPicker.isOK && (mYear != y || mMonth != m)) {
                        if (y >= 1900 && y <= 2100) {
                            mYear = y;
                            mMonth = m;
                            UpdateListByDate();
                        }else Utils.showToast(this, getString(R.string.N_disabledString));
                    }
                });
                monthPicker.show();
                break;

            case R.id.list_ym_next:
                // Rolls over at the year end: month 12 of year Y becomes month 1 of Y+1, while
                // month 5 simply becomes 6.
                if (mMonth > 11) {
                    mMonth = 1;
                    mYear++;
                } else mMonth++;

                UpdateListByDate();
                break;

            case R.id.list_ym_prev:
                // Mirror of the next case: month 1 of year Y becomes month 12 of Y-1.
                if (mMonth <= 1) {
                    mMonth = 12;
                    mYear--;
                } else mMonth--;

                UpdateListByDate();
                break;

            case R.id.toolbar_close:
                backAction();
                break;

            case R.id.toolbar_jump:
                isJump = !isJump;
                Utils.savePrefs("videoListJump", isJump);
                t_jump.setSelected(isJump);
                break;

            case R.id.toolbar_month:
                // The new flag is saved first, then the title area switches and the list is
                // queried again for the new mode.
                isMonthly = !isMonthly;
                Utils.savePrefs("videoListMonthly", isMonthly);
                titleYmVisibility();
                UpdateVideoList();
                break;

            case R.id.toolbar_sortBy:
                // The button is flipped and the adapter is asked to reverse its current data
                // instead of querying again; later reloads read the same selected state in
                // memoListArray.
                t_sortBy.setSelected(!t_sortBy.isSelected());
                videoListAdapter.reverseData();
                Utils.playLayoutAnimation(this, videoList, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The list is reloaded only when the editor reports isUpdateFile. isUpdateView is
                // set for any RESULT_OK with data, so the caller still learns of a change on
                // close.
                if (data.getBooleanExtra("isUpdateFile", false)) UpdateVideoList();
                isUpdateView = true;
            }
        }

        // Cleared after every result, whatever the request code or result code.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        // The system back action and the toolbar close button both go through backAction, so both
        // report the update flag.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        // The launching intent is sent back as result data. When nothing changed, no result is set
        // and the caller sees the default RESULT_CANCELED.
        if (isUpdateView) setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
}
