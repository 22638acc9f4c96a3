package com.obbebex.comics.extract;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public final class CacheParams {
  /**
   * 5 * 1024 = 5120. diskCacheSize is 10 * 1024 * 1024 = 10485760.
   */
  public int memCacheSize = 5 * 1024;
  public int diskCacheSize = 10 * 1024 * 1024;
  public Bitmap.CompressFormat compressFormat = ImageCache.DEFAULT_COMPRESS_FORMAT;
  /**
   * Quality runs 0 to 100, as taken by Bitmap.compress. Lossless formats such as PNG ignore it.
   */
  public int compressQuality = 70;
  public boolean memCacheEnabled = true;
  public boolean diskCacheEnabled = true;
  public boolean clearDiskOnStart = false;
  
  public File cacheDir;
  
  // Constructors
  /**
   * Create a set of image cache parameters that can be provided to
   * {@link ImageCache#getOrCreate(android.support.v4.app.FragmentManager, CacheParams)}
   *
   * @param context                  A context to use.
   * @param diskCacheDirectoryName   A unique subdirectory name that will be appended to the
   * application cache directory.
   */
  public CacheParams(Context context, String diskCacheDirectoryName) {
    cacheDir = ImageCache.getDiskCacheDir(context, diskCacheDirectoryName);
  }
}
