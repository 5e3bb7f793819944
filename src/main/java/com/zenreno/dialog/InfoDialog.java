/*
 * Shows the update notice layout in the Dialog style; onCreate wires only the close button, which
 * dismisses the dialog, so nothing is handed back to the caller.
 */
package com.zenreno.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zenreno.tagndiary.R;

@SuppressLint("NonConstantResourceId")
public class InfoDialog extends Dialog{

    private int mode;
    private Context context;

    public InfoDialog(Context context, int mode) {

        super(context, R.style.Dialog);

        this.context = context;
        this.mode = mode;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        findViewById(R.id.info_close).setOnClickListener(v -> dismiss());

    }
}
