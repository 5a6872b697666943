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
import org.robolectric.util.ReflectionHelpers;

import com.androidnetworking.common.ANRequest;
import com.gf.major.push.Utility.Constants;
import com.gf.major.push.Utility.DataStore;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.net.ssl.SSLContext;

import gameserver.GameServer;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Test helpers: the game's server stand-in, started once on the port of the server.host setting
 * and emptied for each test, and a wait that runs the main looper until a condition holds (HTTP
 * replies arrive from OkHttp's threads).
 */
public final class Robo {

    private static GameServer server;
    private static HttpsServer replacement;

    private Robo() {
    }

    public static GameServer server() throws IOException {
        if (replacement != null) replacement.stop(0);
        replacement = null;
        if (server == null) server = GameServer.start(port());
        server.clear();
        return server;
    }

    /**
     * A server in trouble: stops the stand-in and answers each call on its port with the status
     * and the body that reply gives for the call's name ("GetActiveUser"), until Robo.server().
     */
    public static void replaceServer(int status, Function<String, String> reply) throws Exception {
        if (server != null) server.stop();
        server = null;
        if (replacement != null) replacement.stop(0);
        replacement = HttpsServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        replacement.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        replacement.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = reply.apply(path.substring(path.lastIndexOf('/') + 1, path.length() - 4)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        replacement.setExecutor(Executors.newCachedThreadPool());
        replacement.start();
    }

    /** The port of the server.host setting. */
    private static int port() {
        String host = System.getProperty("server.host", "127.0.0.1:8765");
        return Integer.parseInt(host.substring(host.indexOf(':') + 1));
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

    /** The latest alert dialog that shows (progress dialogs aside). */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        fail("no dialog shows");
        return null;
    }

    public static CharSequence dialogTitle() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText();
    }

    public static CharSequence dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText();
    }

    public static void clickDialogButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /**
     * Signs in from the main menu's online button (the sign-in stand-in answers with the local
     * account) and opens the online list that it leads to, once the list is loaded.
     */
    public static ActivityController<GameOnlineListActivity> signInAndOpenList() {
        MainActivity main = MainActivityTest.launch();
        signInForOnlinePlay(main);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GameOnlineListActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<GameOnlineListActivity> list = Robolectric.buildActivity(GameOnlineListActivity.class, next).setup();
        // onCreate and onResume both load the list; the replies of both are let in.
        idleUntilQuiet();
        return list;
    }

    /** Taps the online button and answers the sign-in screen that it opens with the local account. */
    public static void signInForOnlinePlay(MainActivity main) {
        main.findViewById(R.id.online_play_btn_main_activity).performClick();
        idle();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

    /** Waits until no HTTP call is under way and the main looper has nothing left to run. */
    public static void idleUntilQuiet() {
        Dispatcher http = ((OkHttpClient) ReflectionHelpers.getStaticField(ANRequest.class, "CLIENT")).dispatcher();
        idleUntil(() -> http.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits until the network is quiet and no progress dialog shows: the screen has its replies. */
    public static void idleUntilLoaded() {
        idleUntilQuiet();
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) return false;
            }
            return true;
        });
    }

    public static String idUser(Activity activity) {
        return ((DataStore) activity.getApplicationContext()).getIdUser();
    }

    /** Posts a form to the server stand-in, as another user's app would, and returns the reply. */
    public static String post(String call, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(Constants.SERVER_PATH + "/" + call + ".php").post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Signs a user in at the server stand-in and returns its id. */
    public static String login(String name) throws IOException {
        return post("LoginUserGoogle", "GoogleName", name, "GoogleEmail", name + "@localhost", "GoogleId", "g-" + name)
                .replaceAll(".*\"iduser\":\"([^\"]*)\".*", "$1");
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
