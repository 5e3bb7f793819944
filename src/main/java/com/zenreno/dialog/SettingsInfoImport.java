/*
 * Shows a static import help screen as a dialog with a white-tinted status bar and a close
 * control; for the Korean or Japanese app language, one illustration is replaced by a matching
 * localized drawable.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class SettingsInfoImport extends Dialog {
    private Context context;

    public SettingsInfoImport(@NonNull Context context) {
        super(context, R.style.BottomPager);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_info_import);
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);
        Utils.customStatusBarColor(this, R.color.white_background, false);

        ImageView import_image = findViewById(R.id.saf_import_05);
        // Any other language keeps whatever image the layout defines for saf_import_05.
        if (Utils.language.equals("ko")) {
            import_image.setImageResource(R.drawable.saf_import_05_ko);
        } else if (Utils.language.equals("ja")) {
            import_image.setImageResource(R.drawable.saf_import_05_ja);
        }

        findViewById(R.id.saf_close).setOnClickListener(v -> dismiss());
    }
}
