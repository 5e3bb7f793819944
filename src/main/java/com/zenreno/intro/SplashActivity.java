/*
 * Routes each launch. The splash screen is installed before super.onCreate, and the saved
 * "isIntro" flag decides between the main screen and IntroActivity. The activity then finishes
 * itself, so back never returns to it.
 */
package com.zenreno.intro;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;

import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // A missing flag reads as false, so a fresh install goes to the intro.
        Intent intent = Utils.pref.getBoolean("isIntro", false) ? new Intent(this, TagNDiaryActivity.class) : new Intent(this, IntroActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.n_fade_in, R.anim.hold);
    }
}
