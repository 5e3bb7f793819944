package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenreno.tagndiary.R;

/**
 * Drive sync dialog. Type 1 lets the user choose between backing up this device's diary (getSync
 * 1) and restoring the Drive's (getSync 2), with a negative and a positive listener; other types
 * only show the message with one button. The listeners dismiss the dialog themselves.
 */
public class SyncDialog extends Dialog {
    private final int type;
    private final String title, content;
    private final View.OnClickListener negativeListener, positiveListener;
    private int sync;

    public SyncDialog(Context context, int type, String title, String content, View.OnClickListener positiveListener) {
        this(context, type, title, content, null, positiveListener);
    }

    public SyncDialog(Context context, int type, String title, String content,
                      View.OnClickListener negativeListener, View.OnClickListener positiveListener) {
        super(context, R.style.Dialog);
        this.type = type;
        this.title = title;
        this.content = content;
        this.negativeListener = negativeListener;
        this.positiveListener = positiveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sync);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_content)).setText(content);

        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        if (type == 1) {
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> sync = checkedId == R.id.radio_01 ? 1 : 2);
        } else {
            radioGroup.setVisibility(View.GONE);
        }

        View negative = findViewById(R.id.negative);
        if (negativeListener == null) negative.setVisibility(View.GONE);
        else negative.setOnClickListener(negativeListener);
        findViewById(R.id.positive).setOnClickListener(positiveListener);
    }

    /** 1 = back up, 2 = restore, 0 while nothing is chosen. */
    public int getSync() {
        return sync;
    }
}
