package com.obbebex.comics.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obbebex.comics.R;
import com.obbebex.comics.TestComics;
import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.data.helper.DatabaseHelper;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.service.DownloadListenerService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Download by link from the drawer: the dialog, the server probe, the queued download and its arrival in the library. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLinkTest {

    /**
     * Holds only the source .cbz and is deleted after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown, so every test gets a new port.
     */
    private HttpServer server;
    private String base;
    private byte[] cbz;
    private Application app;
    /**
     * Set by openDialog and read by probe and hasMessage, so openDialog must run before either of
     * them.
     */
    private CatalogActivity activity;

    @Before
    public void setUp() throws Exception {
        resetDatabase();
        cbz = Files.readAllBytes(TestComics.zip(temp.newFile("c.cbz"), "p1.png").toPath());
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
            if (path.equals("/moved")) {
                // base is read when a request arrives, and by then setUp has filled it.
                exchange.getResponseHeaders().set("Location", base + "/get");
                // A length of -1 sends the 302 with no body.
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            if (path.equals("/get")) {
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"hero two.cbz\"");
            }
            // A query such as "type=text/plain" loses its first five characters, "type=", leaving
            // "text/plain". Without a query the body is labelled application/zip.
            exchange.getResponseHeaders().set("Content-Type", query == null ? "application/zip" : query.substring(5));
            exchange.sendResponseHeaders(200, cbz.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(cbz);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted for the code that queues downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        Crouton.cancelAllCroutons();
    }

    @Test
    public void linkFromClipboardDownloadsIntoTheLibrary() throws Exception {
        // The expected library name "my comic" comes from the file name my_comic.cbz: the
        // underscore becomes a space and the extension is dropped.
        String url = base + "/files/my_comic.cbz";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", url));
        MaterialDialog dialog = openDialog();
        // The dialog is expected to come up with the clipboard's link already in its text field.
        assertEquals(url, ((TextView) dialog.findViewById(R.id.download_other_edit_text)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started service is polled for, so this test does not assume the request is queued
        // during the idle.
        TestComics.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The first log under the "Tracker" tag must contain "&el=" followed by the link's scheme;
        // the ftp test checks the same for "ftp".
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("&el=http"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadListenerService.class.getName(), started.getComponent().getClassName());
        // The service intent carries the id of the queued request under "extra_download_id", which
        // is how the test finds that request.
        long id = started.getLongExtra("extra_download_id", -1);
        DownloadManager.Request request = downloads().getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        assertEquals(url, shadowRequest.getUri().toString());
        File file = new File(shadowRequest.getDestination().getPath());
        // Does the DownloadManager's work: the bytes go to the request's destination and the
        // request is marked successful before completion is broadcast.
        Files.write(file.toPath(), cbz);
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The service is started with the intent the dialog sent, so it holds this download before
        // the completion broadcast for the same id goes out.
        Robolectric.buildService(DownloadListenerService.class, started).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ComicDatabase db = new ComicDatabase(app);
        // The library row shows up asynchronously, so the test polls for it by the file path.
        TestComics.waitFor(() -> db.getByFilename(file.getPath()) != null);
        Comic comic = db.getByFilename(file.getPath());
        assertEquals("my comic", comic.name);
        assertTrue(new File(comic.thumbnailFileName).isFile());
    }

    @Test
    public void invalidLinkShowsUnsupportedUrlAndCountsFtp() throws Exception {
        // The ftp link should be rejected with a message and leave no request queued.
        MaterialDialog dialog = openDialog();
        ((TextView) dialog.findViewById(R.id.download_other_edit_text)).setText("ftp://files.example/a.cbz");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasMessage("Unsupported URL"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("&el=ftp"));
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void probeTakesTheNameFromTheServerAndChecksTheType() throws Exception {
        // The dialog itself is not used; the call only sets activity for probe and hasMessage.
        openDialog();
        // /get and /moved both end with the Content-Disposition name, so the redirect is followed.
        // For .cbw, text/plain and application/webcomic are accepted but application/zip is not; a
        // .cbz sent as text/html and a .pdf sent as application/zip are also rejected.
        assertEquals("hero two.cbz", probe(base + "/get"));
        assertEquals("hero two.cbz", probe(base + "/moved"));
        assertEquals("story.cbw", probe(base + "/files/story.cbw?type=text/plain"));
        assertEquals("story.cbw", probe(base + "/files/story.cbw?type=application/webcomic"));
        assertEquals("Unsupported file type", probe(base + "/files/story.cbw?type=application/zip"));
        assertEquals("Unsupported file type", probe(base + "/files/page.cbz?type=text/html"));
        assertEquals("Unsupported file type", probe(base + "/files/notes.pdf"));
        int closedPort;
        // The socket is bound and then closed at once, leaving a port that nothing listens on; a
        // link to it is expected to give "Unsupported URL".
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("Unsupported URL", probe("http://127.0.0.1:" + closedPort + "/a.cbz"));
    }

    private MaterialDialog openDialog() {
        activity = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        activity.findViewById(R.id.download_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the probe for the dialog's URL; gives the queued file's name, or the message shown. */
    private String probe(String url) {
        // A bare dialog with only activity set is enough for the task to report through.
        DownloadLinkDialog dialog = new DownloadLinkDialog();
        dialog.activity = activity;
        int before = downloads().getRequestCount();
        // run() is called directly, so the task finishes on the test thread. The idle afterwards
        // runs whatever it posted to the main looper.
        new DownloadUrlTask(dialog, url, (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).run();
        shadowOf(Looper.getMainLooper()).idle();
        // On either message, no request may have been added. The Crouton is cancelled and checked
        // as gone, so the next probe in the same test cannot see a stale message.
        for (String message : new String[]{"Unsupported URL", "Unsupported file type"}) {
            if (hasMessage(message)) {
                assertEquals(before, downloads().getRequestCount());
                Crouton.cancelAllCroutons();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(hasMessage(message));
                return message;
            }
        }
        // With no message, exactly one new request must exist, and its destination's last path
        // segment is the name returned.
        assertEquals(before + 1, downloads().getRequestCount());
        Intent started = shadowOf(app).getNextStartedService();
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads().getRequest(started.getLongExtra("extra_download_id", -1)));
        assertNotNull(started.getStringExtra("extra_comic_details"));
        return request.getDestination().getLastPathSegment();
    }

    private ShadowDownloadManager downloads() {
        return Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private boolean hasMessage(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first walk of the tree that needs exact, case-sensitive equality of the whole text,
     * unlike findViewsWithText.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drops the helper of an earlier test's application (left open: that test's threads may still read it). */
    private static void resetDatabase() throws Exception {
        // Only the reference is cleared; nothing is closed here.
        java.lang.reflect.Field field = DatabaseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
