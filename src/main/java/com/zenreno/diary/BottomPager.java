/*
 * Shows a bottom dialog with three swipeable pages for choosing a diary entry's date, time and
 * tags, then returns the choices to the hosting TagNAddActivity. The pager adapter inflates each
 * page and wires it to dialog fields. The date page keeps its state in selectedDate and the
 * displayed month month2. The time page keeps mCurrentTime and isPm, mirrored in the dial and the
 * AM/PM toggles, and ticks once a minute when no time was given. The tag page toggles names in the
 * working list tags, which is compared with the original mTags when the positive button is
 * pressed.
 */
package com.zenreno.diary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenreno.dialog.MonthPicker;
import com.zenreno.lib.CircleAlarmTimerView;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.lib.tagview.TagView;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tag.TagColorDialog;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import static com.zenreno.utils.Utils.appTypeface;
import static com.zenreno.utils.Utils.db;
import static com.zenreno.utils.Utils.doubleString;
import static com.zenreno.utils.Utils.equalLists;
import static com.zenreno.utils.Utils.isDarkTheme;
import static com.zenreno.utils.Utils.isKoJaLanguage;
import static com.zenreno.utils.Utils.playAnimateButton;
import static com.zenreno.utils.Utils.pref;
import static com.zenreno.utils.Utils.setTabTypeface;
import static com.zenreno.utils.Utils.showToast;
import static com.zenreno.utils.Utils.tabSelectedListener;

/**
 * Dialog whose pages are built by TabPagerAdapter, and whose positive and negative buttons are
 * both handled by onClick in this class.
 */
public class BottomPager extends Dialog implements View.OnClickListener {

    private Context context;
    private int position;
    public String selectedDate;
    private String selectedTime;
    private String mDate;
    /**
     * Keeps the caller's list so onClick can tell whether the selection changed. Toggling on the
     * tag page edits only the separate list tags.
     */
    private ArrayList<String> mTags = new ArrayList<>();

