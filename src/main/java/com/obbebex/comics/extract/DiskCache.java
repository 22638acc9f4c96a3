package com.obbebex.comics.extract;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DiskCache {  
  public com.c.a.a_2 cache;
  public static DiskCache instance;
  
  public DiskCache(File directory, long maxSize) throws IOException {
    this.cache = com.c.a.a_2.a(directory, 0, maxSize);
  }
  
  /**
   * Writes data under the key from cacheKey. IO failures are logged to Crashlytics and not thrown,
   * so a caller cannot tell a failed write from one that succeeded.
   */
  public final void write(CacheKey cacheKey, byte[] data) {
    String key = cacheKey.getKey();
    com.c.a.d editor = null;
    OutputStream out = null;

    try {
      editor = cache.b(key);
      out = new BufferedOutputStream(editor.a());
      out.write(data);

      // Flush first so the buffered bytes reach the editor's stream before editor.b() runs.
      out.flush();
      editor.b();
    } catch (IOException e) {
      Crashlytics.logException(e);
      try {
        if (editor != null)
          editor.c();
      } catch (IOException e2) {
      }
    } finally {
      if (out != null)
        IoUtils.closeQuietly(out);
    }
  }
  
  /**
   * Returns null when nothing is stored under the key.
   */
  public final InputStream read(CacheKey cacheKey) throws IOException {
    String key = cacheKey.getKey();
    
    InputStream input = null;
    com.c.a.g snapshot = cache.a(key);
    if (null != snapshot)
      input = snapshot.a[0];
    
    return input;
  }
  
  /**
   * Any IOException counts as a miss and returns false.
   */
  public final boolean contains(CacheKey cacheKey) {
    boolean contained = false;
    String key = cacheKey.getKey();
    
    try {
      com.c.a.g snapshot = cache.a(key);
      contained = null != snapshot;
    } catch (IOException e) {
      // exit gracefully, any io error = cache missed
      e.printStackTrace();
    }
    
    return contained;
  }
}
