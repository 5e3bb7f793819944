package com.zenreno.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenreno.Entries;
import com.zenreno.tagndiary.LoginActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start (entry flow): the launcher, the intro on the first run, the main screen and its lock. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launch() {
        return shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theIntroOnTheFirstRunThenStraightToTheMainScreen() {
        IntroActivity intro = open(launch(), IntroActivity.class);
        // Next twice to the last page, whose start button leaves the intro
        Entries.tap(intro.findViewById(R.id.intro_next));
        Entries.tap(intro.findViewById(R.id.intro_next));
        Entries.tap(intro.findViewById(R.id.intro_skip));
        assertTrue(intro.isFinishing());
        assertEquals(TagNDiaryActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        open(launch(), TagNDiaryActivity.class);
    }

    @Test
    public void withAPinAndTheLockOnTheMainScreenAsksForIt() {
        Utils.savePrefs("isIntro", true);
        Utils.savePrefs("LOGIN_CHECKBOX", true);
        Utils.savePrefs("RESULT_PASSWORD", "1234");

        TagNDiaryActivity main = open(launch(), TagNDiaryActivity.class);
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("1234", lock.getStringExtra(LoginActivity.PASSWORD));
        assertEquals(LoginActivity.MODE_CHECK_PASSWORD, lock.getIntExtra(LoginActivity.MODE, 0));
    }
}
