/*
 * Wraps a DiskLruCache that holds one value per entry, keyed by the string a CacheKey provides,
 * and offers write, read and contains operations on it.
 */
package com.obbebex.comics.extract;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DiskCache {  
  public DiskLruCache cache;
  public static DiskCache instance;
  
  public DiskCache(File directory, long maxSize) throws IOException {
    // Version 0 and a value count of 1 mean each entry stores a single stream at index 0; maxSize
    // caps the total bytes.
    this.cache = DiskLruCache.open(directory, 0, 1, maxSize);
  }
  
  public final void write(CacheKey cacheKey, byte[] data) {
    String key = cacheKey.getKey();
    DiskLruCache.Editor editor = null;
    OutputStream out = null;

    try {
      editor = cache.edit(key);
      out = new BufferedOutputStream(editor.newOutputStream(0));
      out.write(data);

      // Flush first so the buffered bytes reach the editor's stream before editor.commit() runs.
      out.flush();
      editor.commit();
    } catch (IOException e) {
      // On a failed write the exception is reported and the edit aborted, so no partial entry is
      // committed; the error is not passed to the caller.
      Crashlytics.logException(e);
      try {
        if (editor != null)
          editor.abort();
      } catch (IOException e2) {
      }
    } finally {
      if (out != null)
        IoUtils.closeQuietly(out);
    }
  }
  
  public final InputStream read(CacheKey cacheKey) throws IOException {
    String key = cacheKey.getKey();
    
    InputStream input = null;
    // A miss yields null; on a hit the snapshot's stream is returned open, for the caller to
    // close.
    DiskLruCache.Snapshot snapshot = cache.get(key);
    if (null != snapshot)
      input = snapshot.getInputStream(0);
    
    return input;
  }
  
  public final boolean contains(CacheKey cacheKey) {
    boolean contained = false;
    String key = cacheKey.getKey();
    
    try {
      // Any IOException counts as a miss, so contains returns false instead of throwing.
      DiskLruCache.Snapshot snapshot = cache.get(key);
      contained = null != snapshot;
      if (contained)
        snapshot.close();
    } catch (IOException e) {
      // exit gracefully, any io error = cache missed
      e.printStackTrace();
    }
    
    return contained;
  }
}
