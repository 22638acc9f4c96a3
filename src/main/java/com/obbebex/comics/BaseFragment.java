package com.obbebex.comics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.obbebex.comics.extract.CroutonStyles;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Shared helpers of the app's fragments. Background work posts its UI updates to handler.
 */
public class BaseFragment extends Fragment {
    private static final int STORAGE_PERMISSION_REQUEST = 1;

    public Handler handler = new Handler();

    /**
     * Hides the fragment's R.id.loading_indicator, if its view has one.
     */
    public void hideLoading() {
        View loading = getView() == null ? null : getView().findViewById(R.id.loading_indicator);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Nothing will be loaded, so the loading indicator goes too.
     */
    public void showNoNetworkError(Activity activity) {
        hideLoading();
        Crouton.makeText(activity, R.string.no_network_msg, CroutonStyles.createAlertStyle()).show();
    }

    public void showMessage(Activity activity, int resId) {
        Crouton.makeText(activity, resId, CroutonStyles.createInfoStyle()).show();
    }

    /**
     * May be called from a worker thread.
     */
    public void showLoadError(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Crouton.makeText(activity, R.string.error_occured_try_again, CroutonStyles.createAlertStyle()).show();
            }
        });
    }

    public boolean hasStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
    }
}
