/*
 * Lists memos with drawings attached, either all of them or only those of a chosen year and month,
 * through a DrawingListAdapter. The monthly and jump toggles persist in preferences; the sort
 * toggle lives only in the toolbar button's selected state. Each reload goes through
 * memoListArray, which queries the database and applies the sort, then UpdateDrawingList, which
 * swaps adapter data and toggles the empty view. A tap opens the memo in TagNAddActivity or shows
 * the drawings full screen. A confirmed edit makes this screen return RESULT_OK when it closes.
 */
package com.zenreno.sketch;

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

public class DrawingListActivity extends BaseActivity {

	private RecyclerView drawingList;
	private ErrorView drawing_empty;
	private DrawingListAdapter drawingListAdapter;
	private TextView t_title, c_year, c_month;
	private ImageView t_jump, t_month, t_sortBy;
	private View t_ym;
	private int mYear, mMonth;

	boolean isJump, isMonthly, isUpdateView;

	ArrayList<Memo> memoArray = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters below: initToolbar prints mYear and mMonth, and initUI's query reads
		// isMonthly and t_sortBy set by initToolbar.
		setContentView(R.layout.drawing_list);

		// Init Date
		initDate();

		// Init Toolbar
		initToolbar();

		// Init UI
		initUI();

		// Enable Back Pressed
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

		t_title.setText(getString(R.string.ss_015));

		c_year.setText(String.valueOf(mYear));
		c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

		isJump = Utils.pref.getBoolean("drawingListJump", false);
		t_jump.setSelected(isJump);
		isMonthly = Utils.pref.getBoolean("drawingListMonthly", false);
		titleYmVisibility();
	}

	private void initUI() {
		drawingList = findViewById(R.id.drawingList);
		drawing_empty = findViewById(R.id.drawing_empty);

		drawingList.setHasFixedSize(true);
		drawingList.setLayoutManager(new LinearLayoutManager(this));

		memoListArray();

		drawingListAdapter = new DrawingListAdapter(this, Glide.with(this), memoArray, isMonthly);
		drawingList.setAdapter(drawingListAdapter);

		emptyDrawingList(drawingListAdapter.getItemCount() == 0);
	}

	private void titleYmVisibility() {
		t_title.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
		t_ym.setVisibility(isMonthly ? View.VISIBLE : View.GONE);
		t_month.setSelected(isMonthly);
	}

	private void memoListArray() {
		// Monthly mode queries year and two-digit month; reversing keeps any reload in the order
		// the sort toggle shows.
		memoArray = isMonthly ? Utils.db.getMonthlyMemoAttachedFiles("〔dwg〕", mYear + "-" + Utils.doubleString(mMonth), 0) :
								Utils.db.getAllMemoAttachedFiles("〔dwg〕", 0);
		
		// Reverse order if sortBy is selected
		if(t_sortBy.isSelected()) Collections.reverse(memoArray);
	}

	private void emptyDrawingList(boolean empty) {
		drawing_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
		drawingList.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	private void UpdateListByDate() {
		c_year.setText(String.valueOf(mYear));
		c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

		UpdateDrawingList();
	}

	public void UpdateDrawingList() {
		// Does nothing until initUI has created the adapter.
		if(drawingListAdapter == null) return;
		memoListArray();
		drawingListAdapter.swapData(memoArray, isMonthly);
		Utils.playLayoutAnimation(this, drawingList, 1);
		emptyDrawingList(drawingListAdapter.getItemCount() == 0);
	}

	// Init Date : When Activity is created
	private void initDate() {
		GregorianCalendar calendar = new GregorianCalendar();
		mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0; adding 1 gives the 1 to 12 range used elsewhere.
		mMonth = calendar.get(Calendar.MONTH) + 1;
	}

	//================================================================================
	//====== Event Methods
	//================================================================================

	public void drawingListItemClick(int position, String fileName, ArrayList<String> photoArray, Memo m) {
		if(t_jump.isSelected()) {
			jumpDiary(m);
		} else fullscreenDrawingView(position, fileName, photoArray);
	}

	public void jumpDiary(Memo m) {
		// The memo is passed through the static Utils.mMemoArray as a one-element list, hence
		// position 0.
		Utils.mMemoArray = new ArrayList<>(Collections.singletonList(m));
		Intent i = new Intent(this, TagNAddActivity.class);
		i.putExtra("memo_mode", 1);
		i.putExtra("position", 0);
		i.putExtra("mimeType", "〔dwg〕");
		Utils.callActivityForResult(this, i, 100, R.anim.n_fade_in);
	}

	public void fullscreenDrawingView(int position, String fileName, ArrayList<String> photoArray) {
		Intent intent = new Intent(this, PhotoFullScreenActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("date", fileName);
		intent.putStringArrayListExtra("photoArray", photoArray);
		Utils.callActivityForResult(this, intent, 101, R.anim.n_fade_in);
	}

	public void toolbar(View v) {
		switch(v.getId()) {
			case R.id.toolbar_close:
				backAction();
				break;
			case R.id.toolbar_jump:
				// The assignment inside the call flips the flag and saves the new value in one
				// step.
				Utils.savePrefs("drawingListJump", isJump = !isJump);
				t_jump.setSelected(isJump);
				break;
			case R.id.toolbar_month:
				Utils.savePrefs("drawingListMonthly", isMonthly = !isMonthly);
				titleYmVisibility();
				UpdateDrawingList();
				break;
			case R.id.toolbar_sortBy:
				t_sortBy.setSelected(!t_sortBy.isSelected());
				// Reverses the adapter's current data in place instead of reloading.
				drawingListAdapter.reverseData();
				Utils.playLayoutAnimation(this, drawingList, 1);
				break;

			case R.id.calendar_ym:
				MonthPicker ym = new MonthPicker(this, mYear, mMonth);
				ym.setOnDismissListener(dialog -> {
					int year = ym.selectedYear, month = ym.selectedMonth;
					// Only a confirmed, different month is applied; years outside 1900 to 2100 are
					// refused with a toast.
					if(ym.isOK && (mYear != year || mMonth != month)) {
						if(year < 1900 || year > 2100)
							Utils.showToast(DrawingListActivity.this, getString(R.string.N_disabledString));
						else {
							mYear = year;
							mMonth = month;
							UpdateListByDate();
						}
					}
				});
				ym.show();
				break;

			case R.id.list_ym_prev:
				// January steps back to December of the previous year.
				if(mMonth <= 1) {
					mMonth = 12;
					mYear--;
				} else mMonth--;
				UpdateListByDate();
				break;

			case R.id.list_ym_next:
				// December steps forward to January of the next year.
				if(mMonth > 11) {
					mMonth = 1;
					mYear++;
				} else mMonth++;
				UpdateListByDate();
				break;
		}
	}

	//================================================================================
	//===== Activity Callback Method
	//================================================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 counts. The list reloads when the file changed, and any confirmed
		// result marks the screen as updated. Utils.lockState2 is cleared after every result.
		if(requestCode == 100 && resultCode == RESULT_OK && data != null) {
			if(data.getBooleanExtra("isUpdateFile", false)) UpdateDrawingList();
			isUpdateView = true;
		}
		Utils.lockState2 = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(this);
	}

	// Enable Back Pressed
	private void backPressedCallback() {
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				backAction();
			}
		});
	}

	private void backAction() {
		// Reports RESULT_OK only if an edit was confirmed while this screen was open.
		if(isUpdateView) setResult(RESULT_OK, getIntent());
		finish();
	}
}
