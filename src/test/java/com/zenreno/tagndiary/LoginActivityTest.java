/*
 * Drives LoginActivity in each mode by building it with a MODE and PASSWORD intent and clicking
 * its digit buttons. The tests cover setting a PIN, logging in with the stored PIN and with a
 * wrong one, back while locked, and fingerprint without hardware. Each check reads the finishing
 * state, the result intent, the view visibility or the latest toast.
 */
package com.zenreno.tagndiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Indexed by digit value, so the button ids must stay in 0-to-9 order.
     */
    private static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private static LoginActivity start(int mode, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.MODE, mode).putExtra(LoginActivity.PASSWORD, password);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String pin) {
        // c - '0' maps a digit character to its index; for example, '7' gives 7 and so
        // R.id.button7. Only digit strings may be passed.
        for (char c : pin.toCharArray()) activity.findViewById(KEYS[c - '0']).performClick();
        // 300 ms of looper time after the last digit lets any delayed handling of the full PIN run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void settingAPinAsksForItTwiceAndReturnsIt() {
        LoginActivity activity = start(LoginActivity.MODE_INIT_PASSWORD, null);
        type(activity, "1234");
        // After the first full PIN the activity shows the login_12 toast and stays open.
        assertEquals(activity.getString(R.string.login_12), Toasts.latest());
        assertFalse(activity.isFinishing());

        type(activity, "1235");
        assertFalse(activity.isFinishing());
        // After the mismatched 1235, two more entries of 1234 finish the activity with RESULT_OK
        // and the PIN under RESULT_PASSWORD.
        type(activity, "1234");
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1234", shadowOf(activity).getResultIntent().getStringExtra(LoginActivity.RESULT_PASSWORD));
    }

    @Test
    public void theStoredPinUnlocksAndAWrongOneShakes() {
        LoginActivity activity = start(LoginActivity.MODE_LOGIN, "2580");
        View input = activity.findViewById(R.id.password_input);
        // Robolectric plays animators to their end at once: the shake leaves the view back at 0.
        input.setTranslationX(7f);
        type(activity, "1111");
        assertFalse(activity.isFinishing());
        assertEquals(0f, input.getTranslationX(), 0f);

        // lockState2 is set first so the test can see a correct PIN clear it.
        Utils.lockState2 = true;
        type(activity, "2580");
        assertTrue(activity.isFinishing());
        assertFalse(Utils.lockState2);
    }

    @Test
    public void backWhileLockedLeavesTheApp() {
        LoginActivity activity = start(LoginActivity.MODE_CHECK_PASSWORD, "2580");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintWithoutHardwareShowsTheCodesMessage() {
        // The fingerprint preference is on, but Robolectric reports no fingerprint hardware. The
        // check screen therefore shows the PIN view, and fingerprint mode shows the login_69
        // toast.
        Utils.savePrefs("LOGIN_FINGERPRINT", true);
        LoginActivity check = start(LoginActivity.MODE_CHECK_PASSWORD, "2580");
        assertEquals(View.GONE, check.findViewById(R.id.fingerprintView).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.passwordView).getVisibility());

        LoginActivity enrol = start(LoginActivity.MODE_FINGERPRINT, "2580");
        assertEquals(enrol.getString(R.string.login_69), Toasts.latest());
    }
}
