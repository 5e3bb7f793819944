/*
 * Shows a premium information dialog that opens with a zoom animation. Its error view's retry
 * action dismisses this dialog and opens SettingsInfoPremium with the same context, while the OK
 * button only dismisses.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.tagndiary.R;

public class InfoPremiumDialog extends Dialog {

    private Context context;
    
	public InfoPremiumDialog(@NonNull Context context) {
		
        super(context, R.style.Dialog);
        this.context = context;
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info_premium);
        
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationZoomOn;
        
        ErrorView error = findViewById(R.id.errowView);
        error.setRetryListener(() -> {
			
            this.dismiss();
            // The settings dialog is built from the constructor's context, and it is shown only
            // after this one is dismissed, so the two never appear together.
            new SettingsInfoPremium(context).show();
            
		});
        
        findViewById(R.id.help_OK).setOnClickListener(v -> dismiss());
        
    }
}
