package com.obbebex.comics.screens;

import static com.obbebex.comics.TestComics.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.obbebex.comics.R;
import com.obbebex.comics.TestComics;
import com.obbebex.comics.api.objects.ComicCategoryItem;
import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.data.helper.DatabaseHelper;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.service.DownloadListenerService;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** The Online section against the catalogue stub server: browse, details, download into the library, copyright reports. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * Holds the reports file that the stub server writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The stub server's process, destroyed in tearDown.
     */
    private Process server;
    private File reports;
    private CatalogActivity activity;

    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[]{DatabaseHelper.class, Picasso.class}) {
            // Picasso keeps its shared instance in "singleton" and DatabaseHelper in "instance";
            // both are nulled on the class, not on an object.
            Field field = type.getDeclaredField(type == Picasso.class ? "singleton" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Crouton.cancelAllCroutons();
        reports = tmp.newFile("reports.jsonl");
        server = TestComics.startCatalogServer(reports);
        activity = Robolectric.buildActivity(CatalogActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.destroy();
        Crouton.cancelAllCroutons();
    }

    @Test
    public void browseOpensSubCategoriesAndComicDetails() throws Exception {
        // With no taps, open returns the top-level grid: three entries, the first titled Heroes.
        GridView grid = open();
        assertEquals("Online", activity.getTitle().toString());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Heroes", ((TextView) item(grid, 0).findViewById(R.id.title)).getText().toString());
        // Position 1 shows the placeholder drawable and can be compared at once. Position 2's
        // image arrives from the server and is compared with the stub's own file, so it is
        // awaited.
        assertTrue(thumbShows(grid, 1, BitmapFactory.decodeResource(activity.getResources(), R.drawable.category_placeholder)));
        waitFor(() -> thumbShows(grid, 2, BitmapFactory.decodeFile("stubs/files/space-cat.png")));

        GridView heroes = open(0);
        assertEquals("Heroes", activity.getTitle().toString());
        assertEquals(2, heroes.getAdapter().getCount());
        // The view argument may be null; position 1 in Heroes is Hero Two.
        heroes.performItemClick(null, 1, 0);
        idle();
        ComicDetailsFragment details = (ComicDetailsFragment) content();
        assertEquals("Hero Two", activity.getTitle().toString());
        waitFor(() -> details.nameView.length() > 0);
        // The first back leaves the details, the second leaves Heroes; the title should then
        // return to Online.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertEquals("Online", activity.getTitle().toString());
    }

    @Test
    public void emptyAnswerShowsTheEmptyViewAndNoNetworkFetchesNothing() throws Exception {
        // The category at top-level position 1 answers with no items: the grid has no adapter and
        // the empty view shows.
        assertNull(open(1).getAdapter());
        assertEquals(View.VISIBLE, content().getView().findViewById(R.id.empty).getVisibility());

        // With no network, reopening Online should show the no-network message. The sleep and
        // second idle give a late answer time to arrive before the test checks that nothing was
        // loaded and that the empty view stayed hidden.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.online).performClick();
        idle();
        assertTrue(shows(R.string.no_network_msg));
        Thread.sleep(500);
        idle();
        assertNull(((GridView) content().getView().findViewById(R.id.grid)).getAdapter());
        assertEquals(View.GONE, content().getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void detailsShowTheComicAndOpenWhenItIsInTheLibrary() throws Exception {
        // A library row whose key matches Hero Two, so that comic's details should offer Open
        // instead of Download.
        Comic owned = new Comic();
        owned.name = "Hero Two";
        owned.filename = "/library/hero-two.cbz";
        owned.comicKey = "comic-hero-two";
        new ComicDatabase(activity).insert(owned);

        // Taps 0 then 0 reach Hero One, which is not in the library, so its button reads Download.
        ComicDetailsFragment details = details("Download", 0, 0);
        assertEquals("Hero One", details.nameView.getText().toString());
        assertEquals("Size: 1 KB", details.fileSizeView.getText().toString());
        assertEquals("Description: The first hero saves the city in three pages.", details.descriptionView.getText().toString());
        assertTrue(details.coverView.getDrawable() != null);
        View loading = details.getView().findViewById(R.id.loading_indicator);
        // The indicator may be missing from the details layout, so both null and hidden pass.
        assertTrue(loading == null || !loading.isShown());

        // Taps 0 then 1 reach Hero Two, the owned comic, which has no description on the server.
        details = details("Open", 0, 1);
        assertEquals("Description: no description available", details.descriptionView.getText().toString());
    }

    @Test
    public void downloadStoresTheComicWithItsCoverAndTheButtonOpensIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComicDetailsFragment details = details("Download", 0, 0);
        Intent started = hostDownload(details);
        // The destination is expected to be the key's file name in the external files directory.
        File file = new File(activity.getExternalFilesDir(null), "hero-one.cbz");
        assertTrue(file.length() > 0);
        // A second tap while the first request is still pending should only show the in-progress
        // message.
        details.downloadButton.performClick();
        idle();
        assertTrue(shows(R.string.download_in_progress_msg));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Once that request has failed, a tap queues a new one; the new id is one past the first.
        shadowOf(shadowOf(manager).getRequest(id(started))).setStatus(DownloadManager.STATUS_FAILED);
        details.downloadButton.performClick();
        idle();
        assertEquals(id(started) + 1, id(shadowOf(activity).getNextStartedService()));
        // The first request is marked successful again, so its completion below stores the comic.
        shadowOf(shadowOf(manager).getRequest(id(started))).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        DownloadListenerService service = startService(started);
        complete(started);
        // After completion the button turns to Open and the service's map of pending downloads is
        // empty.
        waitFor(() -> "Open".equals(details.downloadButton.getText().toString()));
        assertTrue(pending(service).isEmpty());
        Comic stored = new ComicDatabase(activity).getByComicKey("comic-hero-one");
        assertEquals(file.getPath(), stored.filename);
        assertEquals(new File(activity.getExternalFilesDir("thumbs"), "hero-one").getPath(), stored.thumbnailFileName);
        assertTrue(new File(stored.thumbnailFileName).length() > 0);

        // With the comic stored, the button starts PreviewActivity on the downloaded file.
        details.downloadButton.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(file.getPath(), open.getData().getPath());

        // The downloaded comic should now be the only entry in the recent section.
        activity.findViewById(R.id.recent).performClick();
        idle();
        CatalogFragment library = (CatalogFragment) content();
        waitFor(() -> library.comics != null && library.comics.size() == 1);
        assertEquals("Hero One", library.comics.get(0).name);
    }

    @Test
    public void downloadIdsMapToTheirComicsAndAComicWithoutThumbnailGetsItsFirstPage() throws Exception {
        // Top-level position 2 opens details directly. Storage is not mounted yet, so Download
        // shows the no-SD-card dialog and queues nothing.
        ComicDetailsFragment details = details("Download", 2);
        details.downloadButton.performClick();
        idle();
        assertEquals(activity.getString(R.string.no_sd_card_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent started = hostDownload(details);
        DownloadListenerService service = startService(started);
        // The service's map is keyed by download id and holds the comic that the details screen
        // sent.
        assertEquals("comic-space-cat", pending(service).get(id(started)).comicKey);
        // A completion for an id one past the real one must leave the map unchanged, still holding
        // one entry.
        complete(new Intent().putExtra("extra_download_id", id(started) + 1));
        idle();
        assertEquals(1, pending(service).size());

        complete(started);
        waitFor(() -> "Open".equals(details.downloadButton.getText().toString()));
        Comic stored = new ComicDatabase(activity).getByComicKey("comic-space-cat");
        // The server gives this comic no cover, so the stored cover is expected under the
        // archive's name, space-cat.cbz, in the thumbs directory.
        assertEquals(new File(activity.getExternalFilesDir("thumbs"), "space-cat.cbz").getPath(), stored.thumbnailFileName);
        assertTrue(new File(stored.thumbnailFileName).length() > 0);
    }

    @Test
    public void copyrightReportSendsKeyEmailDeviceAndMessageAndAnErrorAnswerShowsTheErrorDialog() throws Exception {
        // This ANDROID_ID is expected back as the report's deviceID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        details("Download", 2);
        // The first report uses a typed address and message, and they appear as the first line of
        // the file.
        reportCopyright("typed@mail.example", "Typed");
        waitFor(() -> shows(R.string.copyright_succes_send_message));
        JSONObject typed = new JSONObject(Files.readAllLines(reports.toPath()).get(0));
        assertEquals("typed@mail.example", typed.getString("email"));
        assertEquals("Typed", typed.getString("message"));

        // Only the com.google account's name is expected to fill the e-mail field; the other
        // account is ignored.
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("Reader", "com.example"));
        shadowOf(accounts).addAccount(new Account("reader@mail.example", "com.google"));
        // This send has an empty message. The next wait expects two lines, with the second holding
        // the following report, so this send must add no line.
        MaterialDialog dialog = reportCopyright(null, "");
        assertEquals("reader@mail.example", ((EditText) dialog.findViewById(R.id.copyright_edit_text_email)).getText().toString());
        reportCopyright(null, "Not theirs to share");
        waitFor(() -> Files.readAllLines(reports.toPath()).size() == 2);
        JSONObject report = new JSONObject(Files.readAllLines(reports.toPath()).get(1));
        assertEquals("comic-space-cat", report.getString("comicKey"));
        assertEquals("reader@mail.example", report.getString("email"));
        assertEquals("device-7", report.getString("deviceID"));
        assertEquals("Not theirs to share", report.getString("message"));

        // Details for a key the server does not know: the name stays empty, the report brings up
        // the error dialog, and the reports file keeps its two lines.
        activity.showFragment(ComicDetailsFragment.newInstance(
                new Gson().fromJson("{\"key\":\"comic-missing\",\"name\":\"Missing\",\"type\":\"COMIC\"}", ComicCategoryItem.class)));
        idle();
        reportCopyright(null, "Mine");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.error_occured_try_again), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", ((ComicDetailsFragment) content()).nameView.getText().toString());
        assertEquals(2, Files.readAllLines(reports.toPath()).size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.support.v4.app.Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Opens the Online section and taps the given grid positions in turn; returns the grid then shown, loaded. */
    private GridView open(int... taps) throws Exception {
        activity.findViewById(R.id.online).performClick();
        for (int i = 0; ; i++) {
            idle();
            View view = content().getView();
            GridView grid = (GridView) view.findViewById(R.id.grid);
            if (grid == null) {
                return null;
            }
            waitFor(() -> grid.getAdapter() != null || view.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
            if (i == taps.length) {
                return grid;
            }
            grid.performItemClick(null, taps[i], 0);
        }
    }

    /**
     * button is the text expected once the comic is loaded, "Download" or "Open"; the wait needs
     * both that text and a non-empty name.
     */
    private ComicDetailsFragment details(String button, int... taps) throws Exception {
        open(taps);
        idle();
        ComicDetailsFragment details = (ComicDetailsFragment) content();
        waitFor(() -> details.nameView.length() > 0 && button.equals(details.downloadButton.getText().toString()));
        return details;
    }

    /**
     * Builds a new item view from the adapter instead of reading laid-out children, so any
     * position can be checked.
     */
    private static View item(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * sameAs compares size, configuration and pixels, not object identity.
     */
    private static boolean thumbShows(GridView grid, int position, Bitmap image) {
        return ((BitmapDrawable) ((ImageView) item(grid, position).findViewById(R.id.thumb)).getDrawable()).getBitmap().sameAs(image);
    }

    /** Taps Download, then plays the host's DownloadManager: fetches the file to where the request points. */
    private Intent hostDownload(ComicDetailsFragment details) throws Exception {
        details.downloadButton.performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedService();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is expected to be hidden from the system downloads UI.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id(started)));
        assertFalse(request.getVisibleInDownloadsUi());
        // Fetches the request's URI from the stub server straight into the request's destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, new File(request.getDestination().getPath()).toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return started;
    }

    private static long id(Intent started) {
        // Gives -1 when the intent has no id.
        return started.getLongExtra("extra_download_id", -1);
    }

    private DownloadListenerService startService(Intent started) {
        // Flags 0 and start id 1; the returned service is the one the broadcasts reach in the
        // tests.
        return Robolectric.buildService(DownloadListenerService.class, started).create().startCommand(0, 1).get();
    }

    private void complete(Intent started) {
        // The broadcast carries DownloadManager's own extra, while service intents use
        // "extra_download_id"; only the id is copied over.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id(started)));
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Comic> pending(DownloadListenerService service) throws Exception {
        // Map from download id to the comic awaiting that download's completion.
        Field field = DownloadListenerService.class.getDeclaredField("pendingDownloads");
        field.setAccessible(true);
        return (Map<Long, Comic>) field.get(service);
    }

    /** Opens the report dialog, types the message and, unless null, the e-mail, then presses Send. */
    private MaterialDialog reportCopyright(String email, String message) {
        // The report action is clicked as an options menu item of the activity.
        shadowOf(activity).clickMenuItem(R.id.copyright_issue);
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (email != null) {
            ((EditText) dialog.findViewById(R.id.copyright_edit_text_email)).setText(email);
        }
        ((EditText) dialog.findViewById(R.id.copyright_edit_text_message)).setText(message);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        return dialog;
    }

    private boolean shows(int message) {
        ArrayList<View> found = new ArrayList<>();
        // The string resource is resolved first. A view matches when its text contains the
        // message, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(message), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
