/*
 * Loads one page image off the UI thread for an ImageView and, when done, puts it into the view.
 * The background step waits while the owning ImageWorker's pause flag is set, then tries the
 * shared ImageCache. On a miss it renders one page, or two joined pages, through processBitmap,
 * and writes the result to the disk cache if the key is absent. The worker's pauseLock, pauseWork,
 * exitTasksEarly and cache fields are shared by every task. A task delivers its result only while
 * the view's AsyncDrawable still points at it.
 */
package com.obbebex.comics.extract;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

final class BitmapWorkerTask extends AsyncTask<Object, Void, BitmapDrawable> {
  private static final String TAG = "BitmapWorkerTask";

  final ImageWorker imageWorker;
  
  /**
   * ImageWorker.loadImage compares this to decide whether a running task already serves the same
   * request; its String.valueOf form is the cache key.
   */
  Object data;
  private int pageNum;
  private final WeakReference<ImageView> imageViewReference;
  private int width;
  private int height;
  
  @Override
  protected final BitmapDrawable doInBackground(Object... params) {
    return decodeDrawable();
  }
  
  @Override
  protected final void onCancelled(BitmapDrawable value) {
    super.onCancelled(value);
    // Wakes tasks blocked in the pause wait so they can see the cancellation and exit instead of
    // waiting for pauseWork to clear.
    synchronized (imageWorker.pauseLock) {
      imageWorker.pauseLock.notifyAll();
    }
  }
  
  @Override
  protected final void onPostExecute(BitmapDrawable value) {
    // A cancelled task, or one finishing after exitTasksEarly was set, drops its result, so the
    // view keeps what it was showing.
    if (isCancelled() || imageWorker.exitTasksEarly)
      value = null;

    // Null when the view was collected or has since been given another task, which stops a stale
    // result from overwriting a newer page.
    final ImageView imageView = getAttachedImageView();
    if (value != null && imageView != null) {
      if (imageWorker.fadeIn) {
        final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
            new ColorDrawable(Color.TRANSPARENT), value });
        
        imageView.setImageDrawable(td);
        // Fades from transparent to the page over 200 milliseconds.
        td.startTransition(200);
      } else
        imageView.setImageDrawable(value);
    }
  }

  public BitmapWorkerTask(ImageWorker worker, Object data, int pageNum, ImageView imageView, int width, int height) {
    super();
    
    this.imageWorker = worker;
    this.data = data;
    this.pageNum = pageNum;
    
    /**
     * Use a WeakReference to ensure the ImageView can be garbage collected
     */
    imageViewReference = new WeakReference<ImageView>(imageView);
    
    this.width = width;
    this.height = height;
  }
  
  /**
   * The main process method, which will be called by the WorkerTask in the
   * background thread and should return a BitmapDrawable for the ImageView
   */
  private BitmapDrawable decodeDrawable() {
    final String dataString = String.valueOf(data);
    Bitmap bitmap = null;
    BitmapDrawable drawable = null;
    
    // Wait here if work is paused and the task is not cancelled
    synchronized (imageWorker.pauseLock) {
      // The loop rechecks the flag after each wake, since notifyAll wakes every waiting task; an
      // interrupt is ignored and just leads to another check.
      while (imageWorker.pauseWork && !isCancelled())
        try {
          imageWorker.pauseLock.wait();
        } catch (InterruptedException e) {
        }
    }
    
    // If the cache is enabled, use it
    if (imageWorker.cache != null // cache available
        && !isCancelled() // task not cancelled
        && getAttachedImageView() != null
        && !imageWorker.exitTasksEarly)
    {
      // Try and read image from the cache
      bitmap = imageWorker.cache.getBitmap(dataString);
    }
    
    // Each stage repeats the cancel, detached-view and exit checks so that abandoned work stops
    // before the costly render.
    if (bitmap == null // No bitmap from cache
        && !isCancelled() // task not cancelled
        && getAttachedImageView() != null
        && !imageWorker.exitTasksEarly)
    {
      // Nothing cached, render the page(s)
      if (imageWorker.dualPage) {
        // Creating a dual page for comic
        Bitmap destPage = imageWorker.processBitmap(pageNum * 2, width, height);
        Bitmap srcPage = imageWorker.processBitmap(pageNum * 2 + 1, width, height);

        bitmap = ComicFiles.joinBitmaps(destPage, srcPage);
      } else
        bitmap = imageWorker.processBitmap(pageNum, width, height);
    }
    
    if (bitmap != null) {
      drawable = new BitmapDrawable(imageWorker.resources, bitmap);
      
      // Add final bitmap to the disk cache, unless it is already there
      if (imageWorker.cache != null && dataString != null) {
        final ImageCache cache = imageWorker.cache;
        // Holding diskCacheLock keeps this write from overlapping the close, flush and clear
        // operations in CacheTask, which take the same lock.
        synchronized (cache.diskCacheLock) {
          if (cache.diskLruCache != null) {
            final String key = ImageCache.hashKeyForDisk(dataString);
            OutputStream out = null;
            try {
              final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.diskLruCache.get(key);
              // Only an absent key is written; for an existing entry the stream is just closed, so
              // a fresh render never replaces a cached one.
              if (snapshot == null) {
                final com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.diskLruCache.edit(key);
                if (editor != null) {
                  out = editor.newOutputStream(0);
                  drawable.getBitmap().compress(cache.cacheParams.compressFormat,
                      cache.cacheParams.compressQuality, out);
                  editor.commit();
                  out.close();
                }
              } else
                snapshot.getInputStream(0).close();
            } catch (Exception e) {
              // A failed disk write is only logged; the drawable is still returned and shown.
              Log.e(TAG, "addBitmapToCache - " + e);
            } finally {
              try {
                if (out != null)
                  out.close();
              } catch (IOException e) {
              }
            }
          }
        }
      }
    }
    
    return drawable;
  }
  
  /**
   * Returns the view only while the task held by its drawable is this task; otherwise returns
   * null.
   */
  private ImageView getAttachedImageView() {
    final ImageView imageView = imageViewReference.get();
    final BitmapWorkerTask bitmapWorkerTask = imageWorker
        .getBitmapWorkerTask(imageView);

    if (this == bitmapWorkerTask)
      return imageView;
    
    return null;
  }
}
