/*
 * Follows a free user through the premium gates: the main screen at start, a premium-only drawer
 * item, the purchase screen reached from settings, and the exit dialog. With no purchases known,
 * REMOVE_ADS stays unset, and nav_bgm is hidden. A premium item shows InfoPremiumDialog instead of
 * starting an activity. A purchase attempt ends with the failure toast and a cancelled result.
 * Every step shares the one main activity, which the test finally leaves through the exit dialog.
 */
package com.zenreno.inapp;

import static com.zenreno.Entries.idle;
import static com.zenreno.Entries.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.zenreno.dialog.AdDialog;
import com.zenreno.dialog.InfoPremiumDialog;
import com.zenreno.dialog.SettingsInfoPremium;
import com.zenreno.nav.SettingsActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndAdsTest {

    @Test
    public void aFreeUserMeetsTheOfferPromptsAndEmptyAdPlaces() {
        Application app = RuntimeEnvironment.getApplication();
        // At start PurchaseHistory asks billing for past purchases: none, so the app stays free.
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        idle();
        assertFalse(Utils.pref.contains(Utils.REMOVE_ADS));
        assertEquals(View.GONE, main.findViewById(R.id.nav_bgm).getVisibility());

        // A premium feature tried by a free user opens the premium prompt instead.
        tap(main.findViewById(R.id.nav_calendar));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof InfoPremiumDialog && prompt.isShowing());
        // error_retry on the prompt opens the SettingsInfoPremium dialog rather than a screen, so
        // no activity is started.
        prompt.findViewById(R.id.error_retry).performClick();
        idle();
        assertEquals(SettingsInfoPremium.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Settings → the offer → a purchase attempt ends unpaid.
        tap(main.findViewById(R.id.nav_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        tap(settings.findViewById(R.id.buy_point_layout));
        ShadowActivity.IntentForResult offer = shadowOf(settings).getNextStartedActivityForResult();
        // Settings starts BillingActivity for a result with request code 10000, and the test
        // builds that activity from the same intent.
        assertEquals(10000, offer.requestCode);
        Activity billing = Robolectric.buildActivity(BillingActivity.class, offer.intent).setup().get();
        idle();
        // The buy button is checked only after idle has run.
        assertTrue(billing.findViewById(R.id.billing_buy).isEnabled());
        tap(billing.findViewById(R.id.billing_buy));
        // The attempt reports billing_failed, and isPremium stays false below.
        assertEquals(billing.getString(R.string.billing_failed), Toasts.latest());
        billing.findViewById(R.id.billing_close).performClick();
        assertTrue(billing.isFinishing());
        // Closing after the failed purchase returns RESULT_CANCELED to settings.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertFalse(Utils.isPremium());

        // Leaving the app shows the exit ad dialog: no ad loads, so it settles on its thanks line.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad instanceof AdDialog && ad.isShowing());
        // With no ad loaded, the info view is shown and the view named ad_info_prev is hidden.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_info_view).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.ad_info_prev).getVisibility());
        ad.findViewById(R.id.positive).performClick();
        assertTrue(main.isFinishing());
    }
}
