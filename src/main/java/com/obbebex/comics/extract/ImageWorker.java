/*
 * Coordinates asynchronous page loading into ImageViews: subclasses supply processBitmap, and
 * loadImage starts a BitmapWorkerTask per view, parking it inside an AsyncDrawable set on that
 * view. Tasks read this object's cache, pause flag, pauseLock and exitTasksEarly flag, so changing
 * them affects every running task. The disk cache is used only after initCache, and a placeholder
 * bitmap exists only after loadPlaceholder.
 */
package com.obbebex.comics.extract;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.obbebex.comics.AppSettings;
import com.obbebex.comics.R;


public abstract class ImageWorker {
  protected Resources resources;
  protected boolean dualPage;
  private Bitmap loadingBitmap;
  public boolean fadeIn = true;
  ImageCache cache;
  private CacheParams cacheParams;
  
  boolean exitTasksEarly = false;
  protected boolean pauseWork = false;
  final Object pauseLock = new Object();
  
  protected ImageWorker(Context context) {
    resources = context.getResources();
    // Dual-page mode starts from the stored double-column setting and can be changed later with
    // setDualPage.
    dualPage = AppSettings.isDoubleColumn();
  }
  
  protected abstract Bitmap processBitmap(int pageNum, int width, int height);
  
  public final void setDualPage(boolean dualPage) {
    this.dualPage = dualPage;
  }
  
  public final void loadImage(Object data, int pageNum, ImageView imageView, int width, int height) {
    if (data == null)
      return;

    boolean process = true;
    // A task already attached to the view is kept when its data equals the new data; otherwise it
    // is cancelled without interrupting its thread and replaced.
    BitmapWorkerTask task = getBitmapWorkerTask(imageView);
    if (task != null) {
      final Object taskData = task.data;
      if (taskData == null || !taskData.equals(data))
        task.cancel(false);
      else
        process = false;
    }
    
    if (process) {
      task = new BitmapWorkerTask(this, data, pageNum, imageView, width, height);
      
      // Keep showing the current image, or the placeholder, while the task runs
      final Drawable oldDrawable = imageView.getDrawable();
      Bitmap oldBitmap = null;
      // The view's placeholder tag decides what shows meanwhile: a real bitmap stays on screen,
      // otherwise loadingBitmap is shown, which is null until loadPlaceholder runs.
      Boolean isPlaceholder = (Boolean) imageView.getTag(R.integer.image_placeholder);
      if (!isPlaceholder && oldDrawable instanceof BitmapDrawable)
        oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();
      else
        oldBitmap = loadingBitmap;
      
      // The AsyncDrawable links the view to the new task before execution, so getBitmapWorkerTask
      // finds it and the task's attachment check passes.
      AsyncDrawable asyncDrawable = new AsyncDrawable(resources, oldBitmap, task);
      imageView.setImageDrawable(asyncDrawable);

      // The thread pool executor lets several pages decode in parallel instead of queuing on the
      // default serial executor.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }
  
  /**
   * Loads the placeholder bitmap shown while a page is loading.
   */
  public final void loadPlaceholder() {
    loadingBitmap = BitmapFactory.decodeResource(resources, R.drawable.comic_placeholder);
  }

  /**
   * Open the disk cache
   *
   * @param fragmentManager
   *            The {@link android.support.v4.app.FragmentManager} for the
   *            fragment which will host the cache retaining fragment
   * @param cacheParams
   *            The cache parameters to use for the image cache.
   */
  public final void initCache(FragmentManager fragmentManager, CacheParams cacheParams) {
    this.cacheParams = cacheParams;
    cache = ImageCache.getOrCreate(fragmentManager, cacheParams);

    // CacheTask code 1 opens the disk cache on a background thread, so the first loads may find it
    // not yet open.
    new CacheTask(this).execute(1);
  }
  
  /**
   * Returns null when the view is null, holds another kind of drawable, or its task has been
   * collected.
   */
  static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
    if (imageView != null) {
      final Drawable drawable = imageView.getDrawable();
      if (drawable instanceof AsyncDrawable) {
        final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
        return asyncDrawable.workerReference.get();
      }
    }
    
    return null;
  }
}
