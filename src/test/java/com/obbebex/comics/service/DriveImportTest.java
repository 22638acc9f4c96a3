/*
 * Drives the Google Drive import under Robolectric. Drive files are written into a temporary
 * folder named by the comics.drive.folder system property, and picks are intents carrying a
 * DriveId decoded from the file name. CloudDownloadService is expected to copy each picked file
 * into the app's files directory and record it in ComicDatabase. runRecording steps the main
 * looper until the service stops itself, turning each notification into a short string so the
 * whole progress sequence can be compared. The tests check the picker round trip, how a queue of
 * good and bad files ends, and how Drive progress maps onto the notification bar.
 */
package com.obbebex.comics.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.google.android.gms.drive.DriveId;
import com.obbebex.comics.DriveMimeTypes;
import com.obbebex.comics.R;
import com.obbebex.comics.TestComics;
import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.data.helper.DatabaseHelper;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.screens.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Import from Google Drive: the drawer item, the picker, and CloudDownloadService copying and storing the comic. */
@RunWith(RobolectricTestRunner.class)
public class DriveImportTest {

    /**
     * Holds the Drive-side files; JUnit creates the folder before each test and deletes it after.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    private Application app;
    private File files;

    @Before
    public void setUp() throws Exception {
        // Reset before anything opens the database, so this test's application gets its own
        // helper.
        resetDatabase();
        System.setProperty("comics.drive.folder", drive.getRoot().getPath());
        app = RuntimeEnvironment.getApplication();
        files = ComicFiles.getFilesDirectory(app);
        // The directory may not exist yet, and the queue test writes local files and a link into
        // it before the service runs.
        files.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that later tests do not read from a deleted folder.
        System.clearProperty("comics.drive.folder");
    }

    @Test
    public void pickedDriveFileLandsInTheLibrary() throws Exception {
        TestComics.zip(new File(drive.getRoot(), "Space_Cat.cbz"), "p1.png", "p2.png");
        // A comic opened on the reader before the import; at the end it must still read pages
        // after the service has run.
        com.obbebex.comics.reader.Comic reading = com.obbebex.comics.reader.Comic.open(app, TestComics.zip(new File(files, "reading.cbz"), "b.png", "a.png"));
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        activity.findViewById(R.id.google_drive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The drawer item launches the picker through an intent sender with request code 2, plus a
        // started intent whose mime_types extra lists DriveMimeTypes.mimeTypes.
        ShadowActivity.IntentSenderRequest picker = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(2, picker.requestCode);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(DriveMimeTypes.mimeTypes, pick.getStringArrayExtra("mime_types"));
        // onActivityResult is called by reflection with the same request code and RESULT_OK; the
        // activity answers by starting CloudDownloadService with the result.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 2),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, pick("Space_Cat.cbz")));
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(CloudDownloadService.class.getName(), started.getComponent().getClassName());

        // Built and created by Robolectric, then started by hand with startId 1.
        CloudDownloadService service = Robolectric.buildService(CloudDownloadService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        List<String> shown = runRecording(service);
        // The run opens with the bare title, goes indeterminate, then shows percentages. It ends
        // at 100% followed by an indeterminate phase, and the notification is gone once the
        // service stops.
        assertEquals(Arrays.asList("Space_Cat.cbz", "Space_Cat.cbz indeterminate", "Space_Cat.cbz 0%", "Space_Cat.cbz 50%"), shown.subList(0, 4));
        assertEquals(Arrays.asList("Space_Cat.cbz 100%", "Space_Cat.cbz indeterminate"), shown.subList(shown.size() - 2, shown.size()));
        assertNull(notification(service));

        File copy = new File(files, "Space_Cat.cbz");
        Comic comic = new ComicDatabase(app).getByFilename(copy.getPath());
        assertEquals("Space Cat", comic.name);
        // The thumbnail comes from p1.png, first in the argument list and so 20 wide. The copy
        // matches the Drive file byte for byte, and the name drops the extension and turns the
        // underscore into a space.
        assertArrayEquals(TestComics.png(20, 30, 0x203040), Files.readAllBytes(new File(comic.thumbnailFileName).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(drive.getRoot(), "Space_Cat.cbz").toPath()), Files.readAllBytes(copy.toPath()));
        // Page 1 of the earlier comic is b.png, 20 wide.
        assertEquals(20, reading.loadPage(1, 100, 100).getWidth());
        reading.close();
    }

    @Test
    public void queuedFilesAreListedThenSkippedDroppedOrStored() throws Exception {
        // Five cases follow: a file that is not a zip, and a name that already exists locally.
        // Then a local name that is a symbolic link to a file outside the files directory, a zip
        // without images, and a good comic whose path already has a database row.
        Files.write(new File(drive.getRoot(), "broken.cbz").toPath(), "not a zip".getBytes());
        Files.write(new File(drive.getRoot(), "exists.cbz").toPath(), "drive copy".getBytes());
        Files.write(new File(files, "exists.cbz").toPath(), "local copy".getBytes());
        Files.write(new File(drive.getRoot(), "link.cbz").toPath(), "drive copy".getBytes());
        File outside = drive.newFile("outside.cbz");
        Files.createSymbolicLink(new File(files, "link.cbz").toPath(), outside.toPath());
        TestComics.zip(new File(drive.getRoot(), "blank.cbz"), "readme.txt");
        TestComics.zip(new File(drive.getRoot(), "good_one.cbz"), "p1.png");
        File good = new File(files, "good_one.cbz");
        Comic old = new Comic();
        old.name = "Old";
        old.filename = good.getPath();
        ComicDatabase db = new ComicDatabase(app);
        db.insert(old);

        CloudDownloadService service = Robolectric.buildService(CloudDownloadService.class).create().get();
        int startId = 1;
        for (String name : new String[]{"broken.cbz", "exists.cbz", "link.cbz", "blank.cbz", "good_one.cbz"}) {
            // Each pick is a separate start with its own id, and all are queued before the looper
            // runs.
            service.onStartCommand(pick(name), 0, startId++);
        }
        List<String> shown = runRecording(service);
        // The first notification lists all five queued names; once the first file is taken, one
        // lists the remaining four.
        assertEquals("Downloading 5 files [broken.cbz, exists.cbz, link.cbz, blank.cbz, good_one.cbz]", shown.get(0));
        assertTrue(shown.stream().anyMatch(state -> state.startsWith("Downloading 4 files") && state.endsWith("[exists.cbz, link.cbz, blank.cbz, good_one.cbz]")));

        // broken and blank leave no local file, and exists keeps its local bytes. The link target
        // stays empty, so nothing was written through the link. Three toasts were shown in all.
        assertTrue(ShadowToast.showedToast("Error saving the comic file"));
        assertFalse(new File(files, "broken.cbz").exists());
        assertFalse(new File(files, "blank.cbz").exists());
        assertTrue(ShadowToast.showedToast("exists.cbz already exists"));
        assertEquals("local copy", new String(Files.readAllBytes(new File(files, "exists.cbz").toPath())));
        assertEquals(0, outside.length());
        assertEquals(3, ShadowToast.shownToastCount());
        // Queried directly to count rows: the existing "Old" row for good_one's path ends as a
        // single row named "good one", not a second row.
        Cursor rows = db.database.rawQuery("select name from comics where filename = ?", new String[]{good.getPath()});
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("good one", rows.getString(0));
        rows.close();
    }

    @Test
    public void driveProgressFillsTheFirstHalfOfTheBar() {
        CloudDownloadService service = Robolectric.buildService(CloudDownloadService.class).create().get();
        // Creates notification 1, which the listener's updates then change.
        CloudDownloadService.setUpNotification(service);
        // The listener's total is 1000 bytes, and Drive progress covers 0 to 50 of the bar: 500 of
        // 1000 gives 25 and "25%", and all 1000 give 50.
        DriveProgressListener listener = new DriveProgressListener(new CloudDownloadTask(service), 1000);
        listener.onProgress(500, 1000);
        // The update is posted to the main looper, so the looper is drained before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, shadowOf(notification(service)).getProgress());
        assertEquals("25%", shadowOf(notification(service)).getContentInfo());
        listener.onProgress(1000, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, shadowOf(notification(service)).getProgress());
    }

    private static Intent pick(String name) {
        // The same intent shape serves as the picker's result and as a direct service start; its
        // Drive id is decoded from the plain file name.
        return new Intent(RuntimeEnvironment.getApplication(), CloudDownloadService.class)
                .putExtra("response_drive_id", DriveId.decodeFromString(name));
    }

    /** Runs the main looper one task at a time until the service stops itself, noting each notification shown before a task. */
    private List<String> runRecording(CloudDownloadService service) throws Exception {
        List<String> shown = new ArrayList<>();
        // A 10-second wall-clock limit; the failure message carries the states seen so far.
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done in 10 s: " + shown);
            }
            // An idle looper means background work has not posted its next step yet, and the short
            // sleep gives it time.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            Notification notification = notification(service);
            if (notification != null) {
                ShadowNotification shadow = shadowOf(notification);
                // A state reads as the title, then " indeterminate", or the content info when a
                // maximum is set, then any text lines, for example "Space_Cat.cbz 50%" or
                // "Downloading 5 files [...]".
                String state = shadow.getContentTitle() + (shadow.isIndeterminate() ? " indeterminate"
                        : shadow.getMax() > 0 ? " " + shadow.getContentInfo() : "") + (shadow.getTextLines().isEmpty() ? "" : " " + shadow.getTextLines());
                // A state repeated back to back is kept once.
                if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(state)) {
                    shown.add(state);
                }
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return shown;
    }

    private Notification notification(Context context) {
        // The service posts under id 1; the result is null when nothing is posted or the
        // notification was cancelled.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Drops the helper of an earlier test's application (left open: that test's threads may still read it). */
    private static void resetDatabase() throws Exception {
        java.lang.reflect.Field field = DatabaseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
