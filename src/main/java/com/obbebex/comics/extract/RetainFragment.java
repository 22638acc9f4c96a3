/*
 * A fragment kept across configuration changes by setRetainInstance, holding one object in its
 * retained field.
 */
package com.obbebex.comics.extract;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public final class RetainFragment extends Fragment {
  /**
   * The retained object.
   */
  Object retained;

  @Override
  public final void onCreate(Bundle b) {
    super.onCreate(b);
    setRetainInstance(true);
  }
}
