/*
 * Shows the diary memos that carry YouTube entries as a scrollable list, either all of them or one
 * month at a time, and lets the user open a video full screen or jump to its memo. onCreate sets
 * the current year and month, restores the saved jump and monthly toggles, then loads memos from
 * the database into memoArray and hands them to YoutubeListAdapter. Toolbar clicks, month
 * navigation and results from launched screens all lead to UpdateYoutubeList, which reloads
 * memoArray and swaps it into the adapter. isUpdateView records that a memo screen reported
 * success, so that leaving returns RESULT_OK to the caller.
 */
package com.zenreno.youtube;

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

public class YoutubeListActivity extends BaseActivity {

    private RecyclerView youtubeList;
    private ErrorView youtube_empty;
    /**
     * Set when a memo screen opened by jumpDiary returns RESULT_OK; backAction then passes
     * RESULT_OK on.
     */
    private boolean isUpdateView;

    /**
     * mMonth is 1-based (1 to 12), unlike Calendar.MONTH, and is joined with mYear as year-month
     * for the monthly query.
     */
    private int mYear, mMonth;
    private MonthPicker mMonthPicker;

    //toolbar
    private TextView c_year, c_month, t_title;
    private View t_ym;
    private ImageView t_month, t_sortBy, t_jump;

    private ArrayList<Memo> memoArray = new ArrayList<>();
    private YoutubeListAdapter youtubeListAdapter;

