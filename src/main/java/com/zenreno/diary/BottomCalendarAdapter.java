/*
 * Builds the day cells for a month grid and binds each one to a small square view. The constructor
 * pins the given calendar to the 1st, reads the week start from preferences and calls refreshDays,
 * which fills the shared items list with yyyy-MM-dd strings covering whole weeks. Those weeks
 * begin with the tail of the previous month and end with the head of the next. getView greys those
 * spillover days, marks today and calls setSelected for the cell matching the selected date, while
 * setSelected remembers the last highlighted view so it can undo that highlight next time.
 */
package com.zenreno.diary;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BottomCalendarAdapter extends BaseAdapter {
	private Context context;

	private Calendar month;
	private Calendar pmonth;

	/**
	 * Static, so it is shared by every adapter instance: refreshDays on any instance clears and
	 * refills the list that all of them read.
	 */
	public static ArrayList<String> items = new ArrayList<>();
	private String selectedDate;
	private String today;
	/**
	 * firstWeek is a Calendar day-of-week constant (1 is Sunday), and firstDay is the 1-based grid
	 * column of the month's 1st, counted from firstWeek.
	 */
	private int firstWeek;
	private int firstDay;

	/**
	 * The cell last highlighted by setSelected, whose styling is undone on the next selection.
	 */
	private View previousView;
	
	private DateFormat df_yyyyMMdd;

	public BottomCalendarAdapter(Context context, Calendar monthCalendar, String selDate) {
		this.context = context;
		this.selectedDate = selDate;

		month = monthCalendar;
		// This mutates the caller's Calendar, and refreshDays relies on it sitting on the 1st so
		// that DAY_OF_WEEK gives the first column.
		month.set(Calendar.DAY_OF_MONTH, 1);
		firstWeek = Utils.pref.getInt("FirstDayOfWeek", 1);
		month.setFirstDayOfWeek(firstWeek);

		df_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		today = df_yyyyMMdd.format(Calendar.getInstance().getTime());

		refreshDays();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		PagerCalendarHolder holder;

		if (null == view) {
			final int itemSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_42);

			view = LayoutInflater.from(context).inflate(R.layout.tagn_bottom_calendar_item, parent, false);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemSize, itemSize);
			view.setLayoutParams(lp);

			holder = new PagerCalendarHolder();
			
			holder.dayView = view.findViewById(R.id.pager_calendar_date);

			holder.todayView = view.findViewById(R.id.pager_calendar_today);

			view.setTag(holder);
		} else holder = (PagerCalendarHolder) view.getTag();
		
		String calendarDate = items.get(position);
		// Takes the day component and strips its leading zeros, so "05" becomes "5".
		String sDay = calendarDate.split("-")[2].replaceFirst("^0*", "");

		// Cells before the 1st's column hold previous-month days. The day > 1 test keeps the 1st
		// itself, at index firstDay - 1, out of this branch. The colour string goes into the tag
		// so setSelected can restore it later.
		if (Integer.parseInt(sDay) > 1 && (position < firstDay)) {
			String tmpSubColor = Utils.isDarkTheme(context) ? "#898989" : "#CCCCCC";
			holder.dayView.setTextColor(Color.parseColor(tmpSubColor));
			holder.dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.dayView.setTag(tmpSubColor);
		} else if (Integer.parseInt(sDay) < 7 && (position > 28)) {
			String tmpSubColor = Utils.isDarkTheme(context) ? "#898989" : "#CCCCCC";
			holder.dayView.setTextColor(Color.parseColor(tmpSubColor));
			holder.dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.dayView.setTag(tmpSubColor);
		} else {
			String tmpColor = Utils.isDarkTheme(context) ? "#E2E2E2" : "#333333";
			holder.dayView.setTextColor(Color.parseColor(tmpColor));
			holder.dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.dayView.setTag(tmpColor);
		}

		holder.dayView.setText(sDay);

		// Clears any highlight left on a recycled view, and setSelected reapplies it only to the
		// selected date's cell.
		view.setBackgroundResource(0);

		if (calendarDate.length() == 1)
			calendarDate = "0" + calendarDate;
		if (calendarDate.length() > 0 && calendarDate.equals(today))
			holder.todayView.setVisibility(View.VISIBLE);
		else holder.todayView.setVisibility(View.INVISIBLE);

		if (!TextUtils.isEmpty(selectedDate)) {
			if (calendarDate.length() > 0 && calendarDate.equals(selectedDate))
				setSelected(view);
		}

		return view;
	}

	public void setSelected(View view) {
		Utils.playAnimateButton(view);

		// Restores the previous cell: its text colour comes from the string getView stored in the
		// tag, and its indicator goes back to oval_red.
		if (previousView != null) {
			previousView.setBackgroundResource(0);
			for (int idx = 0; idx < ((ViewGroup) previousView).getChildCount(); idx++) {
				View vv = ((ViewGroup) previousView).getChildAt(idx);
				if (vv instanceof TextView) {
					String tmpColor = (String) vv.getTag();
					((TextView) vv).setTextColor(Color.parseColor(tmpColor));
				}

				if (vv instanceof ImageView)
					vv.setBackgroundResource(R.drawable.oval_red);
			}
		}

		view.setBackgroundResource(R.drawable.oval_accent);
		for (int idx = 0; idx < ((ViewGroup) view).getChildCount(); idx++) {
			View vv = ((ViewGroup) view).getChildAt(idx);
			if (vv instanceof TextView)
				((TextView) vv).setTextColor(ContextCompat.getColor(context, R.color.white_black));

			if (vv instanceof ImageView)
				vv.setBackgroundResource(R.drawable.oval_white_black);
		}

		previousView = view;
	}
	
	public void refreshDays() {
		items.clear();

		pmonth = (Calendar) month.clone();
		// For example, a 1st on Wednesday (4) with a Sunday start (1) gives column 4, and with a
		// Monday start (2) gives 3. Results below 1 wrap by adding 7.
		firstDay = pmonth.get(Calendar.DAY_OF_WEEK) - firstWeek + 1;
		firstDay = firstDay < 1 ? firstDay + 7 : firstDay;

		// The cell count is rounded up to full weeks, so firstDay 4 with 31 days gives (3 + 31 +
		// 6) / 7 * 7 = 35.
		int lastDay = (firstDay - 1 + pmonth.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;

		// getMaxP moves pmonth back to the previous month and returns its length. Subtracting the
		// leading cells gives the last day before the grid starts, so a 30-day month with firstDay
		// 4 gives 30 - 3 = 27 and the grid opens on the 28th.
		int maxP = getMaxP() - (firstDay - 1);

		Calendar maxPCal = (Calendar) pmonth.clone();
		// When firstDay is 1 this is one past the previous month's end, which the lenient Calendar
		// rolls over to the current month's 1st.
		maxPCal.set(Calendar.DAY_OF_MONTH, maxP + 1);

		int lsd = maxPCal.get(Calendar.DAY_OF_WEEK) - firstWeek + 1;
		lsd = lsd < 1 ? lsd + 7 : lsd;

		// Steps back to the first column of that week in case the chosen day does not already fall
		// there.
		maxPCal.add(Calendar.DATE, -lsd + 1);

		for (int cnt = 0; cnt < lastDay; cnt++) {
			String shortIso = df_yyyyMMdd.format(maxPCal.getTime());
			maxPCal.add(Calendar.DATE, 1);

			items.add(shortIso);
		}
	}

	private int getMaxP() {
		int maxP;
		// January needs the year decremented and the month set to the last one, while any other
		// month only moves back by one. The day stays 1 because month was pinned to the 1st.
		if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
			pmonth.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
		} else {
			pmonth.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
		}
		maxP = pmonth.getActualMaximum(Calendar.DAY_OF_MONTH);

		return maxP;
	}

	private class PagerCalendarHolder {
		TextView dayView;
		ImageView todayView;
	}
}
