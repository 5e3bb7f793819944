/*
 * Shows a full-screen dialog that explains the storage change, with one button that opens an email
 * through Utils.sendEmail and another that records the "scopedInfo" flag and closes the dialog.
 */
package com.zenreno.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class InfoScopedStorageDialog extends Dialog {

    private Activity activity;

    public InfoScopedStorageDialog(Activity activity) {
        super(activity, R.style.NotchFullScreenDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scoped_info);
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);

        initLayout();
    }

    private void initLayout() {
        // 이메일 보내기
        findViewById(R.id.scoped_email).setOnClickListener(v -> Utils.sendEmail(activity));
        // 창 닫기
        findViewById(R.id.scoped_info_ok).setOnClickListener(v -> {
            // The flag is saved before dismissing, and it is the same key that ScopedActivity
            // reads to decide whether to show its explanation page.
            Utils.savePrefs("scopedInfo", true);
            dismiss();
        });
    }


}
