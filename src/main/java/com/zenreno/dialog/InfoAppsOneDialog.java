/*
 * Shows a variant of the app list dialog that opens each app through a fixed web address instead
 * of a package lookup. onCreate binds five rows to goToOneStore, each with its own address. It
 * also turns the toolbar close icon into a back button that dismisses the dialog.
 */
package com.zenreno.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenreno.tagndiary.R;

@SuppressLint("NonConstantResourceId")
public class InfoAppsOneDialog extends Dialog {
	 
    private Context context;
    
	public InfoAppsOneDialog(@NonNull Context context) {
		
        super(context, R.style.BottomPager);
        this.context = context;
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_apps_one_dialog);
        
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);
        
        findViewById(R.id.goToReviewz).setOnClickListener(v -> goToOneStore("https://onesto.re/0000779187"));
        findViewById(R.id.goToViviBook).setOnClickListener(v -> goToOneStore("https://onesto.re/0000769532"));
        findViewById(R.id.goToDecoDiary).setOnClickListener(v -> goToOneStore("https://onesto.re/0000757191"));
        findViewById(R.id.goToPOPmemo).setOnClickListener(v -> goToOneStore("https://onesto.re/0000757196"));
        findViewById(R.id.goToPOPdiary).setOnClickListener(v -> goToOneStore("https://onesto.re/0000764201"));
        
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.info_001);
        ImageView icon = findViewById(R.id.toolbar_close);
        icon.setImageResource(R.drawable.ic_action_back_a);
        icon.setOnClickListener(v -> dismiss());
        
    }
	
	/**
	 * Any exception from startActivity is swallowed, including the case where no activity can view
	 * the address, so the tap then does nothing and the dialog stays open.
	 */
	private void goToOneStore(String url) {
		
		try {

        	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        	
        } catch (Exception ignored) {

        }
		
	}

}
