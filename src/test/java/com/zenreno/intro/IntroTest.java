/*
 * Follows a first launch. SplashActivity sends a fresh install to IntroActivity, whose pager moves
 * forward on next. Its permission page requests media, audio, location and accounts permissions,
 * and skip appears on a later page. Skip stores the isIntro flag and starts TagNDiaryActivity,
 * after which a second splash launch goes straight to the main screen. After each pager move the
 * main looper is idled before the page or skip state is read.
 */
package com.zenreno.intro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the intro on a first run; its pages, the permission request and skip; then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void firstRunIntroAsksPermissionsAndSkipOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Started with the launcher intent, as a first run from the home screen would be.
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        View skip = activity.findViewById(R.id.intro_skip);
        // Skip is hidden on the first page.
        assertEquals(View.GONE, skip.getVisibility());
        activity.findViewById(R.id.intro_next).performClick();
        // Idling lets the pager settle on page 1 before getCurrentItem is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.intro_pager);
        assertEquals(1, pager.getCurrentItem());

        // The six permissions the confirm button must request, in this order.
        String[] asked = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS};
        pager.findViewById(R.id.permission_confirm).performClick();
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With all six granted, plus the partial visual media permission, a second confirm shows
        // permission_20.
        shadowOf(app).grantPermissions(asked);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        pager.findViewById(R.id.permission_confirm).performClick();
        assertEquals(activity.getString(R.string.permission_20), Toasts.latest());

        activity.findViewById(R.id.intro_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the second next, skip becomes visible.
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(Utils.pref.getBoolean("isIntro", false));
        assertEquals(TagNDiaryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The next launch goes straight to the main screen
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(TagNDiaryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
