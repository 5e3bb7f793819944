/*
 * Shows a year-at-a-glance calendar with marked days loaded from the database, optionally filtered
 * by a tag list and a join operator passed in by the launching intent. onCreate finds the views
 * and reads the intent into tags, tagOperator and mSortBy, then loads the marks; the tag dialog
 * and the year picker later change those fields and reload the marks through getSchemeCalendar.
 * Picking a month writes the year and month back onto the launching intent and finishes with
 * RESULT_OK. The back button and the month toolbar button finish without setting a result.
 */
package com.zenreno.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.zenreno.dialog.STagBottomDialog;
import com.zenreno.dialog.YearPicker;
import com.zenreno.lib.yearcalendar.CalendarView;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YearCalendarActivity extends BaseActivity implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener {

    private CalendarView mCalendarView;
    private TextView mTextYear, tag_count;
    private STagBottomDialog sDialog;
    /**
     * Snapshot of tags taken just before the tag dialog opens; it is compared with tags afterwards
     * to tell whether the selection changed.
     */
    private ArrayList<String> mTags = new ArrayList<>();
    /**
     * Current tag filter, also the list handed to STagBottomDialog; when it is empty no filter
     * applies and all points are loaded.
     */
    private ArrayList<String> tags = new ArrayList<>();
    /**
     * Join operator for the tag filter; the value " AND " selects the AND button style and any
     * other value selects the alternate style.
     */
    private String tagOperator;
    private int mSortBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_year_activity);
        // Views must be found before initUI, which reads the intent into tags, tagOperator and
        // mSortBy; setCalendarPoint then uses those fields to query the marks.
        findViews();
        initUI();
        setCalendarPoint();
        backPressedCallback();
    }

    private void findViews() {
        mCalendarView = findViewById(R.id.yearCalendar);
        mTextYear = findViewById(R.id.calendar_year);
        tag_count = findViewById(R.id.tag_count);
    }

    private void initUI() {
        Intent intent = getIntent();
        tags = intent.getStringArrayListExtra("tags");
        tagOperator = intent.getStringExtra("tagOperator");
        mSortBy = intent.getIntExtra("mSortBy", 0);

        // Falls back to the current year when the caller passes no year.
        int selectedYear = intent.getIntExtra("selectedYear", Calendar.getInstance().get(Calendar.YEAR));
        mTextYear.setText(String.valueOf(selectedYear));

        // The default of 1 is used when the FirstDayOfWeek preference was never saved.
        mCalendarView.setWeekStart(Utils.pref.getInt("FirstDayOfWeek", 1));
        mCalendarView.showYearSelectLayout(selectedYear);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);

        setTagColor();
    }

    /**
     * Parses the stored tag string back into a list. saveTagString writes each tag prefixed by ―
     * plus a trailing ―, so "―a―b―" splits to ["", "a", "b"] because Java drops the trailing empty
     * piece. subList(1, …) then skips the leading empty entry, which gives [a, b].
     */
    private ArrayList<String> initTags() {
        ArrayList<String> tags = new ArrayList<>();
        String tagString = Utils.pref.getString("CalendarTagString", "");
        if (!TextUtils.isEmpty(tagString)) {
            String[] array = tagString.split("―");
            tags.addAll(Arrays.asList(array).subList(1, array.length));
        }
        return tags;
    }

    private void saveTagString() {
        // An empty selection is not written here; doNotSelectTagClickListener clears the
        // preference itself.
        if (tags.isEmpty()) return;
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append("―").append(tag);
        }
        sb.append("―");
        Utils.savePrefs("CalendarTagString", sb.toString());
    }

    private void setTagColor() {
        if (!tags.isEmpty()) {
            Tag tagColor = getFirstTag();
            // Prepending B2 builds an #AARRGGBB string, so the value from Utils.getTagColor must
            // be six hex digits for Color.parseColor to accept it.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor("#B2"
                    + Utils.getTagColor(this, tagColor.getColor())), PorterDuff.Mode.SRC_IN);

            int drawableId = tagOperator.equals(" AND ") ? R.drawable.ic_button_n : R.drawable.ic_button_p;
            Drawable drawable = ContextCompat.getDrawable(this, drawableId);
            if (drawable != null) {
                // mutate() gives this drawable its own state, so the color filter does not tint
                // other views that use the same resource.
                drawable.mutate().setColorFilter(colorFilter);
            }

            tag_count.setBackground(drawable);
            tag_count.setText("TAGS " + tags.size());
            // The AND style gets 10dp of right padding and the other style gets 16dp.
            tag_count.setPadding(Utils.dp2px(10), 0, Utils.dp2px(tagOperator.equals(" AND ") ? 10 : 16), 0);

        } else {
            tag_count.setBackgroundResource(R.drawable.rounded_primary_n);
            tag_count.setText("TAGS");
            tag_count.setPadding(Utils.dp2px(10), 0, Utils.dp2px(10), 0);
        }
    }

    /**
     * Picks the tag whose color styles the badge. It walks the tags in the order getAllTagPos
     * returns and takes the first one that is in the selection; if none matches, it looks up
     * tags.get(0) by name, so tags must be non-empty.
     */
    private Tag getFirstTag() {
        List<Tag> allTagPos = Utils.db.getAllTagPos();

        for (Tag tagColor : allTagPos) {
            if (tags.contains(tagColor.getName())) {
                return tagColor;
            }
        }
        return Utils.db.getTagByName(tags.get(0));
    }

    protected void setCalendarPoint() {
        Map<String, com.zenreno.lib.yearcalendar.Calendar> schemeCalendar = getSchemeCalendar();
        mCalendarView.setSchemeDate(schemeCalendar);
    }

    private Map<String, com.zenreno.lib.yearcalendar.Calendar> getSchemeCalendar() {
        Map<String, com.zenreno.lib.yearcalendar.Calendar> map = new HashMap<>();
        // With no tag filter all points are loaded; otherwise the database filters by the tag list
        // joined with tagOperator.
        List<String> pointList = tags.isEmpty() ? Utils.db.getAllPointList(mSortBy) :
                Utils.db.getAllPointListByTagList(mSortBy, tagOperator, tags);

        for (String point : pointList) {
            com.zenreno.lib.yearcalendar.Calendar calendar = new com.zenreno.lib.yearcalendar.Calendar();
            // The first whitespace-separated token of each point is a dash-separated year, month
            // and day. Its parts fill the calendar fields and the token itself is the map key, so
            // several points on the same day collapse to one mark.
            String[] array = point.split("\\s+");
            String[] date = array[0].split("-");
            calendar.setYear(Integer.parseInt(date[0]));
            calendar.setMonth(Integer.parseInt(date[1]));
            calendar.setDay(Integer.parseInt(date[2]));
            map.put(array[0], calendar);
        }

        return map;
    }

    @Override
    public void onCalendarOutOfRange(com.zenreno.lib.yearcalendar.Calendar calendar) {
    }

    @Override
    public void onYearChange(int year) {
        mTextYear.setText(String.valueOf(year));
    }


    @Override
    public void onCalendarSelect(int year, int month) {
        // The launching intent is reused as the result, so its original extras go back too, with
        // selectedYear and selectedMonth added.
        Intent intent = getIntent();
        intent.putExtra("selectedYear", year);
        intent.putExtra("selectedMonth", month);
        setResult(RESULT_OK, intent);
        finish();
    }

    private ArrayList<String> cloneTag() {
        // ArrayList.clone makes a shallow copy, so the snapshot is a separate list and later edits
        // to tags do not show up in mTags.
        return  (ArrayList<String>) tags.clone();
    }

    /**
     * Click handler that dispatches on the clicked view's id: the tag frame opens the tag dialog,
     * the month button closes this screen and the title opens the year picker.
     */
    public void toolbar(View view) {
        switch (view.getId()) {
            case R.id.tag_frame:
                // The snapshot must be taken before the dialog can edit tags, or the select
                // listener would see no change.
                mTags = cloneTag();
                sDialog = new STagBottomDialog(this, getString(R.string.memo_054), getString(R.string.dialog_16), getString(R.string.dialog_15),
                        doNotSelectTagClickListener, selectTagClickListener, tags);
                sDialog.show();
                break;

            case R.id.toolbar_month:
                YearCalendarActivity.this.finish();
                break;

            case R.id.toolbar_title:
                // The title only ever holds a year this class wrote, so parsing it gives the year
                // currently shown.
                int old = Integer.parseInt(mTextYear.getText().toString());

                YearPicker yearPicker = new YearPicker(this, old);
                yearPicker.setOnDismissListener(dialog -> {
                    int newYear = yearPicker.selectedYear;
                    // The calendar scrolls only when the picker was confirmed with a different
                    // year inside 1900–2100. A year out of that range shows a toast and leaves the
                    // view unchanged.
                    if (yearPicker.isOK) {
                        if(old != newYear) {
                            if (newYear >= 1900 && newYear <= 2100) {
                                mTextYear.setText(String.valueOf(newYear));
                                mCalendarView.scrollToYear(newYear);
                            } else {
                                Utils.showToast(this, getString(R.string.N_disabledString));
                            }
                        }
                    }
                });
                yearPicker.show();
                break;
        }
    }

    /**
     * Clear button: when a filter was active before the dialog opened, it drops the filter,
     * empties the stored tag string and reloads the marks. Otherwise it only empties the shared
     * list in place, because nothing was filtered before.
     */
    private final View.OnClickListener doNotSelectTagClickListener = view -> {
        if (!mTags.isEmpty()) {
            tags = new ArrayList<>();
            Utils.savePrefs("CalendarTagString", "");
            setTagColor();
            updateSchemeDate();
        } else {
            tags.clear();
        }
        sDialog.dismiss();
    };

    private final View.OnClickListener selectTagClickListener = view -> {
        // Confirming with no tags shows a toast and keeps the dialog open.
        if (tags.isEmpty()) {
            Utils.showToast(this,getString(R.string.memo_064));

        } else {
            // The selection is saved and the marks reloaded only when the operator or the tag list
            // differs from the state before the dialog opened.
            if (!tagOperator.equals(sDialog.getTagOperator()) ||
                    !Utils.equalLists(tags, mTags)) {
                tagOperator = sDialog.getTagOperator();
                saveTagString();
                setTagColor();
                updateSchemeDate();
            }
            sDialog.dismiss();
        }
    };

    private void updateSchemeDate() {
        Map<String, com.zenreno.lib.yearcalendar.Calendar> schemeCalendar = getSchemeCalendar();
        mCalendarView.setSchemeDate(schemeCalendar);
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
                // Finishes without setResult, so the caller gets no selected month.
                YearCalendarActivity.this.finish();
            }
        });
    }
}
