package com.obbebex.comics;

import android.app.Application;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.DiskCache;

import java.io.File;
import java.io.IOException;

/**
 * Sets up the preferences and the page cache before any screen starts.
 */
public final class ComicsApp extends Application {
    private static final long PAGE_CACHE_SIZE = 50 * 1024 * 1024;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            DiskCache.instance = new DiskCache(new File(ComicFiles.getCacheDirectory(this), "pages"), PAGE_CACHE_SIZE);
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * APP_TRACKER is the only tracker, so one instance serves every call.
     */
    public synchronized Tracker getTracker(Trackers trackerId) {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