    /**
     * position picks the first page to show. date is split as year-month-day and time as
     * hour:minute, so non-empty values must follow those forms or parsing throws.
     */
    public BottomPager(Context context, int position, String date, String time, ArrayList<String> tags) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.position = position;
        this.selectedDate = date;
        this.selectedTime = time;
        this.mTags = tags;
        // The field initializer of tags runs before this body, so the list already exists here
        // even though it is declared further down. addAll fills it with the caller's entries as a
        // new working selection.
        this.tags.addAll(tags);
        this.mDate = date + " " + time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagn_bottom_pager);
        getWindow().setWindowAnimations(R.style.BottomPagerAnimation);

        findViews();
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // circleTimer stays null until the adapter has inflated the time page. The per-minute tick
        // is restarted only if the user has not dragged the dial.
        if (circleTimer != null && !circleTimer.isMove())
            initTimeSchedule();
    }

    @Override
    protected void onStop() {
        // Cancels the Timer and any tick already posted to the handler, so the dial is not updated
        // while the dialog is not visible.
        cancelTimer();
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onStop();
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void findViews() {
        tabLayout = findViewById(R.id.bottom_tabLayout);
        viewPager = findViewById(R.id.bottom_pager);
        findViewById(R.id.positive).setOnClickListener(this);
        findViewById(R.id.negative).setOnClickListener(this);
    }

    private void initUI() {
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(context);
        viewPager.setAdapter(tabPagerAdapter);
        viewPager.setCurrentItem(position, false);
        // With three pages, an offscreen limit of 2 keeps every page alive. onClick relies on
        // this, because it reads circleTimer and togglePm whichever page is showing.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // After setupWithViewPager, tab indices match the adapter positions: 0 is calendar, 1 is
        // time, 2 is tag.
        TabLayout.Tab calendar = tabLayout.getTabAt(0);
        TabLayout.Tab time = tabLayout.getTabAt(1);
        TabLayout.Tab tag = tabLayout.getTabAt(2);
        calendar.setText(context.getString(R.string.file_12));
        time.setText(context.getString(R.string.deco_007));
        tag.setText(context.getString(R.string.memo_040));

        setTabTypeface(calendar, appTypeface);
        setTabTypeface(time, appTypeface);
        setTabTypeface(tag, appTypeface);
        tabSelectedListener(tabLayout);
    }

    private TextView current;
    private BottomCalendarAdapter calendarAdapter;
    /**
     * Month shown in the grid. The same Calendar instance goes to BottomCalendarAdapter, and the
     * month helpers move it before refreshCalendar redraws.
     */
    private Calendar month2;

    private void PagerCalendar(View view) {
        GridView gridView = view.findViewById(R.id.pager_calendar_gridview);
        current = view.findViewById(R.id.pager_calendar_current);
        ImageView prev = view.findViewById(R.id.pager_calendar_prev);
        ImageView next = view.findViewById(R.id.pager_calendar_next);
        setWeekTitle((LinearLayout) view.findViewById(R.id.pager_calendar_week));
        TimeZone timeZone = TimeZone.getDefault();
        // The platform locale is used only for Korean or Japanese. Otherwise Locale.US fixes the
        // Calendar's locale-dependent settings.
        Locale locale = isKoJaLanguage() ? Locale.getDefault() : Locale.US;
        month2 = Calendar.getInstance(timeZone, locale);
        if (!TextUtils.isEmpty(selectedDate)) {
            String[] split = selectedDate.split("-");
            // Calendar months start at zero, so a month part "03" becomes index 2.
            month2.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
        } else {
            // An empty date falls back to today in the same yyyy-MM-dd form, so confirming always
            // sends a date.
            selectedDate = todayDateFomat();
        }
        calendarAdapter = new BottomCalendarAdapter(context, month2, selectedDate);
        gridView.setAdapter(calendarAdapter);
        current.setText(DateUtils.format4(month2.getTime()));
        // The grid also shows days from the neighbouring months. A day above 10 in the first 8
        // cells must belong to the previous month, and a day below 7 after cell 28 to the next, so
        // the view moves to that month. For example, tapping cell 2 showing 30 steps back one
        // month. setSelected is called again after a possible refresh.
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            ((BottomCalendarAdapter) parent.getAdapter()).setSelected(view1);
            selectedDate = BottomCalendarAdapter.items.get(position);
            String[] split = selectedDate.split("-");
            String day = split[2].replaceFirst("^0*", "");// 09 => 9 (앞에 0 제거)
            int day2 = Integer.parseInt(day);
            if (day2 > 10 && position < 8) {
                setPreviousMonth();
                refreshCalendar();
            } else if (day2 < 7 && position > 28) {
                setNextMonth();
                refreshCalendar();
            }
            ((BottomCalendarAdapter) parent.getAdapter()).setSelected(view1);
        });
        current.setOnClickListener(pagerCalendarListener);
        prev.setOnClickListener(pagerCalendarListener);
        next.setOnClickListener(pagerCalendarListener);
        prev.setOnLongClickListener(pagerLongClickListener);
        next.setOnLongClickListener(pagerLongClickListener);
    }

    private void setWeekTitle(LinearLayout week) {
        String[] weekStr = getContext().getResources().getStringArray(R.array.week_sun_sat);
        // The preference is 1-based and the default 1 gives offset 0. A value of 2 makes the first
        // column show weekStr[1], and the modulo wraps the later columns back to the start of the
        // array.
        int FDOW = pref.getInt("FirstDayOfWeek", 1) - 1;
        for (int i = 0; i < 7; i++) {
            ((TextView) week.getChildAt(i)).setText(weekStr[(i + FDOW) % 7]);
        }
    }

    /**
     * Rebuilds the day list from month2, redraws the grid and updates the month title. It must
     * follow any change to month2.
     */
    private void refreshCalendar() {
        calendarAdapter.refreshDays();
        calendarAdapter.notifyDataSetChanged();
        current.setText(DateUtils.format4(month2.getTime()));
    }

    private void setPreviousMonth() {
        // At the first month it wraps to the last month of the previous year, day 1. Otherwise
        // only the month field is decreased.
        if (month2.get(Calendar.MONTH) == month2.getActualMinimum(Calendar.MONTH)) {
            month2.set(month2.get(Calendar.YEAR) - 1, month2.getActualMaximum(Calendar.MONTH), 1);
        } else {
            month2.set(Calendar.MONTH, month2.get(Calendar.MONTH) - 1);
        }
    }

    private void setNextMonth() {
        // Mirror of setPreviousMonth: the last month wraps to the first month of the next year,
        // day 1.
        if (month2.get(Calendar.MONTH) == month2.getActualMaximum(Calendar.MONTH)) {
            month2.set(month2.get(Calendar.YEAR) + 1, month2.getActualMinimum(Calendar.MONTH), 1);
        } else {
            month2.set(Calendar.MONTH, month2.get(Calendar.MONTH) + 1);
        }
    }

    private String todayDateFomat() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * The title opens a MonthPicker. The grid is refreshed only if the picker was confirmed with a
     * different year or month. The picker's month is 1-based, hence the minus one.
     */
    private View.OnClickListener pagerCalendarListener = view -> {

        switch (view.getId()) {
            case R.id.pager_calendar_current:
                int year = month2.get(Calendar.YEAR);
                int month = (month2.get(Calendar.MONTH) + 1);
                MonthPicker picker = new MonthPicker(context, year, month);
                picker.setOnDismissListener(dialog -> {
                    if (picker.isOK) {
                        if (year != picker.selectedYear || month != picker.selectedMonth) {
                            month2.set(Calendar.YEAR, picker.selectedYear);
                            month2.set(Calendar.MONTH, picker.selectedMonth - 1);
                            refreshCalendar();
                        }
                    }
                });
                picker.show();
                break;
            case R.id.pager_calendar_prev:
                playAnimateButton(view);
                setPreviousMonth();
                refreshCalendar();
                break;
            case R.id.pager_calendar_next:
                playAnimateButton(view);
                setNextMonth();
                refreshCalendar();
                break;
        }
    };
    /**
     * A long press on prev or next jumps a whole year. Returning true consumes the press.
     */
    private View.OnLongClickListener pagerLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.pager_calendar_next:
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

    private boolean isPm;
    /**
     * Dial position in a 12-hour range from 0 up to 1800: 150 units per hour and 2.5 per minute.
     * isPm holds which half of the day it is in.
     */
    private double mCurrentTime;
    private Timer mTimer;
    private Handler mHandler = new Handler();
    private CircleAlarmTimerView circleTimer;
    private TextView toggleAm;
    private TextView togglePm;
    private ImageView plus;

    private void PagerTime(View view) {
        circleTimer = view.findViewById(R.id.circle_timerView);
        toggleAm = view.findViewById(R.id.toggle_am);
        togglePm = view.findViewById(R.id.toggle_pm);
        plus = view.findViewById(R.id.time_plus);
        ImageView minus = view.findViewById(R.id.time_minus);
        TextView time_reset = view.findViewById(R.id.time_reset);
        togglePm.setOnClickListener(pagerTimeListener);
        toggleAm.setOnClickListener(pagerTimeListener);
        plus.setOnClickListener(pagerTimeListener);
        minus.setOnClickListener(pagerTimeListener);
        time_reset.setOnClickListener(pagerTimeListener);
        initTime();
    }

    /**
     * Order matters: the string is parsed first, then the dial is placed, then the AM/PM state is
     * pushed to the dial and the toggles, and finally ticking starts if it applies.
     */
    private void initTime() {
        initTimeData();
        circleTimer.initCurrentRadian(mCurrentTime);
        circleTimer.initMove();
        setCurrentPm(isPm);
        initTimeSchedule();
    }

    private void initTimeData() {
        if (!TextUtils.isEmpty(selectedTime))
            setTimeData(selectedTime);
        else
            setTimeData(todayTimeFormat());
    }

    private void setTimeData(String time) {
        String[] split = time.split(":");
        int hour = Integer.parseInt(split[0]);
        // Example "14:30": 14 % 12 = 2 gives 300, plus 30 * 2.5 = 75, so 375 with isPm true.
        mCurrentTime = (hour % 12) * 150 + Integer.parseInt(split[1]) * 2.5;
        isPm = hour >= 12 ? true : false;
    }

    private void setCurrentPm(boolean pm) {
        isPm = pm;
        circleTimer.currentPm(pm);
        togglePm.setSelected(pm);
        toggleAm.setSelected(!pm);
    }

    private void initTimeSchedule() {
        // The dial follows the clock only when no time was supplied.
        if (!TextUtils.isEmpty(selectedTime))
            return;
        cancelTimer();
        // The delay lines the first tick up with the next whole minute. At second 45 it waits 15
        // s, then ticks every 60 s. A fresh Timer is made each time because a cancelled Timer
        // cannot schedule again.
        int second = 60 - Calendar.getInstance().get(Calendar.SECOND);
        TimerTask mTimerTask = new MainTimerTask();
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, second * 1000, 60 * 1000);
    }

    /**
     * Moves the dial forward one minute. Reaching 1800 wraps to the start and flips AM/PM; for
     * example, 1797.5 + 2.5 = 1800 becomes 0.
     */
    private void setTimePlus() {
        double a = 2.5;
        mCurrentTime = circleTimer.getCurrentTime() + a;
        if (mCurrentTime >= 1800) {
            mCurrentTime -= 1800;
            isPm = !isPm;
            setCurrentPm(isPm);
        }
        circleTimer.initCurrentRadian(mCurrentTime);
    }

    /**
     * Runs on the Timer's thread, so it only posts mUpdateTimeTask to mHandler. The view is then
     * updated on the thread that created the handler.
     */
    private class MainTimerTask extends TimerTask {
        public void run() {
            mHandler.post(mUpdateTimeTask);
        }
    }

    private void cancelTimer() {
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * Each tick stops the ticking for good once the user has moved the dial. Otherwise it adds one
     * minute.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (circleTimer.isMove())
                cancelTimer();
            else
                setTimePlus();
        }
    };

    private String todayTimeFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        String today = sdf.format(new Date());
        return today;
    }

    /**
     * Any time button stops the automatic tick first. Reset goes back to the supplied time, or to
     * the current clock time when none was given.
     */
    private View.OnClickListener pagerTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playAnimateButton(view);
            cancelTimer();
            double a = 2.5;
            switch (view.getId()) {
                case R.id.time_reset:
                    initTime();
                    break;
                case R.id.toggle_pm:
                    if (!togglePm.isSelected())
                        setCurrentPm(true);
                    break;
                case R.id.toggle_am:
                    if (!toggleAm.isSelected())
                        setCurrentPm(false);
                    break;
                case R.id.time_plus:
                    setTimePlus();
                    break;
                case R.id.time_minus:
                    // Going below zero wraps by a full 12-hour range and flips the half of the
                    // day. For example, 0 - 2.5 = -2.5 becomes 1797.5, which reads as 11:59 in the
                    // other half.
                    mCurrentTime = circleTimer.getCurrentTime() - a;
                    if (mCurrentTime < 0) {
                        mCurrentTime = mCurrentTime + (30 * 60);
                        isPm = !isPm;
                        setCurrentPm(isPm);
                    }
                    circleTimer.initCurrentRadian(mCurrentTime);
                    break;
            }
        }
    };

    private EditText tag_name;
    private ImageView tag_icon;
    private ImageView tag_save;
    private TagContainerLayout tagContainer;
    private String sColor;
    private TagView tagView;
    /**
     * Working tag selection, edited by taps on the tag page and sent back by onClick only if it
     * differs from mTags.
     */
    private ArrayList<String> tags = new ArrayList<>();

    private void PagerTag(View view) {
        tagContainer = view.findViewById(R.id.tagContainerLayout);
        tag_icon = view.findViewById(R.id.dialog_tag_icon);
        tag_name = view.findViewById(R.id.dialog_tag_name);
        tag_save = view.findViewById(R.id.dialog_tag_save);
        tag_name.addTextChangedListener(new TagNameChangedListener(context));
        tag_save.setOnClickListener(v -> {
            saveAddTag();
        });
        initTagContainer();
    }

    private void initTagContainer() {
        setTagList();
        selectedTagView();
        addTagMode();
        // tag_bg_color is a hex colour without '#'. Deselecting restores the tag's own colours
        // with the same 26 and D9 alpha prefixes that setTagList uses. Selecting applies the fixed
        // highlight colours, which depend on the theme.
        tagContainer.setOnTagClickListener((position, tagName, tag_bg_color, tag_border_color) -> {
            tagView = tagContainer.getTagView(position);
            playAnimateButton(tagView);
            String hex = tagName.toString();
            if (tags.contains(hex)) {
                tagView.setTagColorInvalidate(Color.parseColor("#26" + tag_bg_color), Color.parseColor("#D9" + tag_bg_color), Color.parseColor("#" + tag_bg_color));
                tags.remove(hex);
            } else {
                tagView.setTagColorInvalidate(Color.parseColor(isDarkTheme(context) ? "#E6F2F4" : "#53477F"), Color.parseColor("#53477F"), Color.parseColor(isDarkTheme(context) ? "#000000" : "#FFFFFF"));
                tags.add(hex);
            }
        });
    }

    /**
     * Builds three parallel lists of names, colours and images in database order. An empty table
     * leaves the container unchanged.
     */
    private void setTagList() {
        ArrayList<Tag> allTagPos = db.getAllTagPos();
        if (!allTagPos.isEmpty()) {
            List<String> tagNames = new ArrayList<>();
            for (Tag tag : allTagPos) {
                tagNames.add(tag.getName());
            }
            List<int[]> tagColors = new ArrayList<>();
            for (Tag tag : allTagPos) {
                String color = tag.getColor();
                int[] hexString = {Color.parseColor("#26" + color), Color.parseColor("#D9" + color), Color.parseColor("#" + color)};
                tagColors.add(hexString);
            }
            List<String> tagImages = new ArrayList<>();
            for (Tag tag : allTagPos) {
                tagImages.add(tag.getImage());
            }
            tagContainer.setTags(tagNames, tagColors, tagImages);
        }
    }

    /**
     * Highlights container tags whose text is in tags. It is needed again after setTagList because
     * setTags rebuilds the tag views.
     */
    private void selectedTagView() {
        if (tags.isEmpty())
            return;
        for (int i = 0; i < tagContainer.getChildViews().size(); i++) {
            TagView tagView = tagContainer.getTagView(i);
            if (tags.contains(tagView.getText())) {
                tagView.setTagColorInvalidate(Color.parseColor(isDarkTheme(context) ? "#E6F2F4" : "#53477F"), Color.parseColor("#53477F"), Color.parseColor(isDarkTheme(context) ? "#000000" : "#FFFFFF"));
            }
        }
    }

    private void addTagMode() {
        // Default colour for a new tag until the colour dialog returns another one.
        sColor = "F54D40";
        enableImeOptions();
        tag_name.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveAddTag();
                return true;
            }
            return false;
        });
        tag_icon.setColorFilter(ContextCompat.getColor(context, R.color.tag_bg), PorterDuff.Mode.SRC_IN);
        tag_icon.setOnClickListener(view -> {
            TagColorDialog dialog = new TagColorDialog(context, sColor);
            // The chosen colour is read when the dialog closes. An empty result keeps the previous
            // sColor.
            dialog.setOnDismissListener(listener -> setDialogTagColor(dialog.selectedTagColor()));
            dialog.show();
        });
    }

    private void setDialogTagColor(String hex) {
        if (!TextUtils.isEmpty(hex)) {
            tag_icon.setColorFilter(Color.parseColor("#26" + hex), PorterDuff.Mode.SRC_IN);
            sColor = hex;
        }
    }

    private void saveAddTag() {
        // Every whitespace character is removed both here and in the stored names, so "my tag" and
        // "mytag" count as duplicates. A blank entry shows memo_053 instead.
        String name = tag_name.getText().toString().trim().replaceAll("\\p{Space}", "");
        if (name.length() > 0) {
            boolean isSame = false;
            List<Tag> tags = db.getAllTagPos();
            for (Tag tag : tags) {
                if (tag.getName().replaceAll("\\p{Space}", "").equals(name)) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                // After the insert, the list is reloaded and the highlighting reapplied, the input
                // is cleared and the activity is told its tags changed.
                CreateTagAction();
                setTagList();
                selectedTagView();
                findViewById(R.id.dialog_layout).invalidate();
                tag_name.setText("");
                ((TagNAddActivity) context).isUpdateTag();
            } else
                showToast(context, context.getString(R.string.memo_050));
        } else
            showToast(context, context.getString(R.string.memo_053));
    }

    private void CreateTagAction() {
        Tag tag = new Tag();
        // The stored name is only trimmed, so inner spaces are kept even though the duplicate
        // check ignores them.
        tag.setName(tag_name.getText().toString().trim());
        tag.setColor(sColor);
        // Uses the current tag count as the position, which places the new tag after the existing
        // ones.
        tag.setPosition(tagContainer.getChildViews().size());
        db.CreateTag(tag);
    }

    private void enableImeOptions() {
        tag_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A text input type together with the Done action makes the keyboard's action key raise
        // IME_ACTION_DONE, which addTagMode turns into a save.
        tag_name.setRawInputType(InputType.TYPE_CLASS_TEXT);
    }

    // ViewPager 어탭터
    private class TabPagerAdapter extends PagerAdapter {
        /**
         * Inflater for the three page layouts. Each inflated view is returned as its own page key.
         */
        private LayoutInflater mInflater;

        private TabPagerAdapter(Context context) {
            super();
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so identity is enough here.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Each page is inflated and then wired by its setup method, which stores the page's
            // views in fields of the dialog.
            switch (position) {
                case 0:
                    view = mInflater.inflate(R.layout.tagn_bottom_calendar, null);
                    PagerCalendar(view);
                    break;
                case 1:
                    view = mInflater.inflate(R.layout.tagn_bottom_time, null);
                    PagerTime(view);
                    break;
                case 2:
                    view = mInflater.inflate(R.layout.tagn_bottom_tag, null);
                    PagerTag(view);
                    break;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed count that must match the three tabs labelled in initUI.
            return 3;
        }
    }

    @Override
    public void onClick(View v) {
        playAnimateButton(v);
        if (v.getId() == R.id.positive) {
            // Turns the dial back into a clock time. For 375: hour = 2, min = (375 - 300) * 10 /
            // 25 = 30, and with PM selected that gives 14:30. A half-minute value such as 377.5
            // rounds to 378, and integer division gives 31.
            int time = (int) Math.round(circleTimer.getCurrentTime());
            boolean ispm = togglePm.isSelected();
            int hour = time / 150;// 시 (시간당 150)
            int hourOfDay = ispm ? hour + 12 : hour;
            int min = (time - (hour * 150)) * 10 / 25;// 분 (분당 2.5)
            String mTime = doubleString(hourOfDay) + ":" + doubleString(min);
            // A time equal to the current clock minute is sent as empty, treating a dial that just
            // follows the clock as no time chosen.
            mTime = mTime.equals(todayTimeFormat()) ? "" : mTime;
            ((TagNAddActivity) context).SetDialogDateData(selectedDate, mTime);
            // Tags are sent back only when the selection differs from the list given at
            // construction.
            if (!equalLists(tags, mTags)) {
                ((TagNAddActivity) context).SetDialogTagData(tags);
            }
        }
        // Both buttons stop the tick and remove pending posts before dismissing.
        cancelTimer();
        mHandler.removeCallbacks(mUpdateTimeTask);
        dismiss();
    }

    /**
     * Shows the save button once text is entered into the tag name field.
     */
    public class TagNameChangedListener implements TextWatcher {
        Context context;

        public TagNameChangedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count > 0 means characters were inserted. The visibility check plays the animation
            // only the first time the button appears.
            if (count > 0 && tag_save.getVisibility() != View.VISIBLE) {
                tag_save.setVisibility(View.VISIBLE);
                playAnimateButton(tag_save);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
