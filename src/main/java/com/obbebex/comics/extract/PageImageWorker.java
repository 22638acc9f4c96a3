/*
 * An ImageWorker that renders pages through pageRenderer, which must be assigned before loads
 * start; any exception is reported and yields a null bitmap, so the view gets no new image.
 */
package com.obbebex.comics.extract;

import android.content.Context;
import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;

public final class PageImageWorker extends ImageWorker {
  public com.obbebex.comics.reader.Comic pageRenderer;

  public PageImageWorker(Context context) {
    super(context);
  }

  @Override
  protected final Bitmap processBitmap(int pageNumber, int width, int height) {
    Bitmap bitmap = null;
    
    try {
      bitmap = pageRenderer.loadPage(pageNumber, width, height);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }

    return bitmap;
  }
}
