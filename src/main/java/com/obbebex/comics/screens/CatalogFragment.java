/*
 * Screen listing the recent or favorite comics stored on the device. Each onResume starts a
 * background LoadCatalogTask, which fills the comics list and then hands back to
 * CatalogLoadedRunnable on the UI thread to show either the grid or the empty view. The helper
 * classes in this package read and write its package-private fields directly, so those fields are
 * state shared between the UI thread, the loading and deleting threads, and the listeners. While
 * the screen is resumed, a finished-download broadcast triggers the same reload.
 */
package com.obbebex.comics.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obbebex.comics.BaseFragment;
import com.obbebex.comics.R;
import com.obbebex.comics.model.Comic;

import java.util.ArrayList;
import java.util.HashMap;

public final class CatalogFragment extends BaseFragment {

    private static final String KEY_TYPE = "key_type";
    private static final String OPEN_ONLINE_INTENT_EXTRA = "open_online";

    public static CatalogFragment newInstance(CatalogType type) {
        // Defaults to not jumping to the online screen when the catalog turns out empty.
        return newInstance(type, false);
    }

    public static CatalogFragment newInstance(CatalogType type, boolean openOnline) {
        Bundle b = new Bundle();
        b.putSerializable(KEY_TYPE, type);
        b.putBoolean(OPEN_ONLINE_INTENT_EXTRA, openOnline);
        CatalogFragment cf = new CatalogFragment();
        cf.setArguments(b);
        return cf;
    }

    CatalogType type;

    GridView gridView;
    View emptyView;
    TextView emptyText;
    Button browseOnlineButton;

    CatalogAdapter adapter;

    Activity activity;

    ArrayList<Comic> comics;

    boolean openOnline;

    /**
     * Checked comics keyed by grid position. CatalogMultiChoiceListener fills and clears it, and
     * CatalogAdapter reads it to draw the checked state.
     */
    HashMap<Integer, Comic> selectedComics = new HashMap<Integer, Comic>();

    /**
     * The running selection action mode, kept so that onDetach can close it.
     */
    ActionMode actionMode;

    private BroadcastReceiver downloadReceiver = new CatalogDownloadFinishedReceiver(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            type = (CatalogType) b.getSerializable(KEY_TYPE);
            openOnline = b.getBoolean(OPEN_ONLINE_INTENT_EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.catalog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = (GridView) view.findViewById(R.id.grid);
        emptyView = view.findViewById(R.id.empty);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        browseOnlineButton = (Button) view.findViewById(R.id.browse_online);
        browseOnlineButton.setOnClickListener(new BrowseOnlineClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadComics(type);

        IntentFilter filter = new IntentFilter("com.obbebex.comics.ACTION_DOWNLOAD_FINISHED");
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

    /**
     * Each call starts a new thread, so overlapping calls can run at once, and whichever finishes
     * last decides the list left in comics.
     */
    void loadComics(CatalogType type) {
        Thread t = new Thread(new LoadCatalogTask(this, type));
        t.start();
    }

    @Override
    public void onDetach() {
        // Finishing the mode also clears the selection, through
        // CatalogMultiChoiceListener.onDestroyActionMode.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDetach();
    }
}
