/*
 * Shows a bottom-sheet style list of other apps, where tapping a row opens that app's store page.
 * onCreate inflates the layout and gives each row its own click handler, which calls goToApps with
 * a fixed package name. It also calls showInfoReviewz, which adds one extra row only when the
 * device's primary locale has the country code KR. goToApps first tries the store app and falls
 * back to the web store page when no activity can handle that request.
 */
package com.zenreno.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenreno.tagndiary.R;

import java.util.Locale;

public class InfoAppsDialog extends Dialog {
	 
    /**
     * Kept from the constructor because goToApps and showInfoReviewz need it to start activities
     * and to read the configuration.
     */
    private Context context;
    
	public InfoAppsDialog(@NonNull Context context) {
		
        super(context, R.style.BottomPager);
        this.context = context;
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_apps_dialog);
        
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);
        
        showInfoReviewz(); 
        
        findViewById(R.id.goToHabitx).setOnClickListener(v -> goToApps("com.enex8.habitx"));
        findViewById(R.id.goToViviBook).setOnClickListener(v -> goToApps("com.enex7.vivibook"));
        findViewById(R.id.goToPopToDo).setOnClickListener(v -> goToApps("com.enex3.poptodo"));
        findViewById(R.id.goToPOPmemo).setOnClickListener(v -> goToApps("com.enex4.popmemo"));
        findViewById(R.id.goToPOPdiary).setOnClickListener(v -> goToApps("com.enex.popdiary"));
        findViewById(R.id.goToDecoDiary).setOnClickListener(v -> goToApps("com.enex5.decodiary"));
        
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.info_001);
        ImageView icon = findViewById(R.id.toolbar_close);
        icon.setImageResource(R.drawable.ic_action_back_a);
        icon.setOnClickListener(v -> {
        	
			dismiss();
			
		});
        
    }
	
	/**
	 * The annotation only quiets the lint check for getLocales; the runtime SDK test sends older
	 * devices to the single locale field instead.
	 */
	@TargetApi(24)
    private void showInfoReviewz() {

        Locale locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            locale =  context.getResources().getConfiguration().getLocales().get(0);

        } else {

            locale = context.getResources().getConfiguration().locale;
        }

        // Outside KR the row keeps whatever visibility the layout gives it and gets no click
        // listener.
        if (locale.getCountry().equals("KR")) {

            findViewById(R.id.reviewz_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.goToReviewz).setOnClickListener(v -> goToApps("com.enex9.reviewz"));

        }

    }
	
	private void goToApps(String apps) {
		
		try {
			
			// The package name becomes the id query parameter of the store's details address; only
			// ActivityNotFoundException leads to the web fallback below.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apps)));
		    
		} catch (ActivityNotFoundException anfe) {
			
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + apps)));
		    
		}
		
	}

}
