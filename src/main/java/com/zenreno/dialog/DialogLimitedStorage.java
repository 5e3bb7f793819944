/*
 * Lets the user set a size limit in MB or GB for one of three stored settings chosen by mode: 1
 * uses the video key, 2 the audio key and anything else the file key. onCreate reads the current
 * byte count and shows it in a readable unit, and tapping the unit label toggles it. The positive
 * button parses the number, converts it back to bytes, saves it and sets isOK for the caller to
 * read after dismissal.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.regex.Pattern;

public class DialogLimitedStorage extends Dialog implements View.OnClickListener {

    /**
     * Bytes per megabyte (2^20); GB is 2^30, which still fits in an int.
     */
    public static final int MB = 1048576;
    public static final int GB = MB * 1024;

    private Context c;
    private int mode;
    private boolean isOK;

    private EditText input;
    private TextView unit;

    public DialogLimitedStorage(Context context, int mode) {
        super(context, R.style.Dialog);
        c = context;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_storage_limit);

        findViewById(R.id.positive).setOnClickListener(this);
        findViewById(R.id.negative).setOnClickListener(this);

        TextView title = findViewById(R.id.dialog_title);
        title.setText(mode == 1 ? c.getString(R.string.title_20)
                : mode == 2 ? c.getString(R.string.memo_088)
                : c.getString(R.string.ss_016));
        input = findViewById(R.id.dialog_input);
        unit = findViewById(R.id.dialog_unit);
        unit.setOnClickListener(this);

        long size;

        // Defaults to 200 MB in bytes when nothing is stored; the int product is widened to long.
        if (mode == 1) {
            size = Utils.pref.getLong("limitedStorageVideo", 200 * MB);
        } else if (mode == 2) {
            size = Utils.pref.getLong("limitedStorageAudio", 200 * MB);
        } else {
            size = Utils.pref.getLong("limitedStorageFile", 200 * MB);
        }

        // A stored size of zero or less leaves the field empty and the unit text as the layout
        // sets it.
        if (size > 0) {
            if (size < GB) {
                input.setText(String.valueOf(Math.round(((float) size) / MB)));
                unit.setText("MB");
            } else {
                // Rounds to two decimals: 1610612736 bytes gives 150 after scaling, then 150/100f,
                // shown as 1.5 GB.
                input.setText(String.valueOf(Math.round(((float) size) / GB * 100) / 100f));
                unit.setText("GB");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_unit:
                String str = unit.getText().toString();
                unit.setText(str.equals("MB") ? "GB" : "MB");
                break;
            case R.id.positive:
                // Commas become dots, so input such as 1,5 parses the same as 1.5.
                String str_size = input.getText().toString().replace(',', '.').trim();

                if (str_size.length() > 0 && isDecimalValid(str_size)) {
                    double size = Double.parseDouble(str_size);
                    // Math.round yields bytes as a long; 1.5 with GB selected saves 1610612736.
                    saveDecimalData(unit.getText().toString().equals("MB")
                            ? Math.round(size * MB) : Math.round(size * GB));
                    isOK = true;
                    dismiss();

                } else {
                    Utils.showToast(c, c.getString(R.string.ss_027));
                }

                break;
            case R.id.negative:
                dismiss();
                break;
        }
    }

    /**
     * Accepts 1 to 20 digits with an optional fraction of 1 to 20 digits; signs, exponents and a
     * leading dot are rejected.
     */
    private boolean isDecimalValid(String str) {
        Pattern pattern = Pattern.compile("\\d{1,20}(\\.\\d{1,20})?");
        return pattern.matcher(str).matches();
    }

    private void saveDecimalData(long size) {
        if (mode == 1) {
            Utils.savePrefs("limitedStorageVideo", size);
        } else if (mode == 2) {
            Utils.savePrefs("limitedStorageAudio", size);
        } else {
            Utils.savePrefs("limitedStorageFile", size);
        }
    }

    public boolean isOK() {
        return isOK;
    }
}
