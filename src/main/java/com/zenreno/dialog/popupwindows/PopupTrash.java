/*
 * Shows a menu in the top end corner whose three entries call methods on the hosting screen and
 * then close the popup. The context passed in must be a TrashActivity, because every matched click
 * casts it to one and throws ClassCastException otherwise.
 */
package com.zenreno.dialog.popupwindows;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenreno.dialog.CustomDialog;
import com.zenreno.group2.TrashActivity;
import com.zenreno.tagndiary.R;

public class PopupTrash extends Dialog implements View.OnClickListener {
    private Context context;
    private boolean isSelection;
    private CustomDialog mCustomDialog;

    public PopupTrash(Context context, boolean isSelection) {
        super(context, R.style.PopupMenu);
        this.context = context;
        this.isSelection = isSelection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_trash);

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.dimAmount = 0.5f;
        lpWindow.gravity = Gravity.END | Gravity.TOP;
        lpWindow.windowAnimations = R.style.DialogAnimationZoomOn;

        TextView menuItem02 = findViewById(R.id.menu_item_02);
        TextView menuItem05 = findViewById(R.id.menu_item_05);
        TextView menuItem06 = findViewById(R.id.menu_item_06);

        menuItem02.setOnClickListener(this);
        menuItem05.setOnClickListener(this);
        menuItem06.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case calls the activity directly, so the action has run before the delayed
            // dismiss below.
            case R.id.menu_item_02 :
                ((TrashActivity) context).menuRestoreAll();
                break;
            case R.id.menu_item_05 :
                ((TrashActivity) context).menuEmptyTrash();
                break;
            case R.id.menu_item_06 :
                ((TrashActivity)context).TrashListItemLongClick(-1);
                break;
        }
        // Closes 50 ms later through a Handler on the clicking thread's looper, and does so for
        // every click, even one whose id matches no case.
        new Handler().postDelayed(() -> dismiss(), 50);
    }

}
