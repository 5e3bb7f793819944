package com.zenreno.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Test
    public void aPurchaseAttemptEndsUnpaid() {
        Activity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        new PurchaseHistory(activity).initBillingClient();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Utils.pref.contains(Utils.REMOVE_ADS));

        View buy = activity.findViewById(R.id.billing_buy);
        assertTrue(buy.isEnabled());
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.billing_failed), Toasts.latest());
        assertFalse(Utils.pref.contains(Utils.REMOVE_ADS));
        assertFalse(Utils.isPremium());

        activity.findViewById(R.id.billing_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
