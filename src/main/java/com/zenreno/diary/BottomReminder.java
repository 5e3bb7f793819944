/*
 * Lets the user pick a reminder date and time in a bottom dialog with two pager tabs: a month
 * calendar grid, and a circular time dial with AM and PM toggles. An existing reminder string is
 * parsed once into selectedDate, a dial position mCurrentTime and the isPm flag, and the pages
 * read these when they are built. The dial measures a half day from 0 to 1800, at 150 per hour and
 * 2.5 per minute; plus and minus step one minute and wrap across AM and PM. On confirm, the dial
 * position and toggle are turned back into hours and minutes and returned to the host activity as
 * a date, a space, then hour:minute.
 */
package com.zenreno.diary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenreno.lib.CircleAlarmTimerView;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BottomReminder extends Dialog implements View.OnClickListener {

    private CircleAlarmTimerView circleTimer;

    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * calendarAdapter and current are created by PagerCalendar and stay null until that page is
     * built. month2 is the shown month, moved in place by the navigation helpers before
     * refreshCalendar redraws.
     */
    private BottomCalendarAdapter calendarAdapter;
    private Calendar month2;
    private TextView current;

    /**
     * mReminder is expected as a date, whitespace, then hour:minute. selectedDate holds the chosen
     * day as year-month-day separated by dashes.
     */
    private String mReminder;
    public String selectedDate;

    private TextView toggleAm;
    private TextView togglePm;

    private boolean isPm;
    /**
     * Dial position in the units above, within one half day; isPm chooses which half.
     */
    private double mCurrentTime;

    /**
     * The prev and next arrows step one month; a long press steps a year instead.
     */
    private View.OnClickListener pagerCalendarListener = v -> {
        Utils.playAnimateButton(v);
        switch (v.getId()) {
            case R.id.pager_calendar_next:
                setNextMonth();
                refreshCalendar();
                break;
            case R.id.pager_calendar_prev:
                setPreviousMonth();
                refreshCalendar();
                break;
        }
    };

    private View.OnLongClickListener pagerLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.pager_calendar_next:
                    // A long press changes only the year and keeps the month.
                    month2.set(Calendar.YEAR, month2.get(Calendar.YEAR) + 1);
                    refreshCalendar();
                    break;
                case R.id.pager_calendar_prev:
                    month2.set(Calendar.YEAR, month2.get(Calendar.YEAR) - 1);
                    refreshCalendar();
                    break;
            }
            return true;
        }
    };

    private View.OnClickListener pagerTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.playAnimateButton(v);
            switch (v.getId()) {
                case R.id.toggle_am:
                    // Tapping the toggle that is already active does nothing.
                    if (!toggleAm.isSelected()) {
                        setCurrentPm(false);
                    }
                    break;
                case R.id.toggle_pm:
                    if (!togglePm.isSelected()) {
                        setCurrentPm(true);
                    }
                    break;
                case R.id.time_minus:
                case R.id.time_plus:

                    if (v.getId() == R.id.time_plus) {
                        setTimePlus();
                    } else {
                        // Steps back one minute (2.5 units). Below zero it wraps to the other half
                        // day, so 0 becomes 1797.5 and AM switches to PM.
                        mCurrentTime = circleTimer.getCurrentTime() - 2.5;
                        if (mCurrentTime < 0) {
                            mCurrentTime = mCurrentTime + 1800;
                            isPm = !isPm;
                            setCurrentPm(isPm);
                        }
                        circleTimer.initCurrentRadian(mCurrentTime);
                    }
                    break;
                // Restores the dial to the time parsed from mReminder.
                case R.id.time_reset:
                    initTimeData();
                    initTime();
                    break;
            }
        }
    };

    public BottomReminder(Context context, String reminder) {
        super(context, R.style.BottomDialog);
        this.context= context;
        this.mReminder = reminder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagn_bottom_reminder);
        getWindow().getAttributes().windowAnimations = R.style.BottomPagerAnimation;

        findViews();
        initReminderData();
        initUI();
    }

    private void findViews() {
        tabLayout = (TabLayout) findViewById(R.id.reminder_tab);
        viewPager = (ViewPager) findViewById(R.id.reminder_pager);

        ImageView action = (ImageView) findViewById(R.id.reminder_action);
        if (TextUtils.isEmpty(mReminder)) {
            action.setVisibility(View.GONE);
        } else {
            action.setOnClickListener(this);
        }

        findViewById(R.id.positive).setOnClickListener(this);
        findViewById(R.id.negative).setOnClickListener(this);
    }

    private void initReminderData() {
        // Data Init
        if (!TextUtils.isEmpty(mReminder)) {
            // times[0] is the date and times[1] is the hour:minute part.
            String[] times = mReminder.split("\\s+");

            String[] filter = times[1].split(":");
            int hour = Integer.parseInt(filter[0]);
            int m = Integer.parseInt(filter[1]);
            // Example: 14:30 gives (14 % 12) * 150 + 30 * 2.5 = 300 + 75 = 375, with isPm true
            // because 14 >= 12.
            mCurrentTime = (hour % 12) * 150 + m * 2.5;
            isPm = hour >= 12;
            selectedDate = times[0];
        } else {
            // Without a reminder, the dial starts at position 0 (00:00 on confirm) and the
            // calendar page later falls back to today.
            mCurrentTime = 0.0;
            isPm = false;
            selectedDate = "";
        }
    }

    /**
     * Tab titles and typeface are set after setupWithViewPager, because that call creates the tabs
     * from the adapter.
     */
    private void initUI() {
        TabPagerAdapter adapter = new TabPagerAdapter(context);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.Tab tabAt = tabLayout.getTabAt(0);
        TabLayout.Tab tabAt1 = tabLayout.getTabAt(1);
        tabAt.setText(context.getString(R.string.title_21));
        tabAt1.setText(context.getString(R.string.title_25));
        Utils.setTabTypeface(tabAt, Utils.appTypeface);
        Utils.setTabTypeface(tabAt1, Utils.appTypeface);
        Utils.tabSelectedListener(tabLayout);
    }

    /**
     * Builds the two pages on demand: position 0 is the calendar and position 1 is the time dial.
     * The inflated view is also the key object, so isViewFromObject compares the view with it.
     */
    private class TabPagerAdapter extends PagerAdapter {

        private LayoutInflater mInflater;

        private TabPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is inflated without a parent and attached here; getCount limits positions
            // to 0 and 1.
            View root = null;
            switch (position) {
                case 0:
                    root = mInflater.inflate(R.layout.tagn_bottom_calendar, null);
                    PagerCalendar(root);
                    break;
                case 1:
                    root = mInflater.inflate(R.layout.tagn_bottom_time, null);
                    PagerTime(root);
                    break;
            }

            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


    private void PagerCalendar(View root) {

        GridView calendar = (GridView) root.findViewById(R.id.pager_calendar_gridview);
        current = (TextView) root.findViewById(R.id.pager_calendar_current);
        ImageView prev = (ImageView) root.findViewById(R.id.pager_calendar_prev);
        ImageView next = (ImageView) root.findViewById(R.id.pager_calendar_next);

        // The calendar locale follows the device when Utils.isKoJaLanguage() is true, otherwise
        // US.
        month2 = Calendar.getInstance(TimeZone.getDefault(), Utils.isKoJaLanguage() ? Locale.getDefault() : Locale.US);

        // An empty date defaults to today. Otherwise the dash-separated year, month and day move
        // month2 to that day, with the month made zero-based.
        if (TextUtils.isEmpty(selectedDate)) {
            selectedDate = todayDateFomat();
        } else {
            String[] times = selectedDate.split("-");
            month2.set(Integer.parseInt(times[0]), Integer.parseInt(times[1])-1, Integer.parseInt(times[2]));
        }

        calendarAdapter = new BottomCalendarAdapter(context, month2, selectedDate);
        calendar.setAdapter(calendarAdapter);
        current.setText(DateUtils.format4(month2.getTime()));

        calendar.setOnItemClickListener((parent, view, position, id) -> {

            ((BottomCalendarAdapter) parent.getAdapter()).setSelected(view);
            // Reads the clicked date from the adapter's static items list, indexed by grid
            // position.
            selectedDate = BottomCalendarAdapter.items.get(position);

            String[] day = selectedDate.split("-");
            // Leading zeros are stripped before the day is parsed.
            int myday = Integer.parseInt(day[2].replaceFirst("^0*", ""));
            // A day above 10 in the first eight cells is treated as a previous-month date shown at
            // the grid start; for example, day 30 at position 2 moves back a month. A day below 7
            // past position 28 is treated as a next-month date, and the calendar moves forward.
            if (myday > 10 && position < 8) {
                setPreviousMonth();
                refreshCalendar();
            } else if (myday < 7 && position > 28) {
                setNextMonth();
                refreshCalendar();
            }
            ((BottomCalendarAdapter) parent.getAdapter()).setSelected(view);

        });

        prev.setOnClickListener(pagerCalendarListener);
        next.setOnClickListener(pagerCalendarListener);

        prev.setOnLongClickListener(pagerLongClickListener);
        next.setOnLongClickListener(pagerLongClickListener);

    }

    /**
     * refreshDays rebuilds the grid data before notifyDataSetChanged redraws it, and the header
     * text is updated to match month2.
     */
    private void refreshCalendar() {
        calendarAdapter.refreshDays();
        calendarAdapter.notifyDataSetChanged();
        current.setText(DateUtils.format4(month2.getTime()));
    }

    private void setPreviousMonth() {
        // At the first month, the year drops by one and the calendar jumps to the last month, day
        // 1. Otherwise only the month field decreases.
        if (month2.get(Calendar.MONTH) == month2.getActualMinimum(Calendar.MONTH)) {
            month2.set((month2.get(Calendar.YEAR) - 1),
                    month2.getActualMaximum(Calendar.MONTH), 1);
        } else {
            month2.set(Calendar.MONTH,
                    month2.get(Calendar.MONTH) - 1);
        }

    }

    private void setNextMonth() {
        // At the last month, the year rises by one and the calendar jumps to the first month, day
        // 1. Otherwise only the month field increases.
        if (month2.get(Calendar.MONTH) == month2.getActualMaximum(Calendar.MONTH)) {
            month2.set((month2.get(Calendar.YEAR) + 1),
                    month2.getActualMinimum(Calendar.MONTH), 1);
        } else {
            month2.set(Calendar.MONTH,
                    month2.get(Calendar.MONTH) + 1);
        }

    }

    /**
     * Produces the dash-separated form that PagerCalendar splits; Locale.US fixes the digit form
     * regardless of device locale.
     */
    private String todayDateFomat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * circleTimer and both toggles exist only after this runs, so the time listeners and the
     * positive button depend on the time page having been built.
     */
    private void PagerTime(View root) {
        // Timer
        circleTimer = (CircleAlarmTimerView) root.findViewById(R.id.circle_timerView);
        // Toggle
        toggleAm = (TextView) root.findViewById(R.id.toggle_am);
        togglePm = (TextView) root.findViewById(R.id.toggle_pm);

        toggleAm.setOnClickListener(pagerTimeListener);
        togglePm.setOnClickListener(pagerTimeListener);
        //time Controller
        root.findViewById(R.id.time_plus).setOnClickListener(pagerTimeListener);
        root.findViewById(R.id.time_minus).setOnClickListener(pagerTimeListener);
        //hide
        root.findViewById(R.id.time_reset).setVisibility(View.GONE);
        // Applies the parsed position and half day to the dial and toggles.
        initTime();
    }

    private void initTime() {
        circleTimer.initCurrentRadian(mCurrentTime);
        setCurrentPm(isPm);
    }

    /**
     * Re-parses only the time part of mReminder, using the same conversion as initReminderData,
     * and leaves selectedDate untouched.
     */
    private void initTimeData() {

        String timeStr = TextUtils.isEmpty(mReminder) ? "" : mReminder.split("\\s+")[1];
        if (!TextUtils.isEmpty(timeStr)) {
            String[] filter = timeStr.split(":");
            int hour = Integer.parseInt(filter[0]);
            int m = Integer.parseInt(filter[1]);
            mCurrentTime = (hour % 12) * 150 + m * 2.5;
            if (hour < 12) {
                isPm = false;
            } else {
                isPm = true;
            }
        } else {
            mCurrentTime = 0.0;
            isPm = false;
        }

    }

    /**
     * Keeps the field, the dial and both toggles consistent; afterwards exactly one toggle is
     * selected.
     */
    private void setCurrentPm(boolean isPm) {
        this.isPm = isPm;
        circleTimer.currentPm(isPm);
        togglePm.setSelected(isPm);
        toggleAm.setSelected(!isPm);
    }

    /**
     * Steps forward one minute. Reaching 1800 wraps to the start of the other half day: 1797.5 +
     * 2.5 = 1800 becomes 0, and PM flips to AM.
     */
    private void setTimePlus() {
        mCurrentTime = circleTimer.getCurrentTime() + 2.5;
        if (mCurrentTime >= 1800) {
            mCurrentTime = mCurrentTime - 1800;
            isPm = !isPm;
            setCurrentPm(isPm);
        }
        circleTimer.initCurrentRadian(mCurrentTime);
    }

    @Override
    public void onClick(View v) {
        Utils.playAnimateButton(v);
        switch (v.getId()) {
            case R.id.positive:
                // The rounded dial position is split into whole hours of 150 each, and the
                // remainder is turned into minutes by multiplying by 10 and dividing by 25.
                // Example: 375 with PM gives hour 2 + 12 = 14 and minutes (375 - 300) * 10 / 25 =
                // 30, so 14:30.
                int time = (int)Math.round(circleTimer.getCurrentTime());
                // The half day comes from the PM toggle's selection, which setCurrentPm keeps
                // equal to isPm.
                boolean pm = togglePm.isSelected();
                int hour = ((time / 150));
                hour = pm ? hour + 12 : hour;
                int m = ((time - (hour-(pm ? 12 : 0)) * 150) * 10) / 25;

                // Joins the chosen date and time with a space, the same shape initReminderData
                // splits. The casts here require the context to be a TagNAddActivity.
                String selected = selectedDate + " " +
                        Utils.doubleString(hour) + ":" +
                        Utils.doubleString(m);


                ((TagNAddActivity)context).SetDialogReminderData(selected);
                break;
            // This button is visible only when a reminder was passed in; it asks the host to
            // delete that reminder.
            case R.id.reminder_action:
                ((TagNAddActivity)context).DeleteDialogReminderData();
                break;
        }

        // Every button, negative included, closes the dialog after its action.
        this.dismiss();
    }
}
