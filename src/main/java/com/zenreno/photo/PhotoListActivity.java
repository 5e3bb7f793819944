/*
 * Lists diary memos that have image attachments, either all of them or only those of a chosen year
 * and month, and lets the user open a photo full screen or jump to its diary entry. onCreate must
 * run initDate, initToolbar and initUI in that order, because the toolbar shows mYear and mMonth
 * and memoListArray reads isMonthly and t_sortBy. Toolbar taps go through toolbar, which changes
 * the month, sort order or modes and reloads via UpdatePhotoList. A diary edit returned through
 * onActivityResult makes the close action report RESULT_OK to the caller.
 */
package com.zenreno.photo;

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
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

public class PhotoListActivity extends BaseActivity {
    /**
     * Jump mode: when set, tapping an item opens its diary entry instead of the full-screen
     * viewer; it is saved under photoListJump.
     */
    boolean isJump;
    /**
     * Set once a diary edit returns RESULT_OK with data; backAction then passes RESULT_OK to the
     * caller.
     */
    boolean isUpdateView;
    /**
     * Monthly mode restricts the list to mYear and mMonth; it is saved under photoListMonthly.
     */
    boolean isMonthly;
    private RecyclerView photoList;
    private PhotoListAdapter photoListAdapter;
    /**
     * mMonth is 1-based, 1 to 12, as set by initDate and kept by the previous and next handlers.
     */
    private int mYear, mMonth;
    private TextView t_title, c_year, c_month;
    private ImageView t_jump, t_month, t_sortBy;
    private ErrorView photo_empty;
    private View t_ym;

    /**
     * Replaced by a new list from the database on every reload and handed to the adapter each
     * time.
     */
    ArrayList<Memo> memoArray = new ArrayList<>();

    // 화면생성
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_list);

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

        t_title.setText(getString(R.string.profile_47));

        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

        // t_jump's selected state mirrors isJump, and photoListItemClick reads the view state
        // rather than the field.
        isJump = Utils.pref.getBoolean("photoListJump", false);
        t_jump.setSelected(isJump);

        isMonthly = Utils.pref.getBoolean("photoListMonthly", false);
        titleYmVisibility();
    }


    private void initUI() {
        photoList = findViewById(R.id.photoList);
        photo_empty = findViewById(R.id.photo_empty);

        photoList.setHasFixedSize(true);
        photoList.setLayoutManager(new LinearLayoutManager(this));

        memoListArray();
        photoListAdapter = new PhotoListAdapter(this, Glide.with(this), memoArray, isMonthly);
        photoList.setAdapter(photoListAdapter);
        emptyPhotoList(photoListAdapter.getItemCount() == 0);
    }

    private void titleYmVisibility() {
        t_title.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
        t_ym.setVisibility(isMonthly ? View.VISIBLE : View.GONE);
        t_month.setSelected(isMonthly);
    }


    private void memoListArray() {
        // Only memos with img attachments are fetched. The monthly query key joins the year and
        // Utils.doubleString of the month with a hyphen. The sort toggle's selected state decides
        // whether the fresh list is reversed, so reloads keep the chosen order.
        memoArray = isMonthly ? Utils.db.getMonthlyMemoAttachedFiles("\u3014img\u3015", mYear + "-" + Utils.doubleString(mMonth), 0) : Utils.db.getAllMemoAttachedFiles("\u3014img\u3015", 0);
        if (t_sortBy.isSelected()) Collections.reverse(memoArray);
    }

    private void emptyPhotoList(boolean isEmpty) {
        photo_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        photoList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void UpdateListByDate() {
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));
        UpdatePhotoList();
    }

    public void UpdatePhotoList() {
        // Guards calls that arrive before initUI has created the adapter.
        if (photoListAdapter != null) {
            memoListArray();
            // swapData also receives isMonthly, so the adapter follows a mode switch.
            photoListAdapter.swapData(memoArray, isMonthly);
            Utils.playLayoutAnimation(this, photoList, 1);
            emptyPhotoList(photoListAdapter.getItemCount() == 0);
        }
    }

    private void initDate() {
        GregorianCalendar calendar = new GregorianCalendar();
        mYear = calendar.get(GregorianCalendar.YEAR);
        // Calendar months are 0-based, so one is added to get 1 to 12.
        mMonth = calendar.get(GregorianCalendar.MONTH) + 1;
    }

    public void photoListItemClick(int position, ArrayList<String> photoArray, Memo memo) {
        if (t_jump.isSelected()) jumpDiary(memo);
        else fullscreenPhotoView(position, photoArray);
    }

    public void jumpDiary(Memo memo) {
        // The memo travels through the shared Utils.mMemoArray as a single-element list, which is
        // why the intent's position is 0.
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));
        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        intent.putExtra("mimeType", "\u3014img\u3015");

        // Request code 100 is the one onActivityResult acts on.
        Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
    }

    public void fullscreenPhotoView(int position, ArrayList<String> photoArray) {
        Intent intent = new Intent(this, PhotoFullScreenActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("photoArray", photoArray);

        // onActivityResult ignores results for request code 101, apart from the lock-state reset.
        Utils.callActivityForResult(this, intent, 101, R.anim.n_fade_in);
    }

    public void toolbar(View view) {
        switch (view.getId()) {
            case R.id.calendar_ym: // 년월 달력 다이얼로그
                MonthPicker monthPicker = new MonthPicker(this, mYear, mMonth);
                monthPicker.setOnDismissListener(dialogInterface -> {
                    int selectedYear = monthPicker.selectedYear;
                    int selectedMonth = monthPicker.selectedMonth;
                    if (monthPicker.isOK) {
                        // Only a confirmed pick that differs from the current month reloads. Years
                        // outside 1900 to 2100 show a toast and keep the old month.
                        if (mYear != selectedYear || mMonth != selectedMonth) {
                            if (selectedYear >= 1900 && selectedYear <= 2100) {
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
            case R.id.list_ym_next:
                // Wraps December to January of the next year; the previous-month case wraps
                // January to December of the year before.
                if (mMonth > 11) {
                    mMonth = 1;
                    mYear++;
                } else mMonth++;
                UpdateListByDate();
                break;
            case R.id.list_ym_prev:
                if (mMonth <= 1) {
                    mMonth = 12;
                    mYear--;
                } else mMonth--;
                UpdateListByDate();
                break;
            case R.id.toolbar_sortBy:
                // Reverses the adapter's current data in place instead of querying again.
                // memoListArray reads the same selected state, so later reloads keep this order.
                t_sortBy.setSelected(!t_sortBy.isSelected());
                photoListAdapter.reverseData();
                Utils.playLayoutAnimation(this, photoList, 1);
                break;
            case R.id.toolbar_jump:
                isJump = !isJump;
                Utils.savePrefs("photoListJump", isJump);
                t_jump.setSelected(isJump);
                break;
            case R.id.toolbar_month:
                // Switching modes swaps the title for the year-month header and reloads for the
                // current mYear and mMonth.
                isMonthly = !isMonthly;
                Utils.savePrefs("photoListMonthly", isMonthly);
                titleYmVisibility();
                UpdatePhotoList();
                break;
            case R.id.toolbar_close:
                backAction();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        // The list is reloaded only when files changed, but isUpdateView is set
                        // for any OK result that carries data.
                        if (intent.getBooleanExtra("isUpdateFile", false))
                            UpdatePhotoList();
                        isUpdateView = true;
                    }
                }
                break;
        }
        // Utils.lockState2 is cleared for every result, whatever the request code.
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
        // The original launching intent is returned as the result data.
        if (isUpdateView) setResult(RESULT_OK, getIntent());
        finish();
    }
}
