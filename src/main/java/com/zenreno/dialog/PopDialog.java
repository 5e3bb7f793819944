/*
 * Shows a promotional dialog whose image and text both close it and open another app's store
 * listing. A checkbox row saves its state as the boolean preference "adPOP2" on every toggle, and
 * the positive button only closes the dialog.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class PopDialog extends Dialog {

    private Context context;

    public PopDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pop);

        ImageView adImageView = findViewById(R.id.ad_imageView);
        adImageView.setOnClickListener(view -> {
            dismiss();
            goAppPage();
        });

        findViewById(R.id.ad_text_layout).setOnClickListener(view -> {
            dismiss();
            goAppPage();
        });

        // The checkbox is found by androidx.appcompat's id constant, not by the app's own R. The
        // whole row toggles it, and the new state is saved at once rather than on close.
        CheckBox checkBox = findViewById(androidx.appcompat.R.id.checkbox);
        findViewById(R.id.checkbox_layout).setOnClickListener(view -> {
            checkBox.setChecked(!checkBox.isChecked());
            Utils.savePrefs("adPOP2", checkBox.isChecked());
        });

        TextView positive = findViewById(R.id.positive);
        positive.setOnClickListener(view -> dismiss());
    }

    /**
     * Tries the store-scheme URI first. When no installed activity handles it, the
     * ActivityNotFoundException path opens the web page for the same listing, and a failure there
     * propagates to the caller.
     */
    public void goAppPage() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.enex9.reviewz")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.enex9.reviewz")));
        }
    }

}
