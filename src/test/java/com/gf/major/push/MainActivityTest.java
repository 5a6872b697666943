/*
 * Robolectric tests start MainActivity through the package's launch intent and check the menu and
 * the tutorial shown on first run. launchController fails if the package has no launch intent.
 * Other test classes also use it and launch to get a running main screen.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;


import com.gf.major.push.Utility.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static ActivityController<MainActivity> launchController() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launcher);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static MainActivity launch() {
        return launchController().get();
    }

    @Test
    public void launcherShowsTheMenuAndTheTutorialOnce() {
        MainActivity main = launch();
        // The application object must be a DataStore, which other tests cast it to.
        assertTrue(main.getApplication() instanceof DataStore);
        // Each of these ten menu buttons must be visible and carry a label.
        int[] buttons = {R.id.local_play_btn_main_activity, R.id.cpu_play_btn_main_activity, R.id.online_play_btn_main_activity,
                R.id.achievements_btn_main_activity, R.id.leaderboards_btn_main_activity, R.id.shop_btn_main_activity,
                R.id.help_btn_main_activity, R.id.setting_btn_main_activity, R.id.rate_btn_main_activity, R.id.share_btn_main_activity};
        for (int id : buttons) {
            Button button = main.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.getText().length() > 0);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageLogo).getVisibility());

        // On first launch, the latest dialog is the tutorial, and it is showing.
        AlertDialog tutorial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click take effect before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first launch has already shown the tutorial, so a second launch in the same test
        // shows no dialog at all.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
