package com.obbebex.comics.extract;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache of rendered pages. One instance is kept in a RetainFragment so it survives activity
 * recreation.
 */
public final class ImageCache {
  static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
  private static final String TAG = "ImageCache";

  final Object diskCacheLock = new Object();
  DiskLruCache diskLruCache;
  /**
   * True until initDiskCache has run; readers wait on diskCacheLock meanwhile.
   */
  boolean diskCacheStarting = true;
  CacheParams cacheParams;

  private ImageCache(CacheParams cacheParams) {
    this.cacheParams = cacheParams;
  }

  public static ImageCache getOrCreate(FragmentManager fragmentManager, CacheParams cacheParams) {
    RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
    if (retainFragment == null) {
      retainFragment = new RetainFragment();
      fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
    }

    ImageCache imageCache = (ImageCache) retainFragment.retained;
    if (imageCache == null) {
      imageCache = new ImageCache(cacheParams);
      retainFragment.retained = imageCache;
    }
    return imageCache;
  }

  /**
   * Opens the disk cache if it is enabled and not open, then wakes readers waiting for it. An
   * open failure leaves the cache off.
   */
  final void initDiskCache() {
    synchronized (diskCacheLock) {
      if ((diskLruCache == null || diskLruCache.isClosed()) && cacheParams.diskCacheEnabled
          && cacheParams.cacheDir != null) {
        try {
          diskLruCache = DiskLruCache.open(cacheParams.cacheDir, 1, 1, cacheParams.diskCacheSize);
        } catch (IOException e) {
        }
      }
      diskCacheStarting = false;
      diskCacheLock.notifyAll();
    }
  }

  /**
   * Returns the cached bitmap for data, or null when it is not cached.
   */
  final Bitmap getBitmap(String data) {
    final String key = hashKeyForDisk(data);
    synchronized (diskCacheLock) {
      while (diskCacheStarting) {
        try {
          diskCacheLock.wait();
        } catch (InterruptedException e) {
        }
      }
      if (diskLruCache != null) {
        InputStream in = null;
        try {
          final DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
          if (snapshot != null) {
            in = snapshot.getInputStream(0);
            return ComicFiles.decodeSampledBitmap(((FileInputStream) in).getFD(),
                Integer.MAX_VALUE, Integer.MAX_VALUE, this);
          }
        } catch (IOException e) {
        } finally {
          IoUtils.closeQuietly(in);
        }
      }
    }
    return null;
  }

  /**
   * No decoded bitmaps are kept, so there is never one to reuse.
   */
  final Bitmap getReusableBitmap(BitmapFactory.Options options) {
    return null;
  }

  public static File getDiskCacheDir(Context context, String uniqueName) {
    return new File(ComicFiles.getCacheDirectory(context), uniqueName);
  }

  /**
   * MD5 of key as lower-case hex, which is always a valid DiskLruCache key.
   */
  public static String hashKeyForDisk(String key) {
    try {
      final MessageDigest digest = MessageDigest.getInstance("MD5");
      final StringBuilder sb = new StringBuilder();
      for (byte b : digest.digest(key.getBytes())) {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      return String.valueOf(key.hashCode());
    }
  }
}
