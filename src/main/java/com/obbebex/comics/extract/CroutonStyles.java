package com.obbebex.comics.extract;

import android.annotation.SuppressLint;

import com.obbebex.comics.R;

/**
 * Both styles differ only in the color resource set on the builder. Each call builds a new style.
 */
public final class CroutonStyles {
  @SuppressLint("ResourceAsColor")
  public static a.a.a.a.a.h createInfoStyle() {
    a.a.a.a.a.i builder = new a.a.a.a.a.i();
    builder.c = R.color.crouton_info;
    return builder.a();
  }
  
  @SuppressLint("ResourceAsColor")
  public static a.a.a.a.a.h createAlertStyle() {
    a.a.a.a.a.i builder = new a.a.a.a.a.i();
    builder.c = R.color.crouton_alert;
    return builder.a();
  }
}
