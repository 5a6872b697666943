package com.gf.major.push;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the game's server stand-in, then the app as Robolectric
 * runs it, MainActivity from the launcher intent, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robo.server();
        MainActivity main = MainActivityTest.launch();
        System.out.println("Application: " + main.getApplication().getClass().getName());
        System.out.println("Screen: " + main.getTitle());
        print(main.getWindow().getDecorView().findViewById(android.R.id.content));
        // getLatestDialog is null when no dialog was ever shown, so both the null check and the
        // showing check are needed before reading its texts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                    + " - " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children, so hidden parts of
        // the layout print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        // This TextView branch also catches buttons, which extend TextView; their class name and
        // label are printed.
        if (view instanceof TextView) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view.getId() == R.id.imageLogo) {
            System.out.println("  [logo]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
