/*
 * Shows the permission information screen in a dialog; a toolbar titled from a string resource
 * offers a back icon that dismisses it.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenreno.tagndiary.R;

public class SettingsInfoPermission extends Dialog {
    private Context context;

    public SettingsInfoPermission(@NonNull Context context) {
        super(context, R.style.BottomPager);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);
        setContentView(R.layout.settings_info_permission);

        // The title comes from the context given to the constructor, so it follows that context's
        // locale.
        String title = context.getString(R.string.info_24);
        initToolbar(title);
    }

    /**
     * Relies on setContentView having run in onCreate, as findViewById searches the inflated
     * layout.
     */
    private void initToolbar(String title) {
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(title);
        ImageView toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        toolbar_close.setImageResource(R.drawable.ic_action_back_a);
        toolbar_close.setOnClickListener(v -> dismiss());
    }
}
