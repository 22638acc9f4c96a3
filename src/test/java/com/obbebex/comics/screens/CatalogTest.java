/*
 * Drives the library and search screens under Robolectric against a real database and real files
 * in the app's directories. setUp clears the shared DatabaseHelper singleton, cancels leftover
 * Croutons and reports no active network before each test. addComic puts a comic on disk and in
 * the database. start launches CatalogActivity, and waitLoaded blocks until the section's loading
 * indicator is gone. Tests then read the shown titles from the grid's child views and reach
 * private fields of the activity and of AbsListView through the reflective field helper. The
 * search tests build SearchableActivity from the intent the catalog fires.
 */
package com.obbebex.comics.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.obbebex.comics.R;
import com.obbebex.comics.TestComics;
import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.data.helper.DatabaseHelper;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.ui.ComicGridItemView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The main screen: drawer sections, recent and favourite grids, opening, deleting and searching library comics. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Application context of the current test; set in setUp and used for file directories, strings
     * and each new ComicDatabase.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The static "instance" is set to null with a null receiver, so the helper is built again
        // for this test's application rather than reused from an earlier test.
        field(DatabaseHelper.class, "instance").set(null, null);
        Crouton.cancelAllCroutons();
        context = RuntimeEnvironment.getApplication();
        // The thumbs directory must exist before addComic writes covers into it, because
        // Files.write does not create missing parent directories.
        ComicFiles.getThumbsDirectory(context).mkdirs();
        // A null active network info presents the code under test with no connection while the
        // library tests run.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Puts a real one-page .cbz, a 10x15 grey PNG cover and an empty .json file on disk, so the
     * delete tests can check that each of them is removed. The row is inserted first to get its
     * id, then updated to carry updatedMs, which is the value the recent order is expected to
     * follow.
     */
    private Comic addComic(String name, String description, boolean favorite, long updatedMs) throws Exception {
        Comic comic = new Comic();
        comic.name = name;
        comic.description = description;
        comic.favorite = favorite;
        // For name "Alpha" this writes Alpha.cbz with the single entry 1.png. The returned path
        // becomes comic.filename, which the tap tests expect as the preview intent's data.
        comic.filename = TestComics.zip(new File(ComicFiles.getFilesDirectory(context), name + ".cbz"), "1.png").getPath();
        File cover = new File(ComicFiles.getThumbsDirectory(context), name);
        Files.write(cover.toPath(), TestComics.png(10, 15, 0x808080));
        comic.thumbnailFileName = cover.getPath();
        // Only this file's presence matters; deleteRemovesSelectedRowsAndFiles checks that it is
        // gone.
        new File(ComicFiles.getFilesDirectory(context), name + ".json").createNewFile();
        ComicDatabase db = new ComicDatabase(context);
        comic.id = db.insert(comic);
        comic.updatedDateMs = updatedMs;
        db.update(comic);
        return comic;
    }

    /**
     * setup() takes the activity through create, start and resume, so the fragment's view exists.
     * The wait then covers the asynchronous load of the comics.
     */
    private CatalogActivity start() throws Exception {
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        waitLoaded(activity);
        return activity;
    }

    /**
     * Casts whatever fragment is in R.id.content, so this helper only works while a library
     * section (recent or favourites) is shown.
     */
    private static CatalogFragment content(CatalogActivity activity) {
        return (CatalogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Both checks are needed: right after a fragment transaction getView() can still be null, and
     * the indicator stays visible while comics load.
     */
    private static void waitLoaded(final CatalogActivity activity) throws Exception {
        TestComics.waitFor(() -> content(activity).getView() != null
                && content(activity).getView().findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
    }

    /**
     * Reads the grid's laid-out children rather than its adapter, so the list holds exactly what
     * is rendered, in grid position order.
     */
    private static List<String> shownNames(CatalogActivity activity) {
        GridView grid = content(activity).gridView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((ComicGridItemView) grid.getChildAt(i)).getTextView().getText().toString());
        }
        return names;
    }

    /**
     * Each round opens the drawer and expects the bar to read "Comics" while it is open. It then
     * taps one item and checks the section title, that the drawer closed, whether search is
     * visible, and which content is shown.
     */
    @Test
    public void drawerItemsSwitchSectionsAndCloseTheDrawer() throws Exception {
        CatalogActivity activity = start();
        int[] items = {R.id.favorites, R.id.online, R.id.recent};
        int[] titles = {R.string.favorites, R.string.online, R.string.recent};
        // Library sections are identified by their CatalogFragment type and Online by its fragment
        // class, matching the comparison in the loop.
        Object[] sections = {CatalogType.FAVORITE, OnlineCategoryFragment.class, CatalogType.RECENT};
        for (int i = 0; i < items.length; i++) {
            // The drawer slides in both directions, so settle runs after each open and each click
            // before isDrawerOpen is read.
            activity.drawerLayout.openDrawer(activity.menuLayout);
            settle(activity.drawerLayout);
            assertTrue(activity.drawerLayout.isDrawerOpen(activity.menuLayout));
            assertEquals("Comics", activity.getSupportActionBar().getTitle().toString());
            activity.findViewById(items[i]).performClick();
            settle(activity.drawerLayout);
            assertEquals(context.getString(titles[i]), activity.getSupportActionBar().getTitle().toString());
            assertFalse(activity.drawerLayout.isDrawerOpen(activity.menuLayout));
            // Search is expected to be visible in the library sections and hidden only in Online.
            assertEquals(items[i] != R.id.online, searchItem(activity).isVisible());
            Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            assertEquals(sections[i], shown instanceof CatalogFragment ? ((CatalogFragment) shown).type : shown.getClass());
        }
    }

    /** Runs the drawer's slide to its end, as the frames that draw it would. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give one second of looper time; computeScroll after each step lets
        // the drawer keep settling the way a drawn frame would.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /**
     * searchItem is a private field that stays null until the options menu is built, which is why
     * the search test waits for it.
     */
    private static MenuItem searchItem(CatalogActivity activity) throws Exception {
        return (MenuItem) field(CatalogActivity.class, "searchItem").get(activity);
    }

    /**
     * Insertion order Alpha, Beta, Gamma differs from the update times 1000, 3000, 2000. Sorting
     * newest first gives Beta, Gamma, Alpha, so ordering by insertion or by name would fail.
     */
    @Test
    public void recentShowsTheLibraryLastOpenedFirst() throws Exception {
        addComic("Alpha", "", false, 1000);
        addComic("Beta", "", false, 3000);
        addComic("Gamma", "", false, 2000);
        CatalogActivity activity = start();

        assertEquals(View.GONE, content(activity).emptyView.getVisibility());
        assertEquals(List.of("Beta", "Gamma", "Alpha"), shownNames(activity));
    }

    @Test
    public void emptyLibraryOffersBrowsingOnline() throws Exception {
        // No comics were added, so the recent section starts empty and shows its empty message
        // along with the browse-online button.
        CatalogActivity activity = start();
        CatalogFragment recent = content(activity);
        assertEquals(View.VISIBLE, recent.emptyView.getVisibility());
        assertEquals(context.getString(R.string.recent_empty_msg), recent.emptyText.getText().toString());

        recent.browseOnlineButton.performClick();
        // Runs the fragment transaction posted by the click before the content is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof OnlineCategoryFragment);
    }

    @Test
    public void favouritesShowOnlyFavouriteComics() throws Exception {
        // Favourites is first checked while empty: it has its own message and, unlike recent, no
        // browse-online button.
        CatalogActivity activity = start();
        activity.findViewById(R.id.favorites).performClick();
        waitLoaded(activity);
        CatalogFragment favourites = content(activity);
        assertEquals(context.getString(R.string.favorite_empty_msg), favourites.emptyText.getText().toString());
        assertEquals(View.GONE, favourites.browseOnlineButton.getVisibility());

        // These comics are added after the section has loaded, so favourites is tapped again to
        // reload it. Only "Liked" is a favourite, even though "Plain" is newer.
        addComic("Liked", "", true, 1000);
        addComic("Plain", "", false, 2000);
        activity.findViewById(R.id.favorites).performClick();
        waitLoaded(activity);
        assertEquals(List.of("Liked"), shownNames(activity));
    }

    @Test
    public void tapOpensTheReaderOrOffersToRemoveAMissingComic() throws Exception {
        // With times 2000 and 1000, Kept sorts to position 0 and Gone to position 1.
        Comic kept = addComic("Kept", "", false, 2000);
        Comic gone = addComic("Gone", "", false, 1000);
        CatalogActivity activity = start();
        GridView grid = content(activity).gridView;

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(kept.filename, preview.getData().toString());
        assertEquals(kept.id, preview.getLongExtra("extra_id", -1));

        // Only the .cbz is deleted; the row and the cover stay, so the tap should reach the
        // missing-file dialog instead of the reader.
        new File(gone.filename).delete();
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.comic_not_exists_msg), shadowOf(dialog).getMessage().toString());
        // Accepting the dialog removes the comic. The wait lasts until the grid reloads with Kept
        // alone, and then the row and the cover are checked as gone.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestComics.waitFor(() -> shownNames(activity).equals(List.of("Kept")));
        // Per this assertion, a removed row reads back as a comic whose id is 0, not as null.
        assertEquals(0, new ComicDatabase(context).getById(gone.id).id);
        assertFalse(new File(gone.thumbnailFileName).exists());
    }

    @Test
    public void deleteRemovesSelectedRowsAndFiles() throws Exception {
        // Times 3000, 2000 and 1000 put First and Second at positions 0 and 1, the two that get
        // selected.
        Comic first = addComic("First", "", false, 3000);
        Comic second = addComic("Second", "", false, 2000);
        addComic("Third", "", false, 1000);
        CatalogActivity activity = start();
        GridView grid = content(activity).gridView;

        // Checking an item in multi-choice mode starts the action mode. The mode is stored in
        // AbsListView's private mChoiceActionMode, so it is read reflectively.
        grid.setItemChecked(0, true);
        ActionMode mode = (ActionMode) field(AbsListView.class, "mChoiceActionMode").get(grid);
        // The title changes with the count: singular "1 comic selected", then plural "2 comics
        // selected".
        assertEquals("1 comic selected", mode.getTitle().toString());
        grid.setItemChecked(1, true);
        assertEquals("2 comics selected", mode.getTitle().toString());

        AbsListView.MultiChoiceModeListener callback =
                (AbsListView.MultiChoiceModeListener) field(AbsListView.class, "mMultiChoiceModeCallback").get(grid);
        // Calls the list's private multi-choice callback with the delete item, as a tap on the
        // action bar would; true means the action was handled.
        assertTrue(callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_delete)));
        // Waits both for the reloaded grid and for the success message anywhere in the window.
        TestComics.waitFor(() -> shownNames(activity).equals(List.of("Third"))
                && shows(activity, context.getString(R.string.delete_succeeded)));

        ComicDatabase db = new ComicDatabase(context);
        for (Comic c : new Comic[]{first, second}) {
            assertEquals(0, db.getById(c.id).id);
            assertFalse(new File(c.filename).exists());
            assertFalse(new File(c.thumbnailFileName).exists());
            assertFalse(new File(ComicFiles.getFilesDirectory(context), c.name + ".json").exists());
        }
        // The unselected comic's archive must survive the delete.
        assertTrue(new File(ComicFiles.getFilesDirectory(context), "Third.cbz").exists());
    }

    /**
     * Builds SearchableActivity from the given search intent and waits until its own loading
     * indicator is hidden.
     */
    private static SearchableActivity search(Intent intent) throws Exception {
        SearchableActivity activity = Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
        TestComics.waitFor(() -> activity.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        return activity;
    }

    private static List<String> names(SearchableActivity activity) {
        // Sorted because the order of results is not asserted, only which names matched.
        return activity.results.stream().map(comic -> comic.name).sorted().collect(Collectors.toList());
    }

    @Test
    public void actionBarQueryListsMatchesOnNameOrDescription() throws Exception {
        // "bat" matches Batman by name and Robin by a description holding "BAT" in upper case, so
        // matching must ignore case; Superman matches neither.
        Comic batman = addComic("Batman", "the dark knight", false, 1000);
        Comic robin = addComic("Robin", "sidekick of the BAT", false, 2000);
        addComic("Superman", "a cape", false, 3000);
        // start() is not used here: the test waits for the search item, not for the grid.
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        TestComics.waitFor(() -> searchItem(catalog) != null);

        ((SearchView) MenuItemCompat.getActionView(searchItem(catalog))).setQuery("bat", true);
        // setQuery with submit true fires the search, and the started activity is that search
        // intent.
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        assertEquals(SearchableActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals("bat", intent.getStringExtra(SearchManager.QUERY));

        SearchableActivity activity = search(intent);
        assertEquals(List.of("Batman", "Robin"), names(activity));
        assertEquals(View.GONE, activity.emptyView.getVisibility());

        // The result order is not fixed, so Batman's position is looked up. at is 0 or 1, and 1 -
        // at is Robin's position.
        int at = activity.results.get(0).id == batman.id ? 0 : 1;
        activity.resultGrid.performItemClick(activity.resultGrid.getChildAt(at), at, 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(batman.filename, preview.getData().toString());

        // Robin's archive is deleted so that tapping it brings up the missing-file dialog;
        // accepting should drop Robin from the results and from the database.
        new File(robin.filename).delete();
        activity.resultGrid.performItemClick(activity.resultGrid.getChildAt(1 - at), 1 - at, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.comic_not_exists_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestComics.waitFor(() -> names(activity).equals(List.of("Batman")));
        assertEquals(0, new ComicDatabase(context).getById(robin.id).id);

        // Removing the last result the same way should leave the empty view visible and the grid
        // with no items.
        new File(batman.filename).delete();
        activity.resultGrid.performItemClick(activity.resultGrid.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestComics.waitFor(() -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, activity.resultGrid.getCount());
    }

    /**
     * "zorro" matches neither the name nor the description. With no match, the grid is expected to
     * have no adapter at all rather than an empty one.
     */
    @Test
    public void noMatchShowsTheEmptyView() throws Exception {
        addComic("Batman", "the dark knight", false, 1000);
        Intent intent = new Intent(context, SearchableActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "zorro");
        SearchableActivity activity = search(intent);
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertNull(activity.resultGrid.getAdapter());
    }

    /**
     * getDeclaredField looks only at the given class itself, not its superclasses, and finds
     * private fields. This is why the AbsListView fields are looked up on AbsListView and not on
     * GridView.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Searches every view in the window's decor tree. With FIND_VIEWS_WITH_TEXT a view matches
     * when its text contains the given text, ignoring case.
     */
    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
