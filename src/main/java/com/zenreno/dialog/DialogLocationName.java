/*
 * Asks for a location name, prefilled with the current address text. On the positive button, a
 * non-blank name that differs from the original replaces the stored text and sets isOK. Both
 * buttons close the dialog, and the caller reads getAddressStr and isOK afterwards.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreno.tagndiary.R;

public class DialogLocationName extends Dialog implements View.OnClickListener {

    private Context c;
    private String addressStr;
    private boolean isOK;
    private EditText location_name;

    public DialogLocationName(Context c, String addressStr) {
        super(c, R.style.Dialog);
        this.c = c;
        this.addressStr = addressStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_location_name);

        TextView positive = findViewById(R.id.positive);
        TextView negative = findViewById(R.id.negative);

        positive.setText(c.getString(R.string.dialog_03));
        negative.setText(c.getString(R.string.dialog_01));

        positive.setOnClickListener(this);
        negative.setOnClickListener(this);

        location_name = findViewById(R.id.location_name_edit);

        // A null or empty address leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(addressStr)) {
            location_name.setText(addressStr);
        }

        location_name.requestFocus();
        // Puts the cursor after any prefilled text, so typing appends to it.
        location_name.setSelection(location_name.length());
    }

    public void setAddressStr(String addressStr) {
        this.addressStr = addressStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.negative:
                dismiss();
                break;
            case R.id.positive:
                String name = location_name.getText().toString();
                // A blank or unchanged name still dismisses, but isOK stays false and the original
                // text is kept.
                if (name.trim().length() > 0 && !name.equals(addressStr)) {
                    setAddressStr(name);
                    isOK = true;
                }
                dismiss();
                break;
        }
    }

    public String getAddressStr() {
        return addressStr;
    }

    public boolean isOK() {
        return isOK;
    }

}
