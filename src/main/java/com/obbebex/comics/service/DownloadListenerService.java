/*
 * Keeps track of comic downloads queued with the system DownloadManager. Each start intent carries
 * a download ID, the comic details as JSON and a comic key. queueDownload turns these into a
 * Comic, stores it in pendingDownloads under that ID and requests an interstitial ad. A receiver
 * registered for the service's whole life listens for download-complete and download-started
 * broadcasts. fetchThumbnail either saves a comic's thumbnail into the thumbs directory with
 * AQuery or hands the comic to a ComicOpenTask thread.
 */
package com.obbebex.comics.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.obbebex.comics.R;
import com.obbebex.comics.api.objects.GetComicDetailsResponse;
import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.model.Comic;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.IntentFactory;

import java.io.File;
import java.util.HashMap;

public class DownloadListenerService extends Service {

    private final IBinder binder = new DownloadBinder(this);
    DownloadManager downloadManager;
    /**
     * Maps each download ID to the Comic built for it; a repeated ID replaces the earlier entry.
     */
    HashMap<Long, Comic> pendingDownloads = new HashMap<Long, Comic>();
    Handler handler = new Handler();
    ComicDatabase comicStorage;

    private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

    // Downloads the thumbnail, or looks it up on a separate thread when the comic has no thumbnail URL
    static void fetchThumbnail(DownloadListenerService service, Comic comic) {
        if (comic.thumbnailUrl == null) {
            new Thread(new ComicOpenTask(service, comic)).start();
        } else {
            String thumbnailUrl = comic.thumbnailUrl;
            // The file name is the URL's last path segment up to its first dot, so a path ending
            // in "covers/issue7.large.jpg" saves as "issue7".
            String fileName = Uri.parse(thumbnailUrl).getLastPathSegment().split("\\.")[0];
            File thumbnailFile = new File(ComicFiles.getThumbsDirectory(service), fileName);
            service.aQuery.download(thumbnailUrl, thumbnailFile, new DownloadCallback(service, comic));
        }
    }

    static void sendDownloadUpdatedBroadcast(DownloadListenerService service) {
        LocalBroadcastManager.getInstance(service).sendBroadcast(IntentFactory.createDownloadFinishedIntent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance, so a second start does not deliver each broadcast
        // twice.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction("com.obbebex.comics.ACTION_DOWNLOAD_STARTED");
        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These are recreated on every start command, and gson must be set before queueDownload
        // parses with it.
        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        gson = new Gson();
        aQuery = new AQuery(this);

        comicStorage = new ComicDatabase(this);
        queueDownload(intent);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(downloadReceiver);
    }

    private Gson gson;
    AQuery aQuery;

    final void queueDownload(Intent myIntent) {
        // A sticky restart delivers a null intent, which carries no download, so the service stops
        // itself.
        if (myIntent == null) {
            stopSelf();
            return;
        }

        // A missing download ID reads as 0.
        long downloadId = myIntent.getLongExtra("extra_download_id", 0L);
        String comicDetailsJson = myIntent.getStringExtra("extra_comic_details");
        GetComicDetailsResponse comicDetails = gson.fromJson(comicDetailsJson, GetComicDetailsResponse.class);
        String comicKey = myIntent.getStringExtra("extra_comic_key");

        Comic comic = new Comic();
        comic.name = comicDetails.getName();
        comic.description = comicDetails.getDescription();
        comic.thumbnailUrl = comicDetails.getThumbnailUrl();
        comic.comicKey = comicKey;
        pendingDownloads.put(downloadId, comic);

        // Each queued download requests a new interstitial ad; the listener receives both the
        // service and the ad.
        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit));
        interstitial.loadAd(new AdRequest.Builder().build());
        interstitial.setAdListener(new InterstitialLoadedListener(this, interstitial));
    }
}
