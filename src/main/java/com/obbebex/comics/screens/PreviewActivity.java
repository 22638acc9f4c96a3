/*
 * Reader screen for one comic file. It takes the file from the intent's data URI or a database id
 * extra, finds the matching Comic row, and starts a ComicLoadTask thread when the file is
 * readable. Worker tasks report through processPages, showPages, showEmpty and showError, and
 * extraction progress arrives as local broadcasts while the activity is resumed. The screen also
 * drives fullscreen mode, an HSV panel whose values are broadcast, double-page mode, a stored
 * orientation lock and ads. onPause saves the current page to the comic's row.
 */
package com.obbebex.comics.screens;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.obbebex.comics.AppSettings;
import com.obbebex.comics.R;
import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.extract.CacheParams;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.PageImageWorker;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.reader.ComicException;
import com.obbebex.comics.service.ExtractService;
import com.obbebex.comics.ui.CustomViewPager;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PreviewActivity extends ActionBarActivity {

    long startTime;
    Handler mainHandler;
    File comicFile;
    /**
     * Database row for the open file; null until found in onCreate or created by importComic.
     */
    Comic comic;
    /**
     * Number of pages found in the archive; menu actions are ignored while it is zero or less.
     */
    int pageCount;
    boolean doubleColumn;
    MenuItem favMenuItem;

    PreviewPagerAdapter pageAdapter;
    PreviewListAdapter thumbnailAdapter;

    private View overlayView;
    CustomViewPager viewPager;
    HListView thumbnailList;
    View loadingIndicator;
    View emptyView;

    /**
     * Open archive reader, closed in finish.
     */
    com.obbebex.comics.reader.Comic comicArchive;
    ComicDatabase comicDb;
    /**
     * Row id of the comic, or -1 while the file has no known row.
     */
    long comicId;

    private boolean controlsVisible = true;

    SeekBar.OnSeekBarChangeListener hsvChangeListener = new HsvSeekBarListener(this);
    private View hsvContainer;
    SeekBar hueBar, saturationBar, brightnessBar;
    /**
     * Signed offsets where zero means no change. Each seek bar holds its value plus a fixed shift
     * of 180, 100 and 256.
     */
    int hue, saturation, brightness;

    Handler handler = new Handler();
    Runnable applyHsvTask = new PreviewRefreshTask(this);

    /**
     * Set once jumpToLastPage has restored the saved page, so later adapter refreshes leave the
     * user's position alone.
     */
    private boolean initialPageSet;

    private AdRequest adRequest;
    private AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Interstitial ad state; loadInterstitial and resetInterstitialState both set it to 1.
     */
    int interstitialState;

    PageImageWorker pageController;

    /**
     * 0 while the orientation is free; otherwise the Configuration orientation value the screen is
     * locked to, also stored under "screenState".
     */
    private int screenState;
    MenuItem lockMenuItem;
    View listContainer;

    private View.OnClickListener pageClickListener = new PageNavigationClickListener(this);

    private BroadcastReceiver receiver = new ExtractionReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_activity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mainHandler = new Handler();

        listContainer = findViewById(R.id.list_container);
        overlayView = findViewById(R.id.overlay_view);
        loadingIndicator = findViewById(R.id.loading_indicator);
        emptyView = findViewById(R.id.empty);

        hsvContainer = findViewById(R.id.hsv_container);
        hueBar = (SeekBar) findViewById(R.id.hue);
        saturationBar = (SeekBar) findViewById(R.id.saturation);
        brightnessBar = (SeekBar) findViewById(R.id.brightness);

        findViewById(R.id.to_first).setOnClickListener(pageClickListener);
        findViewById(R.id.to_last).setOnClickListener(pageClickListener);
        hsvContainer.setOnClickListener(new ReaderClickListener(this));

        findViewById(R.id.reset).setOnClickListener(new ResetClickListener(this));

        // Page images use a cache named "previews" and appear without a fade.
        CacheParams imageCacheParams = new CacheParams(this, "previews");
        pageController = new PageImageWorker(this);
        pageController.loadPlaceholder();
        pageController.fadeIn = false;
        pageController.initCache(getSupportFragmentManager(), imageCacheParams);

        setSeekBarListeners(true);

        hue = AppSettings.preferences.getInt("key_hue", 0);
        saturation = AppSettings.preferences.getInt("key_saturation", 0);
        brightness = AppSettings.preferences.getInt("key_brightness", 0);

        doubleColumn = AppSettings.isDoubleColumn();

        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        startTime = System.currentTimeMillis();

        Uri data = getIntent().getData();
        if (data != null) comicFile = new File(data.getPath());
        comicId = getIntent().getLongExtra("extra_id", -1);

        comicDb = new ComicDatabase(this);
        // A valid id extra (0 or more) takes precedence over the path lookup.
        if (comicId > -1) comic = comicDb.getById(comicId);
        else {
            // This branch reads comicFile, so an intent without an id extra must carry a data URI.
            comic = comicDb.getByFilename(comicFile.getPath());
            if (comic != null) comicId = comic.id;
        }

        // The archive is read on a worker thread only when the file is readable; otherwise no
        // pages load.
        if (comicFile != null && comicFile.canRead()) {
            new Thread(new ComicLoadTask(this)).start();
        }

        screenState = AppSettings.preferences.getInt("screenState", 0);
    }

    private void setSeekBarListeners(boolean state) {
        if (state) {
            hueBar.setOnSeekBarChangeListener(hsvChangeListener);
            saturationBar.setOnSeekBarChangeListener(hsvChangeListener);
            brightnessBar.setOnSeekBarChangeListener(hsvChangeListener);
        }
        else {
            hueBar.setOnSeekBarChangeListener(null);
            saturationBar.setOnSeekBarChangeListener(null);
            brightnessBar.setOnSeekBarChangeListener(null);
        }
    }


    /**
     * Creates the database row for a file opened without one. It is synchronized and returns early
     * once comic is set, so a call after a successful import does nothing.
     */
    synchronized void importComic(com.obbebex.comics.reader.Comic loader) {
        if (comic != null) return;

        // The name is derived from the file name unless the archive supplies a non-empty title.
        String displayName = ComicFiles.toDisplayName(comicFile.getName());
        if (!TextUtils.isEmpty(loader.getTitle())) displayName = loader.getTitle();
        Comic toInsert = new Comic();
        File cover;
        try {
            InputStream stream = loader.openCoverStream();
            // The cover stream is cached to a file, and that file's path is stored as the
            // thumbnail.
            cover = ComicFiles.cacheStream(this, comicFile, stream);

            toInsert.name = displayName;
            toInsert.filename = comicFile.getPath();
            toInsert.thumbnailFileName = cover.getPath();
            toInsert.updateFileSize();

            // The archive's author becomes the stored description.
            toInsert.description = loader.getAuthor();
            // comicId takes the inserted row's id, and comic is then read back from that row.
            comicId = comicDb.insert(toInsert);
            comic = comicDb.getById(comicId);

        } catch (IOException | ComicException e) {
            Crashlytics.logException(e);
            // mainHandler was created on the UI thread in onCreate, so the error toast runs there
            // even when importing on a worker thread.
            mainHandler.post(new PreviewErrorToast(this));
        }
    }


    /**
     * Switches between reading mode and controls. Hiding goes through hideControls; showing
     * restores the 0.5-alpha overlay, the thumbnail strip, the action bar and the system bars for
     * the running API level. The banner ad is visible only while controls are hidden.
     */
    public final void toggleFullscreen() {
        if (controlsVisible) {
            hideControls();

            adView.setVisibility(View.VISIBLE);

        } else {

            controlsVisible = true;
            ViewPropertyAnimator.animate(overlayView).alpha(0.5f).start();
            ViewPropertyAnimator.animate(listContainer).translationY(0).start();
            getSupportActionBar().show();

            if (ComicFiles.hasKitKat()) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            } else if (ComicFiles.hasHoneycomb()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            adView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    final void hideControls() {
        controlsVisible = false;
        ViewPropertyAnimator.animate(overlayView).alpha(0).start();
        // Slides the thumbnail strip down by its own height, off the bottom; showing the controls
        // slides it back to 0.
        ViewPropertyAnimator.animate(listContainer).translationY(listContainer.getHeight()).start();
        getSupportActionBar().hide();
        // KitKat and later get sticky immersive mode, Honeycomb and later a low-profile
        // fullscreen, and older versions the window fullscreen flag.
        if (ComicFiles.hasKitKat()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (ComicFiles.hasHoneycomb()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * Restores the saved page once, waiting until comic is known, the pager exists and pageCount
     * exceeds the saved index. With lastOpenedPage 5 and only 3 pages counted, nothing happens and
     * the flag stays false, so the next refreshAdapters call retries.
     */
    final void jumpToLastPage() {
        if (comic != null && !initialPageSet) {
            int position = comic.lastOpenedPage;
            if (pageCount > position && viewPager != null) {
                viewPager.setCurrentItem(position);
                initialPageSet = true;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_menu, menu);
        favMenuItem = menu.findItem(R.id.action_fav);
        lockMenuItem = menu.findItem(R.id.lock_screen);
        menu.findItem(R.id.action_double_column).setChecked(AppSettings.isDoubleColumn());

        refreshFavorite();

        // Reapplies a saved lock: portrait stays portrait, and any other stored orientation locks
        // to sensor landscape.
        if (screenState == 0) {
            lockMenuItem.setIcon(R.drawable.ic_unlocked_screen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else  {
            lockMenuItem.setIcon(R.drawable.ic_locked_screen);
            if (screenState == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until pages are loaded, every item falls through to the default handling.
        if (pageCount <= 0) return super.onOptionsItemSelected(item);

        int id = item.getItemId();
        switch (id) {
            case R.id.action_fav:
                new Thread(new FavoriteToggler(this)).start();
                return true;
            case R.id.action_double_column:
                // The checkmark is toggled by hand, and the preference is reread afterwards so
                // doubleColumn matches what was saved.
                item.setChecked(!item.isChecked());
                boolean checked = item.isChecked();
                SharedPreferences.Editor editor = AppSettings.preferences.edit();
                editor.putBoolean("key_double_column", checked);
                editor.apply();
                doubleColumn = AppSettings.isDoubleColumn();
                int position = viewPager.getCurrentItem();

                pageController.setDualPage(doubleColumn);
                // Reassigning both adapters makes the list and the pager rebuild their items for
                // the new page mode.
                thumbnailList.setAdapter(thumbnailAdapter);
                viewPager.setAdapter(pageAdapter);

                // Two pages share one item in double column mode
                if (doubleColumn) position = position / 2;
                else position = position * 2;
                // Converts the item index between modes: single page 7 becomes double item 3, and
                // double item 3 becomes single page 6.
                viewPager.setCurrentItem(position);
                return true;
            case R.id.action_hsv:
                toggleHsvPanel();
                return true;
            case R.id.lock_screen:
                // Locking pins the orientation the device is in now and stores it; unlocking
                // stores 0 and frees the orientation.
                int orientation = getResources().getConfiguration().orientation;
                if (screenState == 0) {
                    lockMenuItem.setIcon(R.drawable.ic_locked_screen);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    AppSettings.putInt("screenState", orientation);
                    screenState = orientation;
                } else {
                    lockMenuItem.setIcon(R.drawable.ic_unlocked_screen);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    AppSettings.putInt("screenState", 0);
                    screenState = 0;
                }
                return true;
            case R.id.about_comic:
                AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
                // Uses the framework fragment manager, matching AboutDialogFragment's android.app
                // base class.
                aboutDialogFragment.show(getFragmentManager(), "about");
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    final void refreshFavorite() {
        new Thread(new FavoriteStateLoader(this)).start();
    }

    final void toggleHsvPanel() {
        if (hsvContainer.getVisibility() == View.VISIBLE) {
            hsvContainer.setVisibility(View.GONE);
            // Closing the panel persists the current offsets.
            AppSettings.putInt("key_hue", hue);
            AppSettings.putInt("key_saturation", saturation);
            AppSettings.putInt("key_brightness", brightness);
        } else {
            // Seek bars are offset so that their middle means no change
            setSeekBarListeners(false);
            // For example, a hue of -20 puts the hue bar at 160.
            hueBar.setProgress(hue + 180);
            saturationBar.setProgress(saturation + 100);
            brightnessBar.setProgress(brightness + 256);
            setSeekBarListeners(true);
            hsvContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extraction start, finish and open-failure broadcasts are received only between onResume
        // and onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbebex.comics.ACTION_IMAGE_EXTRACT_STARTED");
        filter.addAction("com.obbebex.comics.ACTION_IMAGE_EXTRACT_FINISHED");
        filter.addAction("com.obbebex.comics.ACTION_CAN_NOT_OPEN_COMIC");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver, filter);

        if (adView != null) adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(receiver);

        // Only comics with a database row and a built pager remember their position.
        if (comicId > -1 && viewPager != null) {
            // The saved value is the pager's item index, which counts pairs of pages in double
            // column mode.
            int currentItem = viewPager.getCurrentItem();
            ContentValues values = new ContentValues();
            values.put("last_opened_page", currentItem);
            comicDb.database.update("comics", values, "_id=" + comicId, null);
        }

        if (adView != null) adView.pause();
    }

    @Override
    public void onBackPressed() {
        if (hsvContainer.getVisibility() == View.VISIBLE) {
            toggleHsvPanel();
        } else super.onBackPressed();
    }

    @Override
    public void finish() {
        // Releases the banner, closes the archive and stops ExtractService before the activity
        // finishes.
        if (adView != null) adView.destroy();

        if (comicArchive != null) comicArchive.close();

        stopService(new Intent(this, ExtractService.class));
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Replace the banner with a fresh one for the new configuration
        ViewGroup parent = (ViewGroup) adView.getParent();
        // The new banner keeps the old unit id, uses SMART_BANNER sizing and reuses the stored
        // request; emptying the parent leaves it as the only child.
        AdView v = new AdView(this);
        v.setAdSize(AdSize.SMART_BANNER);
        v.setAdUnitId(adView.getAdUnitId());
        adView.destroy();
        adView = v;
        parent.removeAllViews();
        parent.addView(adView);
        adView.loadAd(adRequest);
    }

    /**
     * Sets the interstitial state to 1 and returns that same value.
     */
    int resetInterstitialState() {
        interstitialState = 1;
        return 1;
    }

    void applyHsv() {
        // Undoes the bar shifts: a hue bar at 200 gives a hue of 20, and a brightness bar at 0
        // gives -256.
        hue = hueBar.getProgress() - 180;
        saturation = saturationBar.getProgress() - 100;
        brightness = brightnessBar.getProgress() - 256;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.obbebex.comics.ACTION_HSV_CHANGED");
        intent.putExtra("extra_hue", hue);
        intent.putExtra("extra_saturation", saturation);
        intent.putExtra("extra_brightness", brightness);
        // The new offsets go out as a local broadcast with hue, saturation and brightness extras.
        broadcastManager.sendBroadcast(intent);
    }

    void processPages(ArrayList<String> pages) {
        // The page names are processed on a worker thread by FileListLoadTask.
        new Thread(new FileListLoadTask(this, pages)).start();
    }

    void resetHsvBars() {
        // Centres every bar, which maps back to zero offsets; the listeners stay attached, so each
        // change reaches hsvChangeListener.
        hueBar.setProgress(180);
        saturationBar.setProgress(100);
        brightnessBar.setProgress(256);
    }

    void showEmpty() {
        // showEmpty, showPages and showError post to the UI thread, so worker threads may call
        // them.
        runOnUiThread(new LoadingHideTask(this));
    }

    void showPages() {
        runOnUiThread(new PreviewShowTask(this));
    }

    // Delays applying the colour change until the seek bars settle
    void scheduleHsvUpdate() {
        // Removing the pending task first means a burst of changes is applied only once, 1000 ms
        // after the last one.
        handler.removeCallbacks(applyHsvTask);
        handler.postDelayed(applyHsvTask, 1000L);
    }

    void refreshAdapters() {
        // Either adapter may not exist yet; after notifying, the saved page is tried again now
        // that pageCount may have grown.
        if (thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
        }
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
        jumpToLastPage();
    }

    void showError() {
        runOnUiThread(new PreviewErrorToast(this));
    }

    void loadInterstitial() {
        // Each call builds a new interstitial with the unit id from resources, starts loading it
        // and attaches an AdLoadedListener.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit));
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
        interstitialAd.setAdListener(new AdLoadedListener(this));
        interstitialState = 1;
    }

}
