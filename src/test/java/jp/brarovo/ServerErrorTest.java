/*
 * Runs error cases of the server calls against a JDK HttpServer bound to localhost on url_web's
 * port, so the app's own HttpPostConnect requests reach it. Each test gets emptied preferences and
 * a new server with fixed replies. These are a login that answers HTML, a top list that answers
 * 500, a share listing of three files with pdf, office and txt viewers, and a download endpoint
 * that records request bodies. The server stops after every test, and the network test restores
 * the active network in finally.
 */
package jp.brarovo;

import static jp.brarovo.StandIn.alert;
import static jp.brarovo.StandIn.message;
import static jp.brarovo.StandIn.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.brarovo.library.NetworkStatus;
import jp.brarovo.library.PrivatePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error paths the server jobs rest on, against a server of the test's own on url_web's port. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Request bodies sent to /api/appdownload in arrival order, so each index matches a tap.
     */
    private final List<String> downloads = new ArrayList<String>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        PrivatePreferences.clear(context);
        // Only url_web's port is used, and the host is always localhost. If url_web names no port,
        // getPort returns -1 and binding the server fails.
        int port = Uri.parse(context.getString(R.string.url_web)).getPort();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // createContext matches by path prefix, so each reply also answers any longer path under
        // it.
        reply("/api/login", 200, "<html>not json</html>");
        reply("/api/toplist", 500, "");
        reply("/api/filelist", 200, "{\"result\":true,\"data\":{\"type\":\"share\",\"isowner\":false,"
                + "\"maindirname\":\"Team\",\"maindirpath\":\"share/Team\",\"nowdirname\":\"\",\"uploadable\":false,\"list\":["
                + "{\"type\":\"file\",\"ext\":\"pdf\",\"nameDisp\":\"a.pdf\",\"sizeDisp\":\"1B\",\"mtimeDisp\":\"\",\"viewer\":\"pdf\",\"path\":\"share/Team/a.pdf\"},"
                + "{\"type\":\"file\",\"ext\":\"docx\",\"nameDisp\":\"b.docx\",\"sizeDisp\":\"1B\",\"mtimeDisp\":\"\",\"viewer\":\"office\",\"path\":\"share/Team/b.docx\"},"
                + "{\"type\":\"file\",\"ext\":\"txt\",\"nameDisp\":\"c.txt\",\"sizeDisp\":\"1B\",\"mtimeDisp\":\"\",\"viewer\":\"txt\",\"path\":\"share/Team/c.txt\"}]}}");
        // Every download answers 200 with a single byte, whatever was asked for.
        server.createContext("/api/appdownload", exchange -> {
            downloads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('x');
            exchange.close();
        });
        server.start();
    }

    private void reply(String path, int status, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body
            // of unknown length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void noNetworkFailsAtOnceWithTheConnectionText() throws Exception {
        ConnectivityManager connectivity = NetworkStatus.getConnectivity(context);
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        // With no active network, the first request fails before it reaches the server. The
        // startup request of TopListActivity then shows the connection text in an alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            Robolectric.buildActivity(TopListActivity.class).setup();
            assertEquals(context.getString(R.string.HttpPostConnectException), message(alert()));
        } finally {
            // Puts the earlier network info back even when the assertion fails.
            shadowOf(connectivity).setActiveNetworkInfo(active);
        }
    }

    @Test
    public void replyThatIsNotJsonFailsLogin() throws Exception {
        // The login endpoint answers 200 with HTML, so the failure comes from reading the reply as
        // JSON, not from the status.
        PrivatePreferences.setEmail(context, StandIn.EMAIL);
        LoginPasswordActivity activity = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(context.getString(R.string.JSONException), message(alert()));
    }

    @Test
    public void serverErrorStatusShowsItsText() throws Exception {
        // /api/toplist answers 500, which getStatusMessage turns into the ScError text.
        Robolectric.buildActivity(TopListActivity.class).setup();
        assertEquals(context.getString(R.string.HttpPostConnectStatusScError), message(alert()));
    }

    @Test
    public void pdfAndOfficeFilesAreDownloadedForThePdfViewer() throws Exception {
        Intent intent = new Intent(context, FileListActivity.class)
                .putExtra(FileListActivity.EXTRAS_KEY_DIRPATH, "share/Team");
        // The listing loads off the main thread, so the rows are awaited before any tap.
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.FileListView);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        String[] viewers = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each tap downloads through /api/appdownload and then starts a viewer, whose intent
            // next(activity) returns.
            list.performItemClick(null, i, i);
            viewers[i] = next(activity).getComponent().getShortClassName();
        }
        assertEquals(".PDFPreviewActivity", viewers[0]);
        assertEquals(".PDFPreviewActivity", viewers[1]);
        assertEquals(".TextPreviewActivity", viewers[2]);
        // The pdf and office entries both open PDFPreviewActivity and request a conversion, with
        // pdfconvert=1 at the end of the body. The txt entry sends no conversion request.
        assertTrue(downloads.get(0).endsWith("&pdfconvert=1"));
        assertTrue(downloads.get(1).endsWith("&pdfconvert=1"));
        assertTrue(!downloads.get(2).contains("pdfconvert"));
    }
}
