/*
 * Shows a month calendar with points on dates that have memos, and below it the memos of the
 * picked date, optionally filtered by a saved tag list joined with AND or OR. onCreate reads
 * preferences into fields, then paints the points, and the calendar's change listener loads the
 * list for the first and each clicked date. The tag dialog, the menu drawer, the year view and the
 * memo editor change the shared fields (sTags, tagOperator, mSortBy and the list options), then
 * UpdateCalendar repaints the points and reloads the list for selectedDate. isUpdateView records
 * an edit so that leaving returns RESULT_OK.
 */
package com.zenreno.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenreno.dialog.CalendarMenuDrawer;
import com.zenreno.dialog.MonthPicker;
import com.zenreno.dialog.STagBottomDialog;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.lib.ncalendar.calendar.Miui10Calendar;
import com.zenreno.lib.ncalendar.enumeration.DateChangeBehavior;
import com.zenreno.lib.ncalendar.painter.InnerPainter;
import com.zenreno.photo.PhotoFullScreenActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.joda.time.LocalDate;

public class CalendarActivity extends BaseActivity {

	private Miui10Calendar nCalendar;
	private LinearLayout scrollLayout;
	private TextView nYear, nMonth, tag_count;
	private RecyclerView recyclerView;
	private ErrorView emptyView;
	
	private CalendarListAdapter listAdapter;
	/**
	 * selectedDate holds the date last passed to setRecycler and is reused by every reload;
	 * tagOperator is " AND " or " OR " with spaces, compared with equals and passed to the tag
	 * point query.
	 */
	private String selectedDate, tagOperator;
	/**
	 * navItemId stays -1 until the menu drawer is dismissed once.
	 */
	private int mSortBy, calLines, navItemId = -1;
	/**
	 * isUpdateView is set only after an edit result and is read by backAction.
	 */
	private boolean isUpdateView, isCalBackground, isCalRichText, isCalTags;
	
