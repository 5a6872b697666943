package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * Test helpers: the game's server stand-in, started once on the port of the server.host setting
 * and emptied for each test, and a wait that runs the main looper until a condition holds (HTTP
 * replies arrive from OkHttp's threads).
 */
public final class Robo {

    private static GameServer server;

    private Robo() {
    }

    public static GameServer server() throws IOException {
        if (server == null) {
            String host = System.getProperty("server.host", "127.0.0.1:8765");
            server = GameServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        }
        server.clear();
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity from the launcher, taps the button and starts the screen it opens. */
    public static <T extends Activity> ActivityController<T> startFromMenu(int buttonId, Class<T> screen) {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(buttonId).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The showing dialog's title. */
    public static CharSequence dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText();
    }

    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
