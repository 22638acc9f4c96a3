/*
 * Runs disk-cache maintenance for an ImageWorker on a background thread, chosen by an Integer
 * first parameter: 0 clears, 1 initialises, 2 flushes and 3 closes. Each operation on the open
 * DiskLruCache holds the cache's diskCacheLock, the same lock BitmapWorkerTask takes when writing
 * pages.
 */
package com.obbebex.comics.extract;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

public final class CacheTask extends AsyncTask<Object, Void, Void> {
  private static final String TAG = "CacheTask";

  final ImageWorker imageWorker;
  
  protected CacheTask(ImageWorker imageWorker) {
    super();
    
    this.imageWorker = imageWorker;
  }
  
  @Override
  protected final Void doInBackground(Object... params) {
    return runCacheOperation(params);
  }
  
  private Void runCacheOperation(Object... params) {
    // Codes matching no case do nothing; a first parameter that is not an Integer throws
    // ClassCastException.
    switch ((Integer) params[0]) {
    case 1: // init cache
      if (imageWorker.cache != null)
        imageWorker.cache.initDiskCache();
      break;

    case 3: // close cache
      if (imageWorker.cache != null) {
        final ImageCache cache = imageWorker.cache;
        synchronized (cache.diskCacheLock) {
          if (cache.diskLruCache != null) {
            try {
              if (!cache.diskLruCache.isClosed()) {
                cache.diskLruCache.close();
                cache.diskLruCache = null;
              }
            } catch (IOException e) {
              Log.e(TAG, "close - " + e);
            }
          }
        }
        // With the worker's reference cleared, later BitmapWorkerTasks skip both cache reads and
        // disk writes.
        imageWorker.cache = null;
      }
      break;

    case 2: // flush cache
      if (imageWorker.cache != null) {
        final ImageCache cache = imageWorker.cache;
        synchronized (cache.diskCacheLock) {
          if (cache.diskLruCache != null) {
            try {
              cache.diskLruCache.flush();
            } catch (IOException e) {
              Log.e(TAG, "flush - " + e);
            }
          }
        }
      }
      break;

    case 0: // clear cache
      if (imageWorker.cache != null) {
        final ImageCache cache = imageWorker.cache;
        synchronized (cache.diskCacheLock) {
          cache.diskCacheStarting = true;
          // Clearing happens only for an open cache; after deletion the cache is set to null and
          // reopened through initDiskCache, leaving an empty cache in place.
          if (cache.diskLruCache != null && !cache.diskLruCache.isClosed()) {
            try {
              cache.diskLruCache.delete();
            } catch (IOException e) {
              Log.e(TAG, "clearCache - " + e);
            }
            cache.diskLruCache = null;
            cache.initDiskCache();
          }
        }
      }
      break;
    }
    
    return null;
  }
}
