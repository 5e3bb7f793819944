/*
 * Side drawer for list display options: sort field, sort order, five on/off flags and the number
 * of preview lines. The constructor receives the current values, and initUI checks the matching
 * controls before attaching listeners. Every radio or check change is written at once to
 * preferences through Utils.savePrefs. The line count works differently: the seek bar only records
 * the dragged tick in thumbPos, and saveListLines is what stores it. Clicking one of three
 * navigation items records its view id for getNavItemId and dismisses the drawer.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

public class MenuDrawer extends Dialog {

    /**
     * Stays -1 unless one of the three navigation items closed the drawer, so a navigation pick
     * can be told apart from a plain dismiss.
     */
    private int navItemId = -1;
    /**
     * Only thumbPos starts at -1, which means the user has not dragged the seek bar; the other
     * three are set from the constructor.
     */
    private int mSortBy, mOrder, listLines, thumbPos = -1;
    private boolean listMonthly, listSimply, listBackground, listRichText, listTags;
    private IndicatorSeekBar lineSeekBar;
    private CheckBox check_01, check_02, check_03, check_04, check_05;
    private TextView tvTickError, tvLines;
    private View front;
    private Context context;

    public MenuDrawer(Context context, int mSortBy, int mOrder, int listLines,
                      boolean listMonthly, boolean listSimply, boolean listBackground, boolean listRichText, boolean listTags) {

        super(context, R.style.MemuDrawer);

        this.context = context;
        this.mSortBy = mSortBy;
        this.mOrder = mOrder;
        this.listLines = listLines;
        this.listMonthly = listMonthly;
        this.listSimply = listSimply;
        this.listBackground = listBackground;
        this.listRichText = listRichText;
        this.listTags = listTags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_nav);

        getWindow().getAttributes().windowAnimations = R.style.MenuDrawerAnimation;
        // The drawer is 220 dp wide and full height (-1 is MATCH_PARENT), pinned to the top end
        // with a transparent window background.
        getWindow().setLayout(Utils.dp2px(220), -1);
        getWindow().setGravity(Gravity.TOP | Gravity.END);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initUI();
    }

    private void initUI() {

        check_01 = findViewById(R.id.check_01);
        check_02 = findViewById(R.id.check_02);
        check_03 = findViewById(R.id.check_03);
        check_04 = findViewById(R.id.check_04);
        check_05 = findViewById(R.id.check_05);

        findViewById(R.id.menu_nav_back).setOnClickListener(v -> dismiss());
        findViewById(R.id.menu_nav_01).setOnClickListener(mClickListener);
        findViewById(R.id.menu_nav_02).setOnClickListener(mClickListener);
        findViewById(R.id.menu_nav_03).setOnClickListener(mClickListener);

        check_01.setOnClickListener(checkClickListener);
        check_02.setOnClickListener(checkClickListener);
        check_03.setOnClickListener(checkClickListener);
        check_04.setOnClickListener(checkClickListener);
        check_05.setOnClickListener(checkClickListener);

        lineSeekBar = findViewById(R.id.lines_seekBar);
        tvTickError = findViewById(R.id.tick_text_error);
        tvLines = findViewById(R.id.tv_lines);
        front = findViewById(R.id.menu_front);

        // Initial values are applied before setLinesSeekBarListener runs, and onSeeking ignores
        // changes not made by the user, so restoring the saved line count never sets thumbPos.
        initMenuItem();
        listSimplyMenu(listSimply);
        initLinesSeekBar(listLines);
        setLinesSeekBarListener();

    }

    private void initMenuItem() {

        // A value other than 0 or 1 leaves both radio buttons of the group unchecked.
        switch (mSortBy) {

            case 0:

                ((RadioButton) findViewById(R.id.radio_01)).setChecked(true);

                break;

            case 1:

                ((RadioButton) findViewById(R.id.radio_02)).setChecked(true);

                break;

        }

        switch (mOrder) {

            case 0:

                ((RadioButton) findViewById(R.id.radio_04)).setChecked(true);

                break;

            case 1:

                ((RadioButton) findViewById(R.id.radio_05)).setChecked(true);

                break;

        }

        // The listeners are attached only after the saved choice is checked, so restoring state
        // does not write the same preference back.
        RadioGroup radio_01 = findViewById(R.id.radioGroup_01);
        RadioGroup radio_02 = findViewById(R.id.radioGroup_02);

        radio_01.setOnCheckedChangeListener((radioGroup, i) -> {

            switch (i) {

                case R.id.radio_01:

                    Utils.savePrefs("listSortBy", 0);

                    break;

                case R.id.radio_02:

                    Utils.savePrefs("listSortBy", 1);

                    break;

            }
        });

        radio_02.setOnCheckedChangeListener((radioGroup, i) -> {

            switch (i) {

                case R.id.radio_04:

                    Utils.savePrefs("listOrder", 0);

                    break;

                case R.id.radio_05:

                    Utils.savePrefs("listOrder", 1);

                    break;

            }
        });

        // setChecked does not fire the click listeners, so these restorations save nothing.
        check_01.setChecked(listMonthly);
        check_02.setChecked(listSimply);
        check_03.setChecked(listBackground);
        check_04.setChecked(listRichText);
        check_05.setChecked(listTags);

    }

    private void setLinesSeekBarListener() {

        lineSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                if (seekParams.fromUser) {

                    thumbPos = seekParams.thumbPosition;
                    // The warning text appears only at tick 5, the tick that saveListLines stores
                    // as Integer.MAX_VALUE.
                    tvTickError.setVisibility(thumbPos == 5 ? View.VISIBLE : View.GONE);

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

    /**
     * Moves the bar to the given progress and shows the warning only for the Integer.MAX_VALUE
     * line count; it leaves thumbPos alone, so on its own it causes no save.
     */
    public void initLinesSeekBar(int lines) {

        this.lineSeekBar.setProgress(lines);
        this.tvTickError.setVisibility(lines == Integer.MAX_VALUE  ? View.VISIBLE : View.GONE);

    }

    // Greys out the line-count controls while the simple list is on
    private void listSimplyMenu(boolean bool) {

        if (bool) {

            int color = ContextCompat.getColor(context, R.color.grey_03);

            lineSeekBar.thumbColor(color);
            tvLines.setTextColor(color);

            front.setVisibility(View.VISIBLE);

        } else {

            int color = ContextCompat.getColor(context, R.color.date_grey);

            lineSeekBar.thumbColor(ContextCompat.getColor(context, R.color.colorAccent));
            tvLines.setTextColor(color);

            front.setVisibility(View.GONE);

        }

    }

    private View.OnClickListener mClickListener = view -> {

        // Taps that Utils.clickInterval rejects are ignored, which leaves navItemId unchanged and
        // the drawer open.
        if (Utils.clickInterval()) {

            switch (view.getId()) {

                case R.id.menu_nav_01:

                case R.id.menu_nav_02:

                case R.id.menu_nav_03:

                    // All three items share this branch, and the view id itself is what
                    // getNavItemId later returns.
                    navItemId = view.getId();
                    dismiss();

                    break;

            }

        }
    };

    private View.OnClickListener checkClickListener = view -> {

        // Each accepted tap stores the box's new checked state under that box's own preference
        // key.
        if (Utils.clickInterval()) {

            switch (view.getId()) {

                case R.id.check_01:

                    Utils.savePrefs("listMonthly", check_01.isChecked());

                    break;

                case R.id.check_02:

                    Utils.savePrefs("listSimply", check_02.isChecked());
                    // Only the simple-list option also changes other controls, re-tinting the line
                    // controls at once.
                    listSimplyMenu(check_02.isChecked());

                    break;

                case R.id.check_03:

                    Utils.savePrefs("listBackground", check_03.isChecked());

                    break;

                case R.id.check_04:

                    Utils.savePrefs("listRichText", check_04.isChecked());

                    break;

                case R.id.check_05:

                    Utils.savePrefs("listTags", check_05.isChecked());

                    break;

            }
        } else {

            // The click was ignored, so the box returns to its stored state.
            ((CheckBox) view).toggle();

        }
    };

    public int getNavItemId() {
        return navItemId;
    }

    /**
     * Does nothing while thumbPos is still -1, so an untouched bar keeps the stored value.
     * Otherwise a tick maps to a line count by adding 3: tick 0 gives 3 lines, tick 4 gives 7, and
     * tick 5 gives Integer.MAX_VALUE.
     */
    public void saveListLines() {

        if (thumbPos != -1) {

            int lines;

            // The last tick stands for no line limit
            if (thumbPos == 5) {

                lines = Integer.MAX_VALUE;

            } else {

                lines = thumbPos + 3;

            }

            Utils.savePrefs("listLines", lines);

        }
    }
}
