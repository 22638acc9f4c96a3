/*
 * Exercises PreviewActivity under Robolectric on zip comics written into the app's files
 * directory. The comics are opened either through IntentFactory preview intents for rows inserted
 * into ComicDatabase, or through ACTION_VIEW intents on bare files. The helpers open and close
 * activities, fire menu items and taps, and drain the main looper. They also wait on bitmaps that
 * load asynchronously, so assertions see settled state. The assertions treat a page's bitmap width
 * as its identity: the image at position i of a zip() argument list is expected to come out 20 + i
 * pixels wide, so widths show which entry loaded and in what order.
 */
package com.obbebex.comics.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbebex.comics.AppSettings;
import com.obbebex.comics.R;
import com.obbebex.comics.TestComics;
import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.IntentFactory;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.reader.ComicException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reader on .zip/.cbz comics: reading, opening from another app, the options, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private Application app;
    private ComicDatabase db;
    /**
     * The activity under test; tearDown closes whichever controller is held here last, so tests
     * that reopen reassign it and close earlier ones themselves.
     */
    private ActivityController<PreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the static DatabaseHelper singleton so the ComicDatabase built next binds to this
        // test's application rather than to one left by an earlier test.
        staticField("com.obbebex.comics.data.helper.DatabaseHelper").set(null, null);
        db = new ComicDatabase(app);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) close(controller);
        // ZipComic keeps a static instance of an opened reader comic; closing it after each test
        // keeps an open zip from carrying over into the next test.
        Object zip = staticField("com.obbebex.comics.reader.ZipComic").get(null);
        if (zip != null) ((com.obbebex.comics.reader.Comic) zip).close();
    }

    @Test
    public void readsZipPagesInNameOrderAndReturnsToTheStoredPage() throws Exception {
        // The zip mixes in a text entry and an upper-case extension. By the width rule p3 is 20,
        // p1 22, P2 23 and p4 24, so the four image pages in name order read 22, 23, 20, 24.
        Comic comic = library(zip("hero.cbz", "p3.png", "notes.txt", "p1.png", "P2.PNG", "p4.jpg"), "Hero", null);
        db.update(comic);
        controller = open(IntentFactory.createPreviewIntent(app, comic));
        PreviewActivity activity = controller.get();
        assertEquals(4, activity.pageAdapter.getCount());
        assertEquals(22, page(activity, 0).getWidth());
        assertEquals(23, page(activity, 1).getWidth());
        ViewGroup row = (ViewGroup) activity.thumbnailList.getChildAt(0);
        // Thumbnails load in the background, so this polls until every cell of the first row holds
        // a plain bitmap; placeholders count as 0 and keep the wait going.
        TestComics.waitFor(() -> thumbnailWidths(row).equals(Arrays.asList(22, 23, 20, 24)));
        // Opening the comic stamps its updated date in the database.
        assertTrue(db.getById(comic.id).updatedDateMs > 0);

        // Tapping thumbnail 2 jumps the pager there; to_last and to_first then move to the two
        // ends.
        row.getChildAt(2).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.to_last).performClick();
        assertEquals(3, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.to_first).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        // The position at close is what gets stored: page 2, although to_first had moved the pager
        // to 0 in between.
        row.getChildAt(2).performClick();
        close(controller);
        assertEquals(2, db.getById(comic.id).lastOpenedPage);

        // Reopening restores the stored page and loads its bitmap, p3 at width 20.
        controller = open(IntentFactory.createPreviewIntent(app, comic));
        assertEquals(2, controller.get().viewPager.getCurrentItem());
        assertEquals(20, page(controller.get(), 2).getWidth());
        close(controller);

        // With the file deleted, open() is avoided because its wait for thumbnails would not end;
        // setup() alone is used, and back must still finish the activity.
        new File(comic.filename).delete();
        controller = Robolectric.buildActivity(PreviewActivity.class, IntentFactory.createPreviewIntent(app, comic)).setup();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void viewIntentOnAFileOutsideTheLibraryAddsAndReadsIt() throws Exception {
        // This file has no database row beforehand; the view intent is expected to insert one.
        File file = zip("my_comic-01.cbz", "b.png", "a.png");
        controller = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        PreviewActivity activity = controller.get();
        Comic comic = db.getByFilename(file.getPath());
        // The stored name comes from the file name with the extension dropped and underscores and
        // hyphens turned into spaces.
        assertEquals("my comic 01", comic.name);
        assertEquals(comic.id, activity.comicId);
        assertEquals("my comic 01", activity.getSupportActionBar().getTitle());
        // The thumbnail is the first page in name order, a.png, which is the second zip argument
        // and hence 21 wide.
        assertArrayEquals(TestComics.png(21, 31, 0x203040 * 2), Files.readAllBytes(new File(comic.thumbnailFileName).toPath()));
        assertEquals(2, activity.pageAdapter.getCount());
        assertEquals(21, page(activity, 0).getWidth());

        // A second view intent arrives while the first activity is still open, and the first is
        // closed only after the second is up. The first comic's thumbnail must stay unchanged even
        // though the two file names share a prefix.
        File other = zip("my_comic-01.two.cbz", "x.png", "y.png", "z.png");
        ActivityController<PreviewActivity> first = controller;
        controller = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(other)));
        close(first);
        assertEquals(3, controller.get().pageAdapter.getCount());
        assertEquals(20, page(controller.get(), 0).getWidth());
        assertArrayEquals(TestComics.png(20, 30, 0x203040), Files.readAllBytes(new File(db.getByFilename(other.getPath()).thumbnailFileName).toPath()));
        assertArrayEquals(TestComics.png(21, 31, 0x203040 * 2), Files.readAllBytes(new File(comic.thumbnailFileName).toPath()));
        // The manifest's view filter matches a .cbz file URI on exactly one activity and matches
        // no content URI.
        assertEquals(1, app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.cbz")), 0).size());
        assertTrue(app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/a.cbz")), 0).isEmpty());
    }

    @Test
    public void optionsActOnTheOpenComic() throws Exception {
        // Stored colour settings that the HSV panel must pick up when it opens.
        AppSettings.preferences.edit().putInt("key_hue", -30).putInt("key_saturation", 40).putInt("key_brightness", -56).apply();
        File file = zip("space.cbz", "a.png", "b.png", "c.png");
        Comic comic = library(file, "Space Cat", "A cat in space");
        controller = open(IntentFactory.createPreviewIntent(app, comic));
        PreviewActivity activity = controller.get();
        // The menu lives on the toolbar used as the action bar; select() fires its items as if
        // tapped.
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();

        // The favourite item flips the database flag, the title and the icon; the title changes
        // asynchronously, hence the wait.
        select(menu, R.id.action_fav);
        TestComics.waitFor(() -> app.getString(R.string.remove_from_favorites).equals(activity.favMenuItem.getTitle()));
        assertTrue(db.getById(comic.id).favorite);
        assertEquals(R.drawable.ic_action_fav_on, shadowOf(activity.favMenuItem.getIcon()).getCreatedFromResId());
        select(menu, R.id.action_fav);
        TestComics.waitFor(() -> app.getString(R.string.add_to_favorites).equals(activity.favMenuItem.getTitle()));
        assertFalse(db.getById(comic.id).favorite);

        // Double column joins a and b into one page 42 wide and leaves c alone at 44, twice the
        // wider source width in each case. The thumbnail row follows with two cells, and turning
        // the option off brings back three.
        select(menu, R.id.action_double_column);
        assertTrue(AppSettings.isDoubleColumn());
        assertEquals(42, page(activity, 0).getWidth());
        ViewGroup row = (ViewGroup) activity.thumbnailList.getChildAt(0);
        TestComics.waitFor(() -> thumbnailWidths(row).equals(Arrays.asList(42, 44)));
        select(menu, R.id.action_double_column);
        assertFalse(AppSettings.isDoubleColumn());
        assertEquals(20, page(activity, 0).getWidth());
        assertEquals(3, row.getChildCount());

        PreviewFragment shown = fragment(activity, 0);
        // The bars hold offset values: hue -30 shows as 150, saturation 40 as 140 and brightness
        // -56 as 200, so the offsets are 180, 100 and 256.
        select(menu, R.id.action_hsv);
        assertEquals(Arrays.asList(150, 140, 200), Arrays.asList(activity.hueBar.getProgress(),
                activity.saturationBar.getProgress(), activity.brightnessBar.getProgress()));
        // 270 on the bar means hue 90. Right after idle() the shown fragment still holds -30, so
        // the change reaches fragments only after a delay. It is checked a second later on both
        // the shown page and page 1.
        activity.hueBar.setProgress(270);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-30, shown.hue);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(90, 40, -56, 90), Arrays.asList(shown.hue, shown.saturation, shown.brightness, fragment(activity, 1).hue));
        assertFalse(Arrays.equals(new ColorMatrix().getArray(), matrix(shown)));
        // Reset zeros all three values, which leaves an identity colour matrix on the page.
        activity.findViewById(R.id.reset).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(new ColorMatrix().getArray(), matrix(shown), 0f);
        // 300 - 256 gives brightness 44; back closes the panel and saves 0, 0 and 44.
        activity.brightnessBar.setProgress(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.hsv_container).getVisibility());
        assertEquals(Arrays.asList(0, 0, 44), Arrays.asList(AppSettings.preferences.getInt("key_hue", -1),
                AppSettings.preferences.getInt("key_saturation", -1), AppSettings.preferences.getInt("key_brightness", -1)));

        // Lock screen pins portrait and stores screenState 1; a second selection unpins and stores
        // 0.
        select(menu, R.id.lock_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(1, AppSettings.preferences.getInt("screenState", 0));
        select(menu, R.id.lock_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(0, AppSettings.preferences.getInt("screenState", 1));

        // A single tap on the page hides the action bar, shows the ad view and makes the overlay
        // transparent; a second tap restores the bar and hides the ad view.
        tap(shown.photoView);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(0f, activity.findViewById(R.id.overlay_view).getAlpha(), 0f);
        tap(shown.photoView);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // The about dialog shows the comic's name as its title, the size as the byte count
        // followed by " B", the path as ../space.cbz, and the description.
        select(menu, R.id.about_comic);
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Space Cat", about.getTitleView().getText().toString());
        assertEquals(Arrays.asList(file.length() + " B", "../space.cbz", "A cat in space"), Arrays.asList(
                text(about, R.id.about_dialog_text_view_size), text(about, R.id.about_dialog_text_view_filename),
                text(about, R.id.about_dialog_text_view_description)));
    }

    @Test
    public void zipPagesAreImageEntriesInCaseInsensitiveNameOrder() throws Exception {
        // Only .png and .jpg entries, in any letter case, count as pages; the text file, the gif
        // and the directory entry are skipped.
        com.obbebex.comics.reader.Comic zip = com.obbebex.comics.reader.Comic.open(app,
                zip("order.zip", "b/page2.PNG", "notes.txt", "b/page10.png", "A.JPG", "cover.gif", "dir/"));
        assertEquals(3, zip.getPageCount());
        // Order is a case-insensitive string comparison, so A.JPG leads and b/page10 sorts before
        // b/page2. An index past the end gives an empty name, and below it a null bitmap.
        assertEquals(Arrays.asList("A.JPG", "b/page10.png", "b/page2.PNG", ""), Arrays.asList(
                zip.getPageName(0), zip.getPageName(1), zip.getPageName(2), zip.getPageName(3)));
        // A.JPG was fourth in the argument list (23 wide) and b/page10.png third (22 wide).
        assertEquals(23, zip.loadPage(0, 100, 100).getWidth());
        assertEquals(22, zip.loadPage(1, 100, 100).getWidth());
        assertEquals(null, zip.loadPage(3, 100, 100));
        zip.close();

        // A zip with no image entries has zero pages, and asking for its cover throws
        // ComicException.
        zip = com.obbebex.comics.reader.Comic.open(app, zip("empty.cbz", "readme.txt"));
        assertEquals(0, zip.getPageCount());
        try {
            zip.openCoverStream();
            fail();
        } catch (ComicException expected) {
        }
    }

    @Test
    public void doubleColumnPairsPagesTwoByTwoAndKeepsTheSettingOnOpen() throws Exception {
        // Double column is already on before opening, so the menu item must start checked.
        AppSettings.preferences.edit().putBoolean("key_double_column", true).apply();
        File file = zip("seven.cbz", "a.png", "b.png", "c.png", "d.png", "e.png", "f.png", "g.png");
        controller = open(IntentFactory.createPreviewIntent(app, library(file, "Seven", null)));
        PreviewActivity activity = controller.get();
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertTrue(menu.findItem(R.id.action_double_column).isChecked());
        // Seven pages pair into four: a+b, c+d, e+f, and g alone.
        assertEquals(4, activity.pageAdapter.getCount());
        assertEquals(4, activity.thumbnailAdapter.getCount());
        ViewGroup row = (ViewGroup) activity.thumbnailList.getChildAt(0);
        // Each thumbnail is tagged with its pages' names joined, plus a double_column suffix; the
        // lone last page carries only its own name.
        assertEquals("c.pngd.pngdouble_column", row.getChildAt(1).findViewById(R.id.preview).getTag(R.integer.image_path));
        assertEquals("g.pngdouble_column", row.getChildAt(3).findViewById(R.id.preview).getTag(R.integer.image_path));
        activity.viewPager.setCurrentItem(3);
        // g, the seventh argument, is 26 wide, so its double page is 52.
        assertEquals(52, page(activity, 3).getWidth());

        // Switching modes keeps the place: double item 2 becomes single page 4 (2 × 2), and single
        // page 5 becomes double item 2 (5 / 2 rounded down).
        activity.viewPager.setCurrentItem(2);
        select(menu, R.id.action_double_column);
        assertEquals(7, activity.pageAdapter.getCount());
        assertEquals(4, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(5);
        select(menu, R.id.action_double_column);
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    /**
     * Creates the zip with TestComics inside the app's files directory, the same directory that
     * imported comics are copied into.
     */
    private File zip(String name, String... pages) throws Exception {
        return TestComics.zip(new File(ComicFiles.getFilesDirectory(app), name), pages);
    }

    /**
     * Inserts the row and keeps the id the database returns, so later getById and update calls
     * reach this row.
     */
    private Comic library(File file, String name, String description) {
        Comic comic = new Comic();
        comic.name = name;
        comic.description = description;
        comic.filename = file.getPath();
        comic.id = db.insert(comic);
        return comic;
    }

    /**
     * Looks up the static field named instance on the given class and opens it for reflection;
     * both the DatabaseHelper and the ZipComic singletons are reset through it.
     */
    private static Field staticField(String className) throws Exception {
        Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    /**
     * setup() takes the activity through create, start and resume. The comic loads asynchronously,
     * so this waits for the thumbnail adapter and then for the current page's bitmap before
     * returning.
     */
    private static ActivityController<PreviewActivity> open(Intent intent) throws Exception {
        ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        TestComics.waitFor(() -> c.get().thumbnailAdapter != null);
        page(c.get(), c.get().viewPager.getCurrentItem());
        return c;
    }

    private static void close(ActivityController<PreviewActivity> c) {
        // finish() comes first so the activity is already finishing while it pauses and stops;
        // idle() afterwards runs work posted during teardown before the caller checks the
        // database.
        c.get().finish();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Menu menu, int id) {
        ((MenuBuilder) menu).performItemAction(menu.findItem(id), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        // A down and an up 20 ms apart at the same point; the one-second idle lets delayed tap
        // handling run before the caller checks.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static PreviewFragment fragment(PreviewActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by the position stored in their arguments; null means the
            // pager has not created that page yet.
            if (f instanceof PreviewFragment && f.getArguments().getInt("extra_potision") == position) {
                return (PreviewFragment) f;
            }
        }
        return null;
    }

    private static Bitmap page(PreviewActivity activity, int position) throws Exception {
        // Polls until the fragment exists and its bitmap is set, since both arrive asynchronously.
        TestComics.waitFor(() -> fragment(activity, position) != null && fragment(activity, position).bitmap != null);
        return fragment(activity, position).bitmap;
    }

    private static List<Integer> thumbnailWidths(ViewGroup row) {
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            Drawable d = ((ImageView) row.getChildAt(i).findViewById(R.id.preview)).getDrawable();
            // Only an exact BitmapDrawable counts; anything else, including a subclass or an empty
            // cell, records 0.
            widths.add(d != null && d.getClass() == BitmapDrawable.class ? ((BitmapDrawable) d).getBitmap().getWidth() : 0);
        }
        return widths;
    }

    private static float[] matrix(PreviewFragment fragment) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) fragment.photoView.getColorFilter()).getColorMatrix(m);
        return m.getArray();
    }

    private static String text(MaterialDialog dialog, int id) {
        // Reads the text of a TextView in the dialog's custom view, found by id.
        return ((TextView) dialog.getCustomView().findViewById(id)).getText().toString();
    }
}
