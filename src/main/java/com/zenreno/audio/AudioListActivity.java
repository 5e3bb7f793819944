/*
 * Lists the memos that carry recordings, either all of them or only those of one chosen month, and
 * hands them to AudioListAdapter to show as a date-grouped timeline. onCreate runs initDate,
 * initToolbar and initUI in that order. The toolbar needs the current year and month and loads the
 * saved monthly and jump flags, and initUI then uses those values to query Utils.db. Toolbar
 * clicks flip these flags, step or pick the month, or reverse the order, and every change except
 * the reversal reloads the list through UpdateAudioList. isUpdateView records whether an opened
 * diary entry returned RESULT_OK, so the caller gets RESULT_OK on exit.
 */
package com.zenreno.audio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.dialog.MonthPicker;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

public class AudioListActivity extends BaseActivity {
    private TextView t_title, c_year, c_month;
    private ImageView t_jump, t_month, t_sortBy;
    private View t_ym;
    /**
     * Shown year and month. mMonth is 1-based, unlike Calendar.MONTH, and the pair forms the
     * year-month key used by the monthly query.
     */
    private int mYear, mMonth;
    /**
     * isJump and isMonthly mirror the saved preferences audioListJump and audioListMonthly.
     * isUpdateView becomes true once TagNAddActivity returns RESULT_OK, and backAction reads it to
     * decide the result.
     */
    boolean isJump, isMonthly, isUpdateView;
    private RecyclerView audioList;
    private AudioListAdapter audioAdapter;
    private ErrorView audio_empty;
    /**
     * Replaced as a whole on each memoListArray call; the adapter builds its own rows from
     * whatever list it is given.
     */
    ArrayList<Memo> memoArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        initDate();
        initToolbar();
        initUI();
        backPressedCallback();
    }

    private void initDate() {
        GregorianCalendar calendar = new GregorianCalendar();
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added; in March it yields 3.
        mMonth = calendar.get(Calendar.MONTH) + 1;
    }

    private void initToolbar() {
        t_title = findViewById(R.id.toolbar_title);
        t_jump = findViewById(R.id.toolbar_jump);
        t_ym = findViewById(R.id.toolbar_monthly);
        t_month = findViewById(R.id.toolbar_month);
        t_sortBy = findViewById(R.id.toolbar_sortBy);
        c_year = findViewById(R.id.calendar_year);
        c_month = findViewById(R.id.calendar_month);

        t_title.setText(getString(R.string.memo_088));
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

        isJump = Utils.pref.getBoolean("audioListJump", false);
        t_jump.setSelected(isJump);

        isMonthly = Utils.pref.getBoolean("audioListMonthly", false);
        titleYmVisibility();
    }

    private void initUI() {
        audioList = findViewById(R.id.audioList);
        audio_empty = findViewById(R.id.audio_empty);
        audioList.setHasFixedSize(true);
        audioList.setLayoutManager(new LinearLayoutManager(this));

        // Memos must be loaded before the adapter is built, since its constructor builds rows and
        // sections from this list.
        memoListArray();
        audioAdapter = new AudioListAdapter(this, memoArray, isMonthly);
        audioList.setAdapter(audioAdapter);
        // The count comes from the adapter, which drops memos without audio paths, so the empty
        // view can show even when memoArray is not empty.
        emptyAudioList(audioAdapter.getItemCount() == 0);
    }

    private void titleYmVisibility() {
        t_title.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
        t_ym.setVisibility(isMonthly ? View.VISIBLE : View.GONE);
        t_month.setSelected(isMonthly);
    }

    private void memoListArray() {
        String y_m = mYear + "-" + Utils.doubleString(mMonth);
        // The year-month key is used only when isMonthly is set; otherwise all memos with the
        // recording marker are fetched.
        memoArray = isMonthly ? Utils.db.getMonthlyMemoAttachedFiles("\u3014rec\u3015", y_m, 0) : Utils.db.getAllMemoAttachedFiles("\u3014rec\u3015", 0);
        // Reapplies the sort toggle after each query, so a reload keeps a reversal the user chose.
        if (t_sortBy.isSelected()) Collections.reverse(memoArray);
    }

    private void emptyAudioList(boolean isEmpty) {
        audio_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        audioList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Labels are refreshed before reloading so the header matches the month being queried.
     */
    private void UpdateListByDate() {
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));
        UpdateAudioList();
    }

    /**
     * Does nothing before initUI has created the adapter. Otherwise it requeries, rebuilds the
     * adapter rows, replays the layout animation and updates the empty view.
     */
    public void UpdateAudioList() {
        if (audioAdapter != null) {
            memoListArray();
            audioAdapter.swapData(memoArray, isMonthly);
            Utils.playLayoutAnimation(this, audioList, 1);
            emptyAudioList(audioAdapter.getItemCount() == 0);
        }
    }

    public void audioListItemClick(Memo memo) {
        // A tap opens the diary entry only while the jump toggle is selected; otherwise it has no
        // effect here.
        if (t_jump.isSelected()) jumpDiary(memo);
    }

    public void jumpDiary(Memo memo) {
        // The opened screen gets the memo through the shared Utils.mMemoArray, so it is set to a
        // one-item list and position 0 points at that memo.
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));

        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        intent.putExtra("mimeType", "\u3014rec\u3015");
        // Request code 100 is the one matched in onActivityResult.
        Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
    }

    public void toolbar(View v) {
        switch (v.getId()) {
            case R.id.toolbar_close:
                backAction();
                break;
            case R.id.toolbar_month:
                // The flag is flipped and stored in one step, then the title or the year-month
                // header is shown and the list reloads with or without the month filter.
                Utils.savePrefs("audioListMonthly", isMonthly = !isMonthly);
                titleYmVisibility();
                UpdateAudioList();
                break;
            case R.id.toolbar_jump:
                Utils.savePrefs("audioListJump", isJump = !isJump);
                t_jump.setSelected(isJump);
                break;
            case R.id.toolbar_sortBy:
                // Sorting reverses the adapter rows in place instead of querying again;
                // memoListArray reads the same selected state on later reloads.
                t_sortBy.setSelected(!t_sortBy.isSelected());
                audioAdapter.reverseData();
                Utils.playLayoutAnimation(this, audioList, 1);
                break;
            case R.id.calendar_ym:
                MonthPicker monthPicker = new MonthPicker(this, mYear, mMonth);
                // The choice is read when the picker is dismissed. It applies only when confirmed
                // and different from the current month, and a year outside 1900 to 2100 shows a
                // toast and leaves the month unchanged.
                monthPicker.setOnDismissListener(dialog -> {
                    final int newYear = monthPicker.selectedYear;
                    final int newMonth = monthPicker.selectedMonth;
                    if (monthPicker.isOK && (mYear != newYear || mMonth != newMonth)) {
                        if (newYear < 1900 || newYear > 2100) {
                            Utils.showToast(this, getString(R.string.N_disabledString));
                        } else {
                            mYear = newYear;
                            mMonth = newMonth;
                            UpdateListByDate();
                        }
                    }
                });
                monthPicker.show();
                break;
            case R.id.list_ym_prev:
                // Stepping back from January wraps to December of the previous year, so month 1 of
                // year Y becomes month 12 of Y-1.
                if (mMonth <= 1) {
                    mMonth = 12;
                    mYear--;
                } else {
                    mMonth--;
                }
                UpdateListByDate();
                break;
            case R.id.list_ym_next:
                // Stepping forward from December wraps to January of the next year.
                if (mMonth > 11) {
                    mMonth = 1;
                    mYear++;
                } else {
                    mMonth++;
                }
                UpdateListByDate();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the entry reports isUpdateFile, but any RESULT_OK with data
        // marks this screen as changed for its own caller.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("isUpdateFile", false)) UpdateAudioList();
            isUpdateView = true;
        }

        // Cleared after every result, whatever the request code.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses every playback view the adapter has bound while the screen is not in front.
        if (audioAdapter != null) audioAdapter.pauseAllAudio();
    }

    private void backPressedCallback() {
        // The callback is enabled from the start, so back presses always go through backAction,
        // like the close button.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        if (audioAdapter != null) audioAdapter.removeAllAudio();

        // The original intent is returned as data, and only when a diary entry reported a change.
        if (isUpdateView) setResult(RESULT_OK, getIntent());
        finish();
    }
}
