package com.obbebex.comics.ui;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * The zoomable page image of a PreviewFragment (R.id.image).
 */
public class RecyclingPhotoView extends PhotoView {

    public RecyclingPhotoView(Context context) {
        super(context);
    }

    public RecyclingPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
