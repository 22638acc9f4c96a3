/*
 * Accepts Google Drive file IDs through start intents and passes them to background tasks through
 * a shared queue. The first command builds a GoogleApiClient for the Drive API with file scope,
 * then connects it. Once it is connected, ConnectedCallbacks starts a NotificationUpdateTask;
 * later commands start one directly while the client is still connected. The static helpers take
 * the service as an argument and work on its fields: file metadata, the ongoing notification, the
 * single download task and the update broadcast.
 */
package com.obbebex.comics.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.obbebex.comics.data.dao.ComicDatabase;
import com.obbebex.comics.extract.IntentFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CloudDownloadService extends Service {

    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    // Offered on the main thread while the tasks' threads read and poll it.
    Queue<DriveId> driveIdQueue = new ConcurrentLinkedQueue<DriveId>();
    CloudDownloadTask downloadTask;
    GoogleApiClient apiClient;
    ComicDatabase comicStorage;
    int notificationId = 1;
    Handler handler = new Handler();

    /**
     * Blocks the calling thread on await() until Drive returns the metadata, so it belongs on a
     * worker thread and needs a connected apiClient.
     */
    static com.google.android.gms.drive.Metadata loadDriveFile(CloudDownloadService service, DriveId id) {
        return Drive.DriveApi.getFile(service.apiClient, id).getMetadata(service.apiClient).await()
                .getMetadata();
    }

    static void setUpNotification(CloudDownloadService service) {
        service.notificationManager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
        service.notificationBuilder = new NotificationCompat.Builder(service);
        service.notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true);
    }

    // Starts a new download task unless one is already running
    static void startDownloadTask(CloudDownloadService service) {
        // A task that is pending or finished is replaced, since an AsyncTask instance can execute
        // only once.
        if (service.downloadTask == null || !service.downloadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            service.downloadTask = new CloudDownloadTask(service);
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // waiting behind them on the serial default.
            service.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    static void showIndeterminateProgress(CloudDownloadService service) {
        service.notificationBuilder.setProgress(0, 0, true);
        // Posting under the same notificationId replaces the existing notification rather than
        // adding another.
        service.notificationManager.notify(service.notificationId, service.notificationBuilder.build());
    }

    static void sendDownloadUpdatedBroadcast(CloudDownloadService service) {
        LocalBroadcastManager.getInstance(service).sendBroadcast(IntentFactory.createDownloadFinishedIntent());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database needs the base context, which the service has only from onCreate on.
        comicStorage = new ComicDatabase(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the sticky service after killing it,
        // and then there is no Drive ID to queue.
        if (intent == null)
            return START_STICKY_COMPATIBILITY;

        DriveId driveId = intent.getParcelableExtra("response_drive_id");
        // The client is built on the first command only and then reused, so its listeners are
        // registered once.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
        }

        // The ID is queued before connecting or starting a task, so it is already waiting when the
        // queue is read.
        driveIdQueue.offer(driveId);
        if (!apiClient.isConnected())
            apiClient.connect();
        else
            new NotificationUpdateTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return START_STICKY;
    }

    /**
     * Field initializers run during construction, before any command, so these listeners exist
     * when the client is built even though they are declared below onStartCommand.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new ConnectedCallbacks(this);

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new ConnectionFailedListener(this);
}
