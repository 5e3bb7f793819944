/*
 * Presents a single-choice dialog in two modes and reports the picked integer and whether the user
 * confirmed. Mode 1 lists five date formats rendered from today's date. Mode 2 hides three buttons
 * and offers two calendar options whose values are 1 and 2 rather than 0 and 1. onCreate checks
 * the button for the initial value before attaching the change listener, and onCheckedChanged maps
 * button ids back to values. Callers read getPage and isDone after dismissal.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;

public class RadioDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private int mValue;
    private int mode;
    /**
     * Set only by the two buttons, so closing any other way leaves it false. Callers should treat
     * getPage as meaningful only when this is true.
     */
    private boolean isDone;

    public RadioDialog(Context context, int value, int mode) {
        super(context, R.style.Dialog);
        mValue = value;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_radio);
        TextView dialog_title = findViewById(R.id.dialog_title);
        TextView positive = findViewById(R.id.positive);
        TextView negative = findViewById(R.id.negative);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);

        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        RadioButton radio_01 = findViewById(R.id.radio_01);
        RadioButton radio_02 = findViewById(R.id.radio_02);
        RadioButton radio_03 = findViewById(R.id.radio_03);
        RadioButton radio_04 = findViewById(R.id.radio_04);
        RadioButton radio_05 = findViewById(R.id.radio_05);
        if (mode == 2) {
            radio_03.setVisibility(View.GONE);
            radio_04.setVisibility(View.GONE);
            radio_05.setVisibility(View.GONE);
        }
        // Clearing first means a value with no matching case, such as 5 in mode 1 or 0 in mode 2,
        // shows nothing checked while mValue keeps the value that was passed in.
        radioGroup.clearCheck();
        switch (mode) {
            case 1:
                dialog_title.setText(R.string.setting_176);
                Calendar cal = Calendar.getInstance();
                // Each label is the current date written in that pattern with the US locale, so
                // every option previews its format on today's date instead of describing it.
                radio_01.setText(DateUtils.format(cal, "%yy%.%mm%.%dd%", Locale.US));
                radio_02.setText(DateUtils.format(cal, "%mm%.%dd%.%yy%", Locale.US));
                radio_03.setText(DateUtils.format(cal, "%dd%.%mm%.%yy%", Locale.US));
                radio_04.setText(DateUtils.format(cal, "%MM% %d%, %yy%", Locale.US));
                radio_05.setText(DateUtils.format(cal, "%d% %MM% %yy%", Locale.US));
                switch (mValue) {
                    case 0:
                        radio_01.setChecked(true);
                        break;
                    case 1:
                        radio_02.setChecked(true);
                        break;
                    case 2:
                        radio_03.setChecked(true);
                        break;
                    case 3:
                        radio_04.setChecked(true);
                        break;
                    case 4:
                        radio_05.setChecked(true);
                        break;
                }
                break;
            case 2:
                dialog_title.setText(R.string.setting_53);
                radio_01.setText(R.string.calendar_08);
                radio_02.setText(R.string.calendar_09);
                switch (mValue) {
                    case 1:
                        radio_01.setChecked(true);
                        break;
                    case 2:
                        radio_02.setChecked(true);
                        break;
                }
                break;
        }
        // Attached last so the programmatic check above does not pass through the handler.
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_01:
                if (mode == 2) {
                    mValue = 1;
                } else {
                    mValue = 0;
                }
                break;
            case R.id.radio_02:
                if (mode == 2) {
                    mValue = 2;
                } else {
                    mValue = 1;
                }
                break;
            case R.id.radio_03:
                mValue = 2;
                break;
            case R.id.radio_04:
                mValue = 3;
                break;
            case R.id.radio_05:
                mValue = 4;
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positive:
                isDone = true;
                dismiss();
                break;
            case R.id.negative:
                isDone = false;
                dismiss();
                break;
        }
    }

    /**
     * Holds the initial value until the selection changes, so confirming without touching the
     * buttons returns the value passed to the constructor.
     */
    public int getPage() {
        return mValue;
    }

    public boolean isDone() {
        return isDone;
    }

}
