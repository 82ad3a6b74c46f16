package jp.brarovo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import jp.brarovo.library.PrivatePreferences;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: the API stand-in on url_web's port, serving a data folder that the test writes,
 * and a sign-in that stores the session keys as LoginPasswordActivity does.
 */
public class StandIn {

    public static final String EMAIL = "taro@example.com";
    public static final String PATTERN = "3-1,1-16";

    public final File data;
    private final ApiServer server;

    private StandIn(File data, ApiServer server) {
        this.data = data;
        this.server = server;
    }

    /** Team takes uploads, Archive does not; taro has a private folder with a subfolder. */
    public static StandIn start(Context context) throws IOException {
        File data = Files.createTempDirectory("standin").toFile();
        write(data, "accounts.txt", EMAIL + "\t" + PATTERN + "\tTaro Yamada\n");
        write(data, "shares.txt", "Team\t" + EMAIL + "\ttrue\nArchive\tother@example.com\tfalse\n");
        write(data, "files/private/" + EMAIL + "/notes/memo.txt", "memo\n");
        write(data, "files/share/Team/zebra.txt", "z\n");
        write(data, "files/share/Team/alpha.txt", "first line\nsecond line\n");
        write(data, "files/share/Team/photos/readme.txt", "photos\n");
        write(data, "files/share/Team/data.bin", "binary");
        write(data, "files/share/Archive/old.txt", "old\n");
        write(data, "uploads.txt", "2026/12/01 10:00:00\tTaro Yamada\tshare/Team\talpha.txt\n");
        int port = Uri.parse(context.getString(R.string.url_web)).getPort();
        return new StandIn(data, ApiServer.start(data, port));
    }

    public static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public void stop() {
        server.stop();
    }

    /** Posts a form to the stand-in and returns its JSON answer. */
    public JSONObject post(Context context, String api, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        URL url = new URL(context.getString(R.string.url_web) + "/api/" + api);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs in as taro and stores the keys, as a successful pattern login does. */
    public void signIn(Context context) throws Exception {
        JSONObject data = post(context, "login", "email", EMAIL, "pattern", PATTERN).getJSONObject("data");
        PrivatePreferences.setEmail(context, EMAIL);
        PrivatePreferences.setSessionKey(context, data.getString("session_key"));
        PrivatePreferences.setCsrfKey(context, data.getString("csrfkey"));
    }

    /** Waits for the screen that the activity starts next. */
    public static Intent next(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for an alert (not the progress dialog) to show. */
    public static AlertDialog alert() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Runs the main looper until the condition holds, as the tasks finish on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition met in time", condition.getAsBoolean());
    }
}