	private ArrayList<Memo> memoArray = new ArrayList<>();
	private STagBottomDialog sDialog;
	/**
	 * mTags is a snapshot of sTags taken before the tag dialog opens, so the dialog listeners can
	 * tell whether the selection the dialog was given has changed.
	 */
	private ArrayList<String> mTags = new ArrayList<>(), sTags = new ArrayList<>();
	ArrayList<String> pointArray = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);
		findViews();
		
		getPrefsData();

		initUI();

		setCalendarPoint();

		// The header year and month update on every change, with the month number kept as the view
		// tag for the month picker; the list reloads only on initialize, click or page click.
		nCalendar.setOnCalendarChangedListener((baseCalendar, year, month,
				localDate, dateChangeBehavior) -> {
			nYear.setText(String.valueOf(year));
			nMonth.setText(DateUtils.format5(String.valueOf(month)));
			nMonth.setTag(month);
			if (localDate != null
					&& (dateChangeBehavior == DateChangeBehavior.INITIALIZE
					|| dateChangeBehavior == DateChangeBehavior.CLICK
					|| dateChangeBehavior == DateChangeBehavior.CLICK_PAGE)) {
				setRecycler(localDate.toString());
			}
		});
		
		backPressedCallback();
	}
	
	private void findViews() {
		nCalendar = findViewById(R.id.nCalendar);
		nYear = findViewById(R.id.calendar_year);
		nMonth = findViewById(R.id.calendar_month);
		scrollLayout = findViewById(R.id.nScrollLayout);
		recyclerView = findViewById(R.id.nRecyclerView);
		emptyView = findViewById(R.id.emptyView);
		tag_count = findViewById(R.id.tag_count);
	}

	private void getPrefsData() {
		sTags = initTags();
		// A stored true means OR; a missing or false value means AND.
		tagOperator = Utils.pref.getBoolean("calendarTagOperator", false) ? " OR " : " AND ";
		mSortBy = Utils.pref.getInt("calendarSortBy", 0);
		calLines = Utils.pref.getInt("calendarLines", 3);
		isCalBackground = Utils.pref.getBoolean("calendarBackground", true);
		isCalRichText = Utils.pref.getBoolean("calendarRichText", true);
		isCalTags = Utils.pref.getBoolean("calendarTags", true);
	}

	private void initUI() {
		if (isCalBackground) {
			Drawable bg = ContextCompat.getDrawable(this, R.drawable.pattern_07c);
			if (bg != null) {
				bg = bg.mutate();
				bg.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.color_09c), PorterDuff.Mode.SRC_IN));
				scrollLayout.setBackground(bg);
			}
		}
		// Outside Korean and Japanese, date formats 3 and 4 shrink the month label to 21dp.
		if (!Utils.language.equals("ko") && !Utils.language.equals("ja")) {
			int date_format = Utils.pref.getInt("date_format", 4);
			if (date_format == 3 || date_format == 4) {
				nMonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
			}
		}
		setTagColor();
	}

	private ArrayList<String> initTags() {
		ArrayList<String> tagsArray = new ArrayList<>();
		String tags = Utils.pref.getString("CalendarTagString", "");
		if (!TextUtils.isEmpty(tags)) {
			// The stored string begins with the separator, so the first split element is empty and
			// subList(1, ...) drops it; "―a―b―" splits to ["", "a", "b"] because split discards
			// trailing empty strings.
			String[] tagArray = tags.split("―");
			tagsArray.addAll(Arrays.asList(tagArray).subList(1, tagArray.length));
		}
		return tagsArray;
	}

	private void saveTagString() {
		// An empty selection is never written here; clearing is stored by
		// doNotSelectTagClickListener writing "".
		if (sTags.isEmpty()) return;
		StringBuilder tags = new StringBuilder();
		for (String tag : sTags) {
			tags.append("―").append(tag);
		}
		// The trailing separator keeps the format symmetric; initTags reads it back.
		tags.append("―");
		Utils.savePrefs("CalendarTagString", tags.toString());
	}

	private void setTagColor() {
		tag_count.setBackgroundResource(R.drawable.ic_button_n);
		if (!sTags.isEmpty()) {
			Tag colorDB = getFirstTag();
			if (colorDB != null) {
				String color = Utils.getTagColor(this, colorDB.getColor());
				// "B2" is prepended as the alpha byte, so the tag color must be six hex digits for
				// parseColor to accept "#B2RRGGBB".
				PorterDuffColorFilter porter = new PorterDuffColorFilter(Color.parseColor("#B2" + color),
						PorterDuff.Mode.SRC_IN);
				Drawable bg;
				// AND uses ic_button_n and OR uses ic_button_p; OR also gets 16dp right padding
				// instead of 10dp.
				if (tagOperator.equals(" AND ")) {
					bg = ContextCompat.getDrawable(this, R.drawable.ic_button_n);
				} else {
					bg = ContextCompat.getDrawable(this, R.drawable.ic_button_p);
				}
				if (bg != null) {
					bg.mutate().setColorFilter(porter);
					tag_count.setBackground(bg);
				}
			}
			tag_count.setText("TAGS " + sTags.size());
			int rightPadding = tagOperator.equals(" AND ") ? 10 : 16;
			tag_count.setPadding(Utils.dp2px(10), 0, Utils.dp2px(rightPadding), 0);
		} else {
			tag_count.setText("TAGS");
			tag_count.setPadding(Utils.dp2px(10), 0, Utils.dp2px(10), 0);
		}
	}

	/**
	 * Returns the first selected tag in the order of getAllTagPos, falling back to a lookup of
	 * sTags.get(0) by name; callers must ensure sTags is not empty.
	 */
	private Tag getFirstTag() {
		ArrayList<Tag> cList = Utils.db.getAllTagPos();
		for (Tag colorDB : cList) {
			if (sTags.contains(colorDB.getName())) {
				return colorDB;
			}
		}
		return Utils.db.getTagByName(sTags.get(0));
	}

	private void setCalendarPoint() {
		if (sTags.isEmpty()) {
			pointArray = Utils.db.getAllPointList(mSortBy);
		} else {
			pointArray = Utils.db.getAllPointListByTagList(mSortBy, tagOperator, sTags);
		}
        // The cast requires the calendar to use an InnerPainter.
        InnerPainter innerPainter = (InnerPainter) nCalendar.getCalendarPainter();
        innerPainter.setPointList(pointArray);
    }

	/**
	 * date is a Joda LocalDate string such as "2020-03-05"; with no tags selected every memo of
	 * that date is loaded, otherwise only memos matching the tag list.
	 */
	private void setRecycler(String date) {
		selectedDate = date;
		if (sTags.isEmpty()) {
            memoArray = Utils.db.getAllMemoForDate(date, mSortBy);
		} else {
            memoArray = Utils.db.fetchAllMemoForDateByTags(date, mSortBy, sTags);
		}
		// The adapter and layout manager are created on the first call only; later calls swap data
		// and options into the same adapter.
		if (listAdapter != null) {
			listAdapter.swapData(memoArray,mSortBy, calLines, isCalBackground, isCalRichText, isCalTags, sTags);
		}else{
			listAdapter = new CalendarListAdapter(this, Glide.with(this), memoArray, mSortBy, calLines, isCalBackground, isCalRichText, isCalTags, sTags);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.setHasFixedSize(true);
			recyclerView.setAdapter(listAdapter);
		}
		
		// The page background follows the last memo in the list, or plain white when the date has
		// none.
		if (!memoArray.isEmpty()) {
			Memo lastMemo = memoArray.get(memoArray.size() - 1);
			layoutBackground(lastMemo);
			Utils.fadeInAnimation(scrollLayout, 700);
		} else {
			scrollLayout.setBackgroundResource(R.color.white_background);
		}
		Utils.playLayoutAnimation(this, recyclerView, 1);
		emptyMemoList();
	}

	private void layoutBackground(Memo memo) {
		if (isCalBackground) {
			// bgColor holds "color―pattern" and must have both parts; each is a resource name
			// resolved at runtime by getIdentifier.
			String[] colorPattern = memo.getBgColor().split("―");
			String color = colorPattern[0];
			String pattern = colorPattern[1];
			int colorId = getResources().getIdentifier(color, "color", getPackageName());
			// The plain color is used when either part equals its 00C constant; otherwise the
			// pattern drawable is tinted with the color.
			if (color.equals(Utils.COLOR_00C) || pattern.equals(Utils.PATTERN_00C)) {
				scrollLayout.setBackgroundResource(colorId);
			}else{
				int patternId = getResources().getIdentifier(pattern, "drawable", getPackageName());
				Drawable bg = ContextCompat.getDrawable(this, patternId);
				if (bg != null) {
					bg = bg.mutate();
					bg.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, colorId), PorterDuff.Mode.SRC_IN));
					scrollLayout.setBackground(bg);
				}
			}
		} else {
			scrollLayout.setBackgroundResource(R.color.white_background);
		}
	}
	
	private void emptyMemoList() {
		boolean isEmpty = memoArray.isEmpty();
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * On dismiss the list line count is saved first; menu_nav_01 jumps to today, and any other
	 * choice re-reads the list options.
	 */
	public void OpenMenuDrawer() {
		CalendarMenuDrawer calendarMenuDrawer = new CalendarMenuDrawer(this);
		calendarMenuDrawer.setOnDismissListener(dialogInterface -> {
			calendarMenuDrawer.saveListLines();
			navItemId = calendarMenuDrawer.getNavItemId();
			if (navItemId == R.id.menu_nav_01) {
				toToday();
			} else {
				UpdateListOptions();
			}
		});
		calendarMenuDrawer.show();
	}
	
	/**
	 * Compares fresh preference values with the fields and returns early when none changed; a sort
	 * change repaints points and list, while the other options only rebuild the list.
	 */
	public void UpdateListOptions() {
		int mSortBy2 = Utils.pref.getInt("calendarSortBy", 0);
		int calLines2 = Utils.pref.getInt("calendarLines", 3);
		boolean isCalBackground2 = Utils.pref.getBoolean("calendarBackground", true);
		boolean isCalRichText2 = Utils.pref.getBoolean("calendarRichText", true);
		boolean isCalTags2 = Utils.pref.getBoolean("calendarTags", true);

		boolean isSameSort = mSortBy == mSortBy2;
		boolean isSameLine = calLines == calLines2;
		boolean isSameBg = isCalBackground == isCalBackground2;
		boolean isSameRich = isCalRichText == isCalRichText2;
		boolean isSameTags = isCalTags == isCalTags2;

		if (isSameSort && isSameLine && isSameBg && isSameRich && isSameTags) return;

		mSortBy = mSortBy2;
		calLines = calLines2;
		isCalBackground = isCalBackground2;
		isCalRichText = isCalRichText2;
		isCalTags = isCalTags2;

		if (!isSameSort) {
			UpdateCalendar();
		}

		if (!isSameLine || !isSameBg || !isSameRich || !isSameTags) {
			setRecycler(selectedDate);
		}
	}
	
	/**
	 * The list is handed over through the static Utils.mMemoArray, and only the position travels
	 * in the intent; mode 1 opens an existing memo.
	 */
	public void CalendarListItemClick(ArrayList<Memo> memoArray, int position) {
		Utils.mMemoArray = memoArray;
		Intent intent = new Intent(this, TagNAddActivity.class);
		intent.putExtra("memo_mode", 1);
		intent.putExtra("position", position);
		Utils.callActivityForResult(this, intent, 111, R.anim.n_fade_in);
	}

	public void toToday() {
		nCalendar.toToday();
		LocalDate date = new LocalDate();
		// When today is not among the checked dates, or there are none, the list is loaded for
		// today here rather than left to the listener.
		if (nCalendar.getTotalCheckedDateList() == null
				|| !nCalendar.getTotalCheckedDateList().contains(date)) {
			setRecycler(date.toString());
		}
	}

	public void jumpMonth(int year, int month){
		nCalendar.jumpMonth(year, month);
	}

	public void jumpDate(String date) {
		nCalendar.jumpDate(date);
	}
	
	public void toolbar(View view) {
		switch (view.getId()) {
		case R.id.calendar_ym:
			// The year comes from the header text and the month from the tag set by the change
			// listener.
			int cYear = Integer.parseInt(nYear.getText().toString());
			int cMonth = (int) nMonth.getTag();
			MonthPicker monthPicker = new MonthPicker(this, cYear, cMonth);
			monthPicker.setOnDismissListener(dialogInterface -> {
				int year = monthPicker.selectedYear;
				int month = monthPicker.selectedMonth;
				// A jump happens only when the picker is confirmed with a different month and the
				// year lies in 1900 to 2100; other years show a toast.
				if (monthPicker.isOK) {
					if (cYear != year || cMonth != month) {
						if (year < 1900 || year > 2100) {
							Utils.showToast(this, getString(R.string.N_disabledString));
						} else {
							jumpMonth(year, month);
							nYear.setText(String.valueOf(year));
							nMonth.setText(DateUtils.format5(String.valueOf(month)));
							nMonth.setTag(month);
						}
					}
				}
			});
			monthPicker.show();
			break;
		case R.id.toolbar_menu:
			OpenMenuDrawer();
			break;
		case R.id.toolbar_close:
			backAction();
			break;
		case R.id.toolbar_year:
			Intent intent = new Intent(this, YearCalendarActivity.class);
			// The year view receives the current filter and sort, and its result arrives as
			// request 112.
			intent.putExtra("selectedYear", Integer.parseInt(nYear.getText().toString()));
			intent.putStringArrayListExtra("tags", sTags);
			intent.putExtra("tagOperator", tagOperator);
			intent.putExtra("mSortBy", mSortBy);
			Utils.callActivityForResult(this, intent, 112, R.anim.n_fade_in);
            break;
		case R.id.tag_frame:
			// The snapshot is taken before the dialog is built with sTags.
			mTags = ((ArrayList<String>) sTags.clone());
			sDialog = new STagBottomDialog(this, getString(R.string.memo_054), getString(R.string.dialog_16), getString(R.string.dialog_15), doNotSelectTagClickListener, selectTagClickListener, sTags);
			sDialog.show();
			break;
		default:
			break;
		}
	}

	public void floating(View view) {
		Intent intent = new Intent(this, TagNAddActivity.class);
		// Mode 0 opens the editor for a new memo.
		intent.putExtra("memo_mode", 0);
		Utils.callActivityForResult(this, intent, 111, R.anim.n_fade_in);
	}

	public void fullscreenPhotoView(int position, ArrayList<String> photoArray) {
		Intent intent = new Intent(this, PhotoFullScreenActivity.class);
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("photoArray", photoArray);
		Utils.callActivityForResult(this, intent, 101, R.anim.n_fade_in);
	}

	private final View.OnClickListener doNotSelectTagClickListener = view -> {
        // When a filter existed, it is dropped, the stored string erased and the view reloaded;
        // with no previous filter only the dialog's selection is cleared.
        if (!mTags.isEmpty()) {
			sTags = new ArrayList<>();
			Utils.savePrefs("CalendarTagString", "");
			setTagColor();
			UpdateCalendar();
		} else {
			sTags.clear();
		}
		sDialog.dismiss();
	};

	private final View.OnClickListener selectTagClickListener = view -> {
        // At least one tag is required; a reload happens only when the operator or the tag list
        // differs from the snapshot.
        if (sTags.isEmpty()) {
			Utils.showToast(CalendarActivity.this, getString(R.string.memo_064));
		} else {
			if (!tagOperator.equals(sDialog.getTagOperator())
					|| !Utils.equalLists(sTags, mTags)) {
				tagOperator = sDialog.getTagOperator();
				saveTagString();
				setTagColor();
				UpdateCalendar();
			}
			sDialog.dismiss();
		}
	};

	/**
	 * Points are repainted before the list is reloaded for selectedDate.
	 */
	private void UpdateCalendar(){
		setCalendarPoint();
		setRecycler(selectedDate);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {//Update
			// Only an OK result with data triggers a reload and marks the activity as changed.
			if (resultCode == Activity.RESULT_OK && data != null) {
				UpdateCalendar();
				isUpdateView = true;
			}
		}else if (requestCode == 112) {//YearCalendar
			// The year view may have saved a new tag string or operator, so both are re-read and
			// applied when they differ from the fields.
			ArrayList<String> tags = initTags();
			String opera = Utils.pref.getBoolean("calendarTagOperator", false) ? " OR " : " AND ";
			if (!opera.equals(tagOperator) || !Utils.equalLists(tags, sTags)) {
				sTags = ((ArrayList<String>) tags.clone());
				tagOperator = opera;
				setTagColor();
				UpdateCalendar();
			}
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Defaults are the current year and month; Calendar.MONTH is zero-based, hence the
				// +1.
				int getYear = data.getIntExtra("selectedYear", Calendar.getInstance().get(Calendar.YEAR));
				int getMonth = data.getIntExtra("selectedMonth", Calendar.getInstance().get(Calendar.MONTH) + 1);
				jumpMonth(getYear, getMonth);
			}
		}
		// lockState2 is cleared after every result, whatever the request code.
		Utils.lockState2 = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(this);
	}

	private void backPressedCallback() {
		// The callback is enabled at once and sends every back press through backAction.
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				backAction();
			}
		});
	}

	private void backAction() {
		// The original intent is returned with RESULT_OK only after a memo edit came back.
		if (isUpdateView) {
			setResult(Activity.RESULT_OK, getIntent());
		}
		finish();
	}
}
