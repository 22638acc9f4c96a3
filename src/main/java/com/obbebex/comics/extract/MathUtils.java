package com.obbebex.comics.extract;

public final class MathUtils {
  /**
   * Limits f to [-f2, f2]. For example, clamp(7, 5) is 5 and clamp(-7, 5) is -5.
   */
  public static float clamp(float f, float f2) {
    return Math.min(f2, Math.max(-f2, f));
  }
}
