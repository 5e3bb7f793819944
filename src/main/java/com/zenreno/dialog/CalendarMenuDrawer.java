/*
 * Side drawer dialog for calendar display settings: sort order, lines per entry, and the
 * background, rich-text and tag toggles. The constructor reads the current values from
 * preferences, and onCreate sizes the window as a 220dp full-height panel at the top end before
 * initUI wires the views. Sort and toggle changes are saved as they happen, while the line count
 * is saved only when the owner calls saveListLines. After dismissal the owner reads getNavItemId
 * to learn whether the first nav item was tapped.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenreno.lib.indicatorseekbar.IndicatorSeekBar;
import com.zenreno.lib.indicatorseekbar.OnSeekChangeListener;
import com.zenreno.lib.indicatorseekbar.SeekParams;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class CalendarMenuDrawer extends Dialog {
    private Context context;
    private IndicatorSeekBar lineSeekBar;
    private TextView tvTickError, tvLines;
    private CheckBox check_03, check_04, check_05;
    /**
     * navItemId and thumbPos stay -1 until the user taps the nav item or drags the seek bar, and
     * getNavItemId and saveListLines treat -1 as nothing chosen.
     */
    private int mOrder, mSortBy, calLines, navItemId = -1, thumbPos = -1;
    private boolean calBackground, calRichText, calTags, listSimply, listMonthly;
    private View front;

    public CalendarMenuDrawer(Context context) {
        super(context, R.style.MemuDrawer);

        this.context = context;
        mSortBy = Utils.pref.getInt("calendarSortBy", 0);
        calLines = Utils.pref.getInt("calendarLines", 3);
        calBackground = Utils.pref.getBoolean("calendarBackground", true);
        calRichText = Utils.pref.getBoolean("calendarRichText", true);
        calTags = Utils.pref.getBoolean("calendarTags", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_nav);

        getWindow().getAttributes().windowAnimations = R.style.MenuDrawerAnimation;
        getWindow().setLayout(Utils.dp2px(220), WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.TOP | Gravity.END);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        initUI();
    }

    private void initUI() {
        check_03 = findViewById(R.id.check_03);
        check_04 = findViewById(R.id.check_04);
        check_05 = findViewById(R.id.check_05);

        findViewById(R.id.menu_nav_back).setOnClickListener(v -> dismiss());

        findViewById(R.id.menu_nav_01).setOnClickListener(mClickListener);

        check_03.setOnClickListener(checkClickListener);
        check_04.setOnClickListener(checkClickListener);
        check_05.setOnClickListener(checkClickListener);

        lineSeekBar = findViewById(R.id.lines_seekBar);
        tvTickError = findViewById(R.id.tick_text_error);
        tvLines = findViewById(R.id.tv_lines);
        front = findViewById(R.id.menu_front);

        setLineSeekBarListener();
        // calLines is the stored line count, where Integer.MAX_VALUE is the value saveListLines
        // writes for the last tick.
        initLinesSeekBarProgress(calLines);
        initMenuItem();
        listSimplyMenu(listSimply);
    }

    private void initMenuItem() {
        // Only 0 and 1 check a radio button; any other stored value leaves both unchecked.
        switch (mSortBy) {
            case 0:
                ((RadioButton)findViewById(R.id.radio_01)).setChecked(true);
                break;
            case 1:
                ((RadioButton)findViewById(R.id.radio_02)).setChecked(true);
                break;
        }

        ((RadioGroup)findViewById(R.id.radioGroup_01)).setOnCheckedChangeListener((group, selectId) -> {
            switch (selectId) {
                case R.id.radio_01:
                    Utils.savePrefs("calendarSortBy", 0);
                    break;
                case R.id.radio_02:
                    Utils.savePrefs("calendarSortBy", 1);
                    break;
            }
        });

        check_03.setChecked(calBackground);
        check_04.setChecked(calRichText);
        check_05.setChecked(calTags);
    }

    private void setLineSeekBarListener() {
        lineSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only user drags are recorded; thumb position 5, which saveListLines maps to
                // Integer.MAX_VALUE, shows the error text.
                if(seekParams.fromUser){
                    CalendarMenuDrawer.this.thumbPos = seekParams.thumbPosition;

                    tvTickError.setVisibility(CalendarMenuDrawer.this.thumbPos == 5 ?
                            View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }

    private final View.OnClickListener checkClickListener = view -> {
        // The CheckBox has already toggled itself before this runs. A click inside the click
        // interval toggles it back and saves nothing; otherwise isChecked is the new value to
        // store.
        if (!Utils.clickInterval()) {
            ((CheckBox) view).toggle();
            return;
        }
        switch (view.getId()) {
            case R.id.check_03:
                Utils.savePrefs("calendarBackground", check_03.isChecked());
                break;

            case R.id.check_04:
                Utils.savePrefs("calendarRichText", check_04.isChecked());
                break;

            case R.id.check_05:
                Utils.savePrefs("calendarTags", check_05.isChecked());
                break;
        }
    };

    private final View.OnClickListener mClickListener = view -> {
        // Only menu_nav_01 is wired to this listener; recording its id lets the owner act after
        // dismiss.
        if (!Utils.clickInterval()) return;
        int id = view.getId();

        if (id == R.id.menu_nav_01) {
            navItemId = view.getId();
            dismiss();
        }
    };

    public void initLinesSeekBarProgress(int lines) {
        lineSeekBar.setProgress(lines);
        // Shows the error text when the stored value is Integer.MAX_VALUE, matching the thumb-5
        // case in the seek listener.
        tvTickError.setVisibility(lines == Integer.MAX_VALUE ? View.VISIBLE : View.GONE);
    }

    /**
     * When true, greys out the tag toggle, the seek bar thumb and its label and shows the front
     * overlay view; when false, restores the normal colors and hides the overlay.
     */
    private void listSimplyMenu(boolean isMemoSimply) {
        if (isMemoSimply) {
            check_05.setTextColor(ContextCompat.getColor(context, R.color.grey_03));
            check_05.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.oval_dot_grey03, 0);
            lineSeekBar.thumbColor(ContextCompat.getColor(context, R.color.grey_03));
            tvLines.setTextColor(ContextCompat.getColor(context, R.color.grey_03));
            front.setVisibility(View.VISIBLE);

        } else {
            check_05.setTextColor(ContextCompat.getColor(context, R.color.date_grey));
            check_05.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.oval_dot_indigo_s, 0);
            lineSeekBar.thumbColor(ContextCompat.getColor(context, R.color.colorAccent));
            tvLines.setTextColor(ContextCompat.getColor(context, R.color.date_grey));
            front.setVisibility(View.GONE);
        }
    }

    public int getNavItemId() {
        return navItemId;
    }

    /**
     * Maps the last dragged thumb position to a line count: position p saves p + 3, so 0 gives 3
     * and 4 gives 7, and position 5 saves Integer.MAX_VALUE. Nothing is written when the bar was
     * never dragged.
     */
    public void saveListLines() {
        if (thumbPos != -1) {
            int lines = thumbPos == 5 ? Integer.MAX_VALUE : (thumbPos + 3);
            Utils.savePrefs("calendarLines", lines);
        }
    }
}
