/*
 * Builds Crouton notification styles that differ only in background colour, one for information
 * messages and one for alerts, each taken from an app colour resource.
 */
package com.obbebex.comics.extract;

import android.annotation.SuppressLint;

import com.obbebex.comics.R;

import de.keyboardsurfer.android.widget.crouton.Style;

public final class CroutonStyles {
  @SuppressLint("ResourceAsColor")
  public static Style createInfoStyle() {
    Style.Builder builder = new Style.Builder();
    builder.setBackgroundColor(R.color.crouton_info);
    return builder.build();
  }
  
  @SuppressLint("ResourceAsColor")
  public static Style createAlertStyle() {
    Style.Builder builder = new Style.Builder();
    builder.setBackgroundColor(R.color.crouton_alert);
    return builder.build();
  }
}
