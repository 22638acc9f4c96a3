package com.obbebex.comics.extract;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable that holds its task only weakly, so the view never keeps the task alive.
 */
final class AsyncDrawable extends BitmapDrawable {
  final WeakReference<BitmapWorkerTask> workerReference;

  public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask workerTask) {
    super(res, bitmap);
    workerReference = new WeakReference<BitmapWorkerTask>(workerTask);
  }
}
