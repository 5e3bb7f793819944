/*
 * Checks the PIN switch in Settings. Turning it on launches the login screen in its set-up mode,
 * and the returned PIN is stored together with the flag. A main screen built afterwards starts the
 * login screen in check mode with that PIN each time it resumes. After the switch is turned off,
 * the flag is false, the PIN is empty and resuming starts nothing.
 */
package com.zenreno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.android.controller.ActivityController;

/** The PIN lock switch in Settings, and the lock on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLockTest {

    @Test
    public void turningThePinOnStoresItAndTheMainScreenAsksForIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Entries.tap(settings.findViewById(R.id.login_pw));
        Intent login = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.MODE_INIT_PASSWORD, login.getIntExtra(LoginActivity.MODE, 0));

        // The defaults false and "" differ from the expected values, so these asserts pass only if
        // the result handler actually wrote both prefs.
        shadowOf(settings).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginActivity.RESULT_PASSWORD, "1234"));
        assertTrue(Utils.pref.getBoolean("LOGIN_CHECKBOX", false));
        assertEquals("1234", Utils.pref.getString("RESULT_PASSWORD", ""));

        // Leaving the app and coming back to the main screen opens the lock screen.
        ActivityController<TagNDiaryActivity> main = Robolectric.buildActivity(TagNDiaryActivity.class).setup();
        // Setup may queue launches of its own, so the queue is cleared first and only what pause
        // and resume start is read.
        shadowOf(main.get()).clearNextStartedActivities();
        main.pause().resume();
        Intent lock = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("1234", lock.getStringExtra(LoginActivity.PASSWORD));
        assertEquals(LoginActivity.MODE_CHECK_PASSWORD, lock.getIntExtra(LoginActivity.MODE, 0));

        // Turning it off clears the PIN: the main screen no longer locks.
        Entries.tap(settings.findViewById(R.id.login_pw));
        // The defaults are again the opposite of the expected values, so merely removing the keys
        // would fail; the off path must store false and an empty string.
        assertFalse(Utils.pref.getBoolean("LOGIN_CHECKBOX", true));
        assertEquals("", Utils.pref.getString("RESULT_PASSWORD", null));
        shadowOf(main.get()).clearNextStartedActivities();
        main.pause().resume();
        // A null next intent shows that the resume started no activity.
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
    }
}
