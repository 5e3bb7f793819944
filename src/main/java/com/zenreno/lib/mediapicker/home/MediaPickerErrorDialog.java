/*
 * Shows a one-button dialog with a fixed title and a caller-supplied message. The visible button
 * runs the caller's listener and the second button is hidden.
 */
package com.zenreno.lib.mediapicker.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenreno.tagndiary.R;

public class MediaPickerErrorDialog extends Dialog {

    private Context context;
    private String mMessage;
    private View.OnClickListener mOnClickListener;

    /**
     * The listener is attached straight to the button, so the dialog stays open unless the
     * listener dismisses it.
     */
    public MediaPickerErrorDialog(Context context, String message, View.OnClickListener listener) {
        super(context, R.style.Dialog);
        this.context = context;
        this.mMessage = message;
        this.mOnClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound in onCreate, which runs on the first show, so the message must be given
        // to the constructor.
        setContentView(R.layout.dialog_custom);

        TextView title = (TextView) findViewById(R.id.dialog_title);
        TextView content = (TextView) findViewById(R.id.dialog_content);
        TextView positive = (TextView) findViewById(R.id.positive);
        TextView negative = (TextView) findViewById(R.id.negative);

        title.setText(context.getString(R.string.file_36));
        content.setText(mMessage);
        positive.setText(context.getString(R.string.dialog_03));

        positive.setOnClickListener(mOnClickListener);

        negative.setVisibility(View.GONE);
    }
}
