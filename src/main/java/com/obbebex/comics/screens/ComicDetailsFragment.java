package com.obbebex.comics.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbebex.comics.BaseFragment;
import com.obbebex.comics.DownloadInProgressRunnable;
import com.obbebex.comics.R;
import com.obbebex.comics.api.ComicApi;
import com.obbebex.comics.api.ComicFeedbackApi;
import com.obbebex.comics.api.objects.ComicCategoryItem;
import com.obbebex.comics.api.objects.GetComicDetailsResponse;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.IntentFactory;
import com.obbebex.comics.model.Comic;

public final class ComicDetailsFragment extends BaseFragment {

    private static final String KEY_COMIC_KEY = "key_comic";
    private static final String KEY_COMIC_TITLE = "key_title";

    String comicKey;
    private String comicTitle;

    Activity activity;

    Button downloadButton;

    TextView nameView, fileSizeView, descriptionView;
    ImageView coverView;
    View rootView;

    com.google.gson.Gson gson;

    /**
     * Id from the last enqueue. It starts at 0, and startDownload queries it to decide whether to
     * queue the file again.
     */
    long downloadId;
    DownloadManager downloadManager;
    Comic comic;

    View.OnClickListener downloadClickListener = new ActionClickListener(this);

    /**
     * Details from the last successful fetch. Null until one arrives, and kept when a later fetch
     * returns nothing.
     */
    GetComicDetailsResponse details;

    /**
     * Passed to ButtonUpdateRunnable when no details are loaded.
     */
    boolean downloadQueued;

    /**
     * Registered in onResume and unregistered in onPause, so it receives broadcasts only while the
     * screen is resumed.
     */
    private BroadcastReceiver downloadReceiver = new DownloadFinishedReceiver(this);

    /**
     * Stores only the key and the name, which become comicKey and the activity title.
     */
    public static ComicDetailsFragment newInstance(ComicCategoryItem suggestion) {
        ComicDetailsFragment f = new ComicDetailsFragment();

        Bundle b = new Bundle();
        b.putString(KEY_COMIC_KEY, suggestion.getKey());
        b.putString(KEY_COMIC_TITLE, suggestion.getName());
        f.setArguments(b);

        return f;
    }

    void showFeedbackSent(Activity activity) {
        showMessage(activity, R.string.copyright_succes_send_message);
    }

    /**
     * Plain dialog whose only OK button just dismisses it.
     */
    void showErrorDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.error_occured_try_again)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    void openComic() {
        startActivity(IntentFactory.createPreviewIntent(activity, comic));
    }

    /**
     * Needs details to be loaded, since the file URL comes from them. Nothing is enqueued while
     * DownloadManager knows downloadId, unless that download failed.
     */
    void startDownload() {
        if (ComicFiles.isExternalStorageMounted()) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // only enqueue when no download with this id is known yet, or when it failed
            Cursor cursor = downloadManager.query(query);
            // Example: no row for downloadId makes moveToFirst() false, so the file is enqueued. A
            // row with STATUS_RUNNING counts as known. A row with STATUS_FAILED does not, so the
            // file is queued again under a new id.
            boolean known = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(
                    DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED;
            cursor.close();
            if (!known) {
                Uri uri = Uri.parse(details.getComicFileUrl());
                // Hidden from the Downloads app and saved in the app's external files directory,
                // named after the URL's last path segment; for example, a path ending in
                // /issue1.cbz gives issue1.cbz.
                DownloadManager.Request request = new DownloadManager.Request(uri)
                        .setVisibleInDownloadsUi(false)
                        .setDestinationInExternalFilesDir(activity, null, uri.getLastPathSegment());
                downloadId = downloadManager.enqueue(request);
                String detailsJson = gson.toJson(details);
                activity.startService(IntentFactory.createDownloadServiceIntent(activity, downloadId, detailsJson, comicKey));
            } else {
                // A known id means DownloadManager holds that download pending, running, paused or
                // finished.
                handler.post(new DownloadInProgressRunnable(this, activity));
            }
        } else {
            // Without mounted external storage the download destination cannot be used, so only
            // this dialog is shown.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.no_sd_card)
                    .setMessage(getString(R.string.no_sd_card_msg))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle b = getArguments();
        if (b != null) {
            comicKey = b.getString(KEY_COMIC_KEY);
            comicTitle = b.getString(KEY_COMIC_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comic_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        downloadButton = (Button) view.findViewById(R.id.download);
        downloadButton.setOnClickListener(downloadClickListener);

        nameView = (TextView) view.findViewById(R.id.detail_fragment_comic_name);
        fileSizeView = (TextView) view.findViewById(R.id.detail_fragment_comic_file_size);
        descriptionView = (TextView) view.findViewById(R.id.description);

        coverView = (ImageView) view.findViewById(R.id.detail_comic_image_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title comes from the arguments, so it shows before the details arrive.
        getActivity().setTitle(comicTitle);

        // DownloadManager and gson are both set here, after onAttach has stored activity;
        // startDownload needs both, so it depends on this step having run.
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        gson = new com.google.gson.Gson();
        // With no network no request is made, so details stays null and refreshDetails updates
        // only the button.
        if (!isNetworkAvailable(activity)) {
            showNoNetworkError(activity);
        } else {
            ComicApi.getComicDetails(activity, comicKey, new ComicDetailsCallback(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("com.obbebex.comics.ACTION_DOWNLOAD_FINISHED");
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, filter);

        // Runs on every resume, including the first, which comes before the details reply.
        loadDetails();
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

    void loadDetails() {
        // Each call starts a separate thread; the details callback and onResume can each trigger
        // one.
        Thread t = new Thread(new LoadComicRunnable(this));
        t.start();
    }

    /**
     * Called on the loading thread: binds the details once they are loaded, otherwise only the
     * button.
     */
    void refreshDetails() {
        if (details != null) {
            handler.post(new BindViewsRunnable(this));
        } else {
            handler.post(new ButtonUpdateRunnable(this, downloadQueued));
        }
    }

    private static final int COPYRIGHT_EMAIL_REQUEST = 5;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.copyright_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.copyright_issue:
                CopyrightDialogFragment f = new CopyrightDialogFragment();
                f.setTargetFragment(this, COPYRIGHT_EMAIL_REQUEST);
                f.show(getFragmentManager(), "copyright");
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COPYRIGHT_EMAIL_REQUEST:
                // Only an OK result with extras sends a report; a cancel or empty data does
                // nothing.
                if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                    if (!isNetworkAvailable(activity)) {
                        showNoNetworkError(activity);
                    } else {
                        String email = data.getStringExtra("extra_email");
                        String deviceId = data.getStringExtra("extra_device_id");
                        String message = data.getStringExtra("extra_message");

                        // Sent only when isNetworkAvailable(activity) is true, the same check that guards
                        // the details fetch.
                        ComicFeedbackApi.reportCopyrightIssue(activity, comicKey, email, deviceId, message, new CopyrightReportCallback(this));
                    }
                }
                break;
        }
    }
}
