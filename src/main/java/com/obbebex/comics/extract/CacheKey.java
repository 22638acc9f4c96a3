package com.obbebex.comics.extract;

import java.io.File;

/**
 * Names one page of one comic file in DiskCache.
 */
public final class CacheKey {
  private final File file;
  private final String name;

  public CacheKey(File file, String name) {
    this.file = file;
    this.name = name;
  }

  /**
   * DiskLruCache keys must match [a-z0-9_-]{1,64}, so the path and page name are hashed.
   */
  public final String getKey() {
    return ImageCache.hashKeyForDisk(file.getAbsolutePath() + "/" + name);
  }
}
