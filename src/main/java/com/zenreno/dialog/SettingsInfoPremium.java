/*
 * Shows the premium information layout in a dialog with a fade-in window animation and a
 * white-tinted status bar; tapping the info_close view dismisses it.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class SettingsInfoPremium extends Dialog {
    private Context context;

    public SettingsInfoPremium(@NonNull Context context) {
        super(context, R.style.BottomPager);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_info_premium);
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);
        Utils.customStatusBarColor(this, R.color.white_background, false);

        // This is the only close control wired here; the system back action follows Dialog's
        // default cancel handling.
        findViewById(R.id.info_close).setOnClickListener(v -> dismiss());
    }
}