    private boolean isMonthly, isJump;
    private View oldF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_list);
        // initDate must run before initToolbar, which writes mYear and mMonth into the calendar
        // labels, and initToolbar before initUI, because memoListArray reads isMonthly and
        // t_sortBy.
        initDate();
        initToolbar();
        initUI();
        backPressedCallback();
    }

    private void initDate() {
        GregorianCalendar gc = new GregorianCalendar();
        mYear = gc.get(Calendar.YEAR);
        mMonth = gc.get(Calendar.MONTH) + 1;
    }

    private void initToolbar() {
        t_title = findViewById(R.id.toolbar_title);

        t_jump = findViewById(R.id.toolbar_jump);
        t_ym = findViewById(R.id.toolbar_monthly);
        t_month = findViewById(R.id.toolbar_month);
        t_sortBy = findViewById(R.id.toolbar_sortBy);

        c_year = findViewById(R.id.calendar_year);
        c_month = findViewById(R.id.calendar_month);

        t_title.setText(getString(R.string.diary_55));

        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

        // The jump toggle is persisted, so click behavior survives restarts; the selected state of
        // t_jump is what youtubeListItemClick checks.
        isJump = Utils.pref.getBoolean("youtubeListJump", false);
        t_jump.setSelected(isJump);

        isMonthly = Utils.pref.getBoolean("youtubeListMonthly", false);
        titleYmVisibility();
    }

    private void initUI() {
        youtubeList = findViewById(R.id.youtubeList);
        youtube_empty = findViewById(R.id.youtube_empty);

        youtubeList.setHasFixedSize(true);
        youtubeList.setLayoutManager(new LinearLayoutManager(this));

        // memoArray must be filled before the adapter is built; the adapter keeps only memos whose
        // HTML yields YouTube entries, so the empty check uses its count rather than the size of
        // memoArray.
        memoListArray();
        youtubeListAdapter = new YoutubeListAdapter(this, Glide.with(this), memoArray, isMonthly);
        youtubeList.setAdapter(youtubeListAdapter);

        emptyYoutubeList(youtubeListAdapter.getItemCount() == 0);
    }

    private void titleYmVisibility() {
        t_title.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
        t_ym.setVisibility(isMonthly ? View.VISIBLE : View.GONE);
        t_month.setSelected(isMonthly);
    }

    private void memoListArray() {
        // When the connection rule in YoutubeUtils fails, memoArray keeps its previous contents,
        // so the first load shows the empty view and later reloads show the last list again.
        if (YoutubeUtils.isYoutubeConnectionStatus(this)) {
            memoArray = isMonthly ?
                    Utils.db.getMonthlyMemoAttachedFiles("〔you〕", mYear + "-" + Utils.doubleString(mMonth), 0) :
                    Utils.db.getAllMemoAttachedFiles("〔you〕", 0);

            // Reloads keep the order the sort toggle chose; toggling alone only reverses the
            // adapter's rows without querying again.
            if (t_sortBy.isSelected()) Collections.reverse(memoArray);
        }
    }

    private void emptyYoutubeList(boolean value) {
        youtube_empty.setVisibility(value ? View.VISIBLE : View.GONE);
        youtubeList.setVisibility(value ? View.GONE : View.VISIBLE);
    }

    private void UpdateListByDate() {
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));
        UpdateYoutubeList();
    }

    /**
     * Does nothing before initUI has created the adapter; swapData rebuilds rows and sections with
     * the current monthly flag, then the layout animation replays and the empty view follows the
     * new count.
     */
    public void UpdateYoutubeList() {
        if (youtubeListAdapter != null) {
            memoListArray();
            youtubeListAdapter.swapData(memoArray, isMonthly);

            Utils.playLayoutAnimation(this, youtubeList, 1);
            emptyYoutubeList(youtubeListAdapter.getItemCount() == 0);
        }
    }

    public void youtubeListItemClick(int position, String date, ArrayList<String> list, Memo doc) {
        // With jump on the click opens the memo; otherwise position indexes into list for the
        // full-screen viewer.
        if (t_jump.isSelected()) jumpDiary(doc); //youtubeListJump
        else {
            fullscreenYoutubeView(position, date, list);
        }
    }

    public void jumpDiary(Memo doc) {
        // The memo is handed over through a shared static list, and the "position" extra of 0
        // points at its only element.
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(doc));

        Intent intent = new Intent(YoutubeListActivity.this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        intent.putExtra("mimeType", "〔you〕");

        // Request code 100 is the one onActivityResult acts on; the 101 used by
        // fullscreenYoutubeView only reaches the lock-state reset.
        Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
    }

    public void fullscreenYoutubeView(int position, String date, ArrayList<String> photoArray) {
        Intent intent = new Intent(YoutubeListActivity.this, PhotoFullScreenActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("date", date);
        intent.putStringArrayListExtra("photoArray", photoArray);
        Utils.callActivityForResult(this, intent, 101, R.anim.n_fade_in);
    }

    public void toolbar(View view) {
        switch (view.getId()) {
            case R.id.toolbar_close:
                backAction();
                break;

            case R.id.toolbar_jump:
                isJump = !isJump;
                Utils.savePrefs("youtubeListJump", isJump);
                t_jump.setSelected(isJump);
                break;

            case R.id.toolbar_month:
                // Switching mode reloads from the database because monthly and all-time lists come
                // from different queries, and the adapter hides inline section headers in monthly
                // mode.
                isMonthly = !isMonthly;
                Utils.savePrefs("youtubeListMonthly", isMonthly);
                titleYmVisibility();
                UpdateYoutubeList();
                break;

            case R.id.toolbar_sortBy:
                // Only the adapter's rows are reversed here; memoListArray reads this selected
                // state on later reloads.
                t_sortBy.setSelected(!t_sortBy.isSelected());
                youtubeListAdapter.reverseData();

                Utils.playLayoutAnimation(this, youtubeList, 1);
                break;

            case R.id.calendar_ym:
                MonthPicker monthPicker = new MonthPicker(this, mYear, mMonth);
                monthPicker.setOnDismissListener(dialogInterface -> {
                    int getYear = monthPicker.selectedYear;
                    int getMonth = monthPicker.selectedMonth;

                    // Cancelling the picker or choosing the month already shown changes nothing.
                    if (monthPicker.isOK && (mYear != getYear || mMonth != getMonth)) {
                        if (getYear >= 1900 && getYear <= 2100) {
                            mYear = getYear;
                            mMonth = getMonth;
                            UpdateListByDate();
                        } else Utils.showToast(this, getString(R.string.N_disabledString));
                    }
                });
                monthPicker.show();
                break;

            case R.id.list_ym_next:
                // Wraps December forward: month 12 becomes month 1 and the year grows by one.
                if (mMonth > 11) {
                    mMonth = 1;
                    mYear++;
                } else mMonth++;

                UpdateListByDate();
                break;

            case R.id.list_ym_prev:
                // Wraps January back: month 1 becomes month 12 and the year drops by one.
                if (mMonth <= 1) {
                    mMonth = 12;
                    mYear--;
                } else mMonth--;

                UpdateListByDate();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list reloads only when the memo screen reports isUpdateFile, but any successful
        // return marks the view as changed.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            boolean updateFile = data.getBooleanExtra("isUpdateFile", false);
            if (updateFile) UpdateYoutubeList();
            isUpdateView = true;
        }

        // Reset after every returned screen, whatever the request code.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        // The activity's own intent is sent back as the result data.
        if (isUpdateView) setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
}
