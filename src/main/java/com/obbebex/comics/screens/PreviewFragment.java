/*
 * Shows one page of a comic in a zoomable view inside PreviewActivity's pager. The page index,
 * file and hue, saturation and brightness values come from the arguments bundle; onActivityCreated
 * reads display metrics and the double-column setting, then starts a LoadBitmapTask that fills
 * bitmap and photoView. While attached, a local broadcast receiver reloads the image when
 * extraction finishes and reapplies the color filter when new HSV values arrive. applyColorFilter
 * combines hue rotation, saturation and brightness matrices into one filter on the view.
 */
package com.obbebex.comics.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obbebex.comics.BaseFragment;
import com.obbebex.comics.AppSettings;
import com.obbebex.comics.R;
import com.obbebex.comics.extract.ComicFiles;
import com.obbebex.comics.extract.MathUtils;
import com.obbebex.comics.ui.RecyclingPhotoView;

import java.io.File;

public final class PreviewFragment extends BaseFragment {

    /**
     * Pager position: a page index, or a page pair index in double-column mode.
     */
    private int position;
    File file;
    /**
     * Color adjustment values, passed through MathUtils.clamp with limits 180, 100 and 256 before
     * use.
     */
    int hue;
    int saturation;
    int brightness;
    /**
     * Filled in onActivityCreated; LoadBitmapTask decodes pages at these pixel sizes.
     */
    DisplayMetrics metrics;
    /**
     * Stays null until a decode succeeds; PreviewImageReceiver uses null to choose between
     * reloading and refiltering.
     */
    Bitmap bitmap;
    RecyclingPhotoView photoView;
    PreviewActivity activity;
    /**
     * Read from AppSettings; when true each pager position shows two pages side by side.
     */
    boolean doubleColumn;

    private View rootView;

    /**
     * Registered in onAttach, so broadcasts reach this fragment only from attach onward.
     */
    private BroadcastReceiver receiver = new PreviewImageReceiver(this);

    public static PreviewFragment newInstance(final Bundle bundle) {
        final PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException for any host other than PreviewActivity.
        this.activity = (PreviewActivity) activity;
        // start receiver for the case we need data from another threads
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obbebex.comics.ACTION_IMAGE_EXTRACT_FINISHED");
        intentFilter.addAction("com.obbebex.comics.ACTION_HSV_CHANGED");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // This key spelling must match the one PreviewPagerAdapter writes; a missing int key
            // yields 0.
            position = arguments.getInt("extra_potision");
            file = (File) arguments.getSerializable("extra_file");
            hue = arguments.getInt("extra_hue");
            saturation = arguments.getInt("extra_saturation");
            brightness = arguments.getInt("extra_brightness");
        }

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.preview_fragment, container, false);
        photoView = (RecyclingPhotoView) rootView.findViewById(R.id.image);
        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same view as photoView, used here through its tap-listener interface.
        uk.co.senab.photoview.IPhotoView imageContainer = (uk.co.senab.photoview.IPhotoView) rootView.findViewById(R.id.image);
        imageContainer.setOnViewTapListener(new PreviewTapListener(this));
        View loadingIndicator = rootView.findViewById(R.id.loading_indicator);
        loadingIndicator.setOnClickListener(new PreviewLoadingClickListener(this));
        // get device metrics for right scaling
        metrics = new DisplayMetrics();
        // Metrics must be set before loadImage, since LoadBitmapTask reads them to size decoded
        // pages.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // check if double column setting is enabled
        doubleColumn = AppSettings.isDoubleColumn();
        loadImage();
    }

    /**
     * Each call decodes on AsyncTask's shared thread pool. For names ComicFiles.isCbwName accepts,
     * storage permission is needed first, otherwise this call only requests it.
     * PreviewImageReceiver calls this again while bitmap is null.
     */
    void loadImage() {
        if (ComicFiles.isCbwName(file.getName())) {
            if (hasStoragePermission(activity)) {
                new LoadBitmapTask(this, position, rootView)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                requestStoragePermission();
            }
        } else {
            new LoadBitmapTask(this, position, rootView)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override public void onPause() {
        super.onPause();
        System.gc();
    }

    @Override public void onDetach() {
        super.onDetach();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    // apply color filter for a bitmap
    static void applyColorFilter(PreviewFragment parent, ImageView imageView) {

        // get color adjustment values
        int centerHue = parent.hue;
        int saturationColor = parent.saturation;
        int brightnessColor = parent.brightness;
        // create compound color matrix
        ColorMatrix colorMatrix = new ColorMatrix();

        // hue adjust
        float value = MathUtils.clamp(centerHue, 180f) / 180f * (float) Math.PI;
        if (value != 0) {
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;

            // Rotation about the gray axis using luminance weights 0.213, 0.715 and 0.072; alpha
            // passes through unchanged.
            float[] mat = new float[]
                    {
                            lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                            0f, 0f, 0f, 1f, 0f,
                            0f, 0f, 0f, 0f, 1f};

            // postConcat applies each new matrix after the earlier ones, so hue runs first, then
            // saturation, then brightness.
            colorMatrix.postConcat(new ColorMatrix(mat));
        }

        // saturation adjust
        float amount = MathUtils.clamp(saturationColor, 100f);
        if (amount != 0) {
            // Positive values act three times as strongly as negative ones: 50 gives 2.5, -50
            // gives 0.5, and -100 gives 0, which is full grayscale.
            amount = (amount > 0) ? (1 + (amount * 3 / 100)) : (1 + (amount / 100));
            // Luminance-weighted saturation matrix; the weights .3086, .6094 and .0820 sum to 1,
            // so grays stay gray at any amount.
            float[] mat = new float[]
                    {
                            ((1 - amount) * .3086f) + amount, (1 - amount) * .6094f, (1 - amount) * .0820f, 0, 0,
                            (1 - amount) * .3086f, ((1 - amount) * .6094f) + amount, (1 - amount) * .0820f, 0, 0,
                            (1 - amount) * .3086f, (1 - amount) * .6094f, (1 - amount) * .0820f + amount, 0, 0,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
            colorMatrix.postConcat(new ColorMatrix(mat));
        }
        // lightness adjust
        amount = MathUtils.clamp(brightnessColor, 256f);
        if (amount != 0) {
            float[] mat = new float[]
                    {
                            1, 0, 0, 0, amount,
                            0, 1, 0, 0, amount,
                            0, 0, 1, 0, amount,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
            colorMatrix.postConcat(new ColorMatrix(mat));
        }
        // apply modified color matrix
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

}
