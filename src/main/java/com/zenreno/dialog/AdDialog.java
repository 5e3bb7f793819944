/*
 * Shows a banner ad in a dialog and keeps the confirm button hidden until the ad loads, fails to
 * load or five seconds pass, whichever comes first. Confirming dismisses the dialog and calls
 * adfinish on the host, so the host must be a TagNDiaryActivity; cancelling only dismisses.
 */
package com.zenreno.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdDialog extends Dialog {
    private Activity activity;
    private TextView positive;

    public AdDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);

        AdView adView = findViewById(R.id.dialog_adView);
        adView.loadAd(new AdRequest.Builder().build());
        findViewById(R.id.negative).setOnClickListener(v -> dismiss());
        positive = findViewById(R.id.positive);
        // Hidden at start; setAdLoadView reveals it.
        positive.setVisibility(View.INVISIBLE);
        positive.setOnClickListener(v -> {
            dismiss();
            ((TagNDiaryActivity) activity).adfinish();
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                setAdLoadView();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                setAdLoadView();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        Handler handler = new Handler();
        // Timeout that makes the confirm button appear even when neither ad callback has fired
        // yet.
        handler.postDelayed(this::setAdLoadView, 5000);
    }

    /**
     * This can run up to three times (load, failure and timeout). The visibility check lets only
     * the first run swap the info views and reveal the button.
     */
    private void setAdLoadView() {
        if (positive.getVisibility() != View.VISIBLE) {
            findViewById(R.id.ad_info_view).setVisibility(View.VISIBLE);
            findViewById(R.id.ad_info_prev).setVisibility(View.GONE);
            positive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports whether a fixed package is installed, relying on the NameNotFoundException that
     * getPackageInfo throws when it is not.
     */
    private boolean isAvailable() {
        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getPackageInfo("com.enex8.habitx", 0);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page for one of two fixed app ids, chosen by appSwitch. The market: scheme
     * is tried first; if no activity handles it, the web store URL is opened instead.
     */
    public void goAppPage(boolean appSwitch) {
        String appId;
        if (appSwitch) {
            appId = "com.enex7.vivibook";
        } else {
            appId = "com.enex8.habitx";
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }
}
