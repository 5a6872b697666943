/*
 * Robolectric tests cover four things: the rate and share buttons, the rate, share and
 * customization dialogs tied to CPU wins, the banner ad with the interstitial on leaving a local
 * game, and the error screen. Default shared preferences pick the cases. SP_FIRST_ACCESS and
 * cpuWinStatTotal decide which dialogs the main screen shows on resume, and SPAdsBuy set to
 * remove_ads turns the ads off. shownTitles collects the titles of the dialogs still showing, so
 * the assertions don't depend on the order in which the dialogs opened.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateShareAndAdsTest {

    /**
     * Dialogs without the appcompat alertTitle view, and dialogs already dismissed, are left out.
     */
    private static List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (title != null && dialog.isShowing()) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void rateFallsBackToTheWebAndShareSendsTheStoreLink() {
        MainActivity main = MainActivityTest.launch();
        // With checkActivities on, starting an intent that no activity resolves throws, so only
        // the registered intents can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.gf.major.push"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store intent resolves, so the rate button must fall back to it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.findViewById(R.id.rate_btn_main_activity).performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Registering a handler for ACTION_SEND with text/plain lets the share intent start.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, browser);
        main.findViewById(R.id.share_btn_main_activity).performClick();
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text must end with the store page address.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.gf.major.push"));
    }

    @Test
    public void pastTheCpuWinThresholdsEachDialogShowsOncePerTier() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // SP_FIRST_ACCESS false keeps the tutorial away. With 11 CPU wins recorded, the launch
        // shows the rate, share and customization dialogs together.
        prefs.edit().putBoolean("SP_FIRST_ACCESS", false).putInt("cpuWinStatTotal", 11).apply();
        ActivityController<MainActivity> main = MainActivityTest.launchController();
        List<String> titles = shownTitles();
        assertTrue(titles.contains(main.get().getString(R.string.dialog_title_rate)));
        assertTrue(titles.contains(main.get().getString(R.string.dialog_title_share)));
        assertTrue(titles.contains(main.get().getString(R.string.dialog_title_customization)));

        ShadowDialog.reset();
        // Resuming again with the same count shows no dialog, because each of them was already
        // shown for this tier.
        main.pause().resume();
        assertTrue(shownTitles().isEmpty());

        // Raising the count to 81 brings only the rate dialog back.
        prefs.edit().putInt("cpuWinStatTotal", 81).apply();
        main.pause().resume();
        assertEquals(1, shownTitles().size());
        assertEquals(main.get().getString(R.string.dialog_title_rate), shownTitles().get(0));
    }

    @Test
    public void theBannerLoadsUnlessRemovedAndEveryOtherExitShowsTheInterstitial() {
        GameLocalActivity first = Robo.startFromMenu(R.id.local_play_btn_main_activity, GameLocalActivity.class).get();
        // The banner view has a background once it has loaded.
        assertNotNull(first.findViewById(R.id.adView_gameactivity).getBackground());
        ShadowDialog.reset();
        first.onBackPressed();
        // Leaving the first game shows a progress dialog, and the activity finishes only after
        // pending work has run.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(first.isFinishing());
        Robo.idle();
        assertTrue(first.isFinishing());

        // The second exit leaves at once with no dialog, so the interstitial comes on every other
        // exit.
        GameLocalActivity second = Robolectric.buildActivity(GameLocalActivity.class).setup().get();
        ShadowDialog.reset();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // With SPAdsBuy set to remove_ads, the banner has no background and leaving shows no
        // dialog.
        PreferenceManager.getDefaultSharedPreferences(second).edit().putString("SPAdsBuy", "remove_ads").apply();
        GameLocalActivity third = Robolectric.buildActivity(GameLocalActivity.class).setup().get();
        assertNull(third.findViewById(R.id.adView_gameactivity).getBackground());
        ShadowDialog.reset();
        third.onBackPressed();
        assertTrue(third.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theErrorScreenShowsItsLayout() {
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        // The first child of the content frame is the layout's text view.
        TextView text = (TextView) ((android.view.ViewGroup) error.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(error.getString(R.string.error_activity), text.getText().toString());
    }
}
