/*
 * Picks the first screen on launch: IntroActivity until "isIntro" is saved, then ScopedActivity
 * until "scopedStorage" is saved, and TagNDiaryActivity after both.
 */
package com.zenreno.intro;

import android.content.Intent;
import android.os.Bundle;

import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

public class SplashScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isIntro = Utils.pref.getBoolean("isIntro", false);
        boolean isScopedStorage = Utils.pref.getBoolean("scopedStorage",false);

        Intent intent;
        if (!isIntro) intent = new Intent(this, IntroActivity.class);
        else {
        		if (!isScopedStorage)
                intent = new Intent(this, ScopedActivity.class);
            else
                intent = new Intent(this, TagNDiaryActivity.class);
        }

        startActivity(intent);
        // Finishing right away keeps this routing screen out of the back stack.
        finish();

        overridePendingTransition(R.anim.n_fade_in, R.anim.hold);
    }

}
